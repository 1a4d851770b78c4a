package com.zentetix.framework.core;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Keeps the device's location fresh while a screen that shows distances is open: it listens to
 * the GPS and network providers from its creation until stopUsingGPS, so their last known
 * location stays current.
 */
public class GPSTracker extends Service implements LocationListener {

	/* Updates at most every minute, or every 10 metres */
	private static final long MIN_TIME_BW_UPDATES = 60 * 1000;
	/**
	 * In metres; Android sends an update only when both the time and this distance limit allow it.
	 */
	private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;

	private final Context mContext;
	private LocationManager locationManager;
	private boolean canGetLocation = false;

	/**
	 * The platform creates services through this constructor; an instance made this way has no
	 * context and listens to nothing.
	 */
	public GPSTracker() {
		mContext = null;
	}

	public GPSTracker(Context context) {
		mContext = context;
		getLocation();
	}

	private void getLocation() {
		try {
			locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

			boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			// True as soon as one provider is enabled, before any fix has arrived.
			canGetLocation = isGPSEnabled || isNetworkEnabled;

			if (isNetworkEnabled) {
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
			}
			if (isGPSEnabled) {
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
			}
		} catch (SecurityException e) {
			// No location permission (yet): nothing is tracked.
			canGetLocation = false;
			e.printStackTrace();
		}
	}

	/**
	 * Stops listening to the location providers.
	 */
	public void stopUsingGPS() {
		// Null only for an instance made with the no-arg constructor.
		if (locationManager != null) {
			locationManager.removeUpdates(GPSTracker.this);
		}
	}

	public void setCanGetLocation(boolean canGetLocation) {
		this.canGetLocation = canGetLocation;
	}

	@Override
	public void onLocationChanged(Location location) {
		// The providers keep the last location for the screens that read it.
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
