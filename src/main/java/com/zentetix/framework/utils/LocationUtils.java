package com.zentetix.framework.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device position as far as the system already knows it, without waiting for a fix.
 */
public class LocationUtils {

	/**
	 * {latitude, longitude} of the most recent last known location of any provider, or {0, 0}
	 * when there is none or the location permission is missing.
	 */
	public static double[] getGPS(Context context) {
		// {0, 0} is also a real point, so callers cannot tell it apart from no location.
		double[] gps = new double[] { 0, 0 };
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager == null) {
			return gps;
		}

		Location best = null;
		// Only enabled providers count; the newest fix by time wins, whatever its accuracy.
		for (String provider : locationManager.getProviders(true)) {
			try {
				Location location = locationManager.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}

		if (best != null) {
			gps[0] = best.getLatitude();
			gps[1] = best.getLongitude();
		}
		return gps;
	}
}
