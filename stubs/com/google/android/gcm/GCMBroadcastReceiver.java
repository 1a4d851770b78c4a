/*
 * Stand-in for GCMBroadcastReceiver of the GCM client library (com.google.android.gcm, gcm.jar), which
 * no package registry serves. Only the members the app calls: it hands each GCM broadcast to the
 * service that its subclass names.
 */
package com.google.android.gcm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Starts the service without a wake lock; the library takes one here, before the service
	 * starts.
	 */
	@Override
	public final void onReceive(Context context, Intent intent) {
		Intent serviceIntent = new Intent(intent);
		serviceIntent.setClassName(context, getGCMIntentServiceClassName(context));
		context.startService(serviceIntent);
		// GCM sends its broadcasts ordered and reads the result as the delivery report.
		if (isOrderedBroadcast()) {
			setResult(Activity.RESULT_OK, null, null);
		}
	}

	/**
	 * The service to start; by default &lt;package&gt;.GCMIntentService.
	 */
	protected String getGCMIntentServiceClassName(Context context) {
		return context.getPackageName() + ".GCMIntentService";
	}
}
