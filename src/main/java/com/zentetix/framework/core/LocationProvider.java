package com.zentetix.framework.core;

import android.content.Context;

import com.zentetix.framework.utils.LocationUtils;

/**
 * The device's position, as {@link LocationUtils#getGPS} knows it.
 */
public class LocationProvider {

	/**
	 * A latitude and longitude in degrees.
	 */
	public static class Position {
		private final double lat;
		private final double lng;

		public Position(double lat, double lng) {
			this.lat = lat;
			this.lng = lng;
		}

		public double getLat() {
			return lat;
		}

		public double getLng() {
			return lng;
		}
	}

	private final Context context;

	public LocationProvider(Context context) {
		this.context = context;
	}

	public Position getPosition() {
		double[] gps = LocationUtils.getGPS(context);
		// Index 0 is read as latitude and index 1 as longitude. An array shorter than two entries
		// throws ArrayIndexOutOfBoundsException.
		return new Position(gps[0], gps[1]);
	}
}
