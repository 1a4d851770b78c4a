package com.zentetix.framework.core;

import android.content.Context;
import android.content.Intent;

/**
 * Stops the app's own use of GPS without asking the user anything.
 */
public class SilentGPSOnOff {

	/**
	 * Stops the GPSTracker service, which holds the app's location updates.
	 */
	public static void quitGPS(Context context) {
		// Only stops the service. Nothing happens if it is not running.
		context.stopService(new Intent(context, GPSTracker.class));
	}
}
