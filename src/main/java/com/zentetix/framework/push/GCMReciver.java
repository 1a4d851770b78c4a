package com.zentetix.framework.push;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

/**
 * 
 * GCM broadcast receiver that uses the {@link GCMIntentService} class to start a service
 * 
 * 
 */
public class GCMReciver extends GCMBroadcastReceiver{

	@Override
	protected String getGCMIntentServiceClassName(Context context) {
		// Builds the fully qualified name of GCMIntentService, so the receiver starts this service
		// and not one named after the app package.
		return GCMIntentService.class.getPackage().getName() + "." + GCMIntentService.class.getSimpleName();
	}

}
