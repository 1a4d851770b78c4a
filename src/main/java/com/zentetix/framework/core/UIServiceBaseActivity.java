/*
 * Binds each started activity to UIService and routes its startActivity calls through the bound
 * service. onStart binds, starts the service and records the activity in the history; onStop
 * undoes all three. The bound service is held in static fields shared by all activities, so the
 * latest connect or disconnect decides their value. On connection, queued push intents are shown
 * unless the activity's intent is marked isSplash.
 */
package com.zentetix.framework.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;
import com.zentetix.framework.utils.Utils;

/**
 * Base class for activities to be able to bind with the UIService. 
 * This is the class that mainly handles the push notification from the service.
 */
public class UIServiceBaseActivity extends NFCBaseActivity implements
		ServiceConnection {

	public static UIService uiservice = null;
	public static boolean uiServiceBounded = false;

	protected void onStart() {
		super.onStart();
		try {
			Intent intent = new Intent(this, UIService.class);
			// BIND_AUTO_CREATE creates the service if needed; the following startService keeps it
			// running independently of this binding.
			bindService(intent, this, Context.BIND_AUTO_CREATE
					| Context.BIND_ADJUST_WITH_ACTIVITY);

			startService(intent);
			UIService.registerActivity(this);
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	protected void onStop() {
		super.onStop();

		try {
			UIService.unregisterActivity(this);

			stopService(new Intent(this, UIService.class));
			unbindService(this);
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	@Override
	public synchronized void startActivity(Intent intent) {
		if (intent != null) {

			if (UIServiceBaseActivity.uiServiceBounded == true
					&& UIServiceBaseActivity.uiservice != null
					&& !Utils.hasBundleValue(intent, "rawLaunch")) {
				UIServiceBaseActivity.uiservice.launchActivity(intent);
			} else {
				super.startActivity(intent);
			}

		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {

		Logger.onChannel(Channel.DEBUG, "# ON SERVICE CONNECTED : push stack size is : " + UIService.getPushSize());
		
		if (service instanceof UIService.LocalUIServiceBinder) {
			UIService.LocalUIServiceBinder binder = (UIService.LocalUIServiceBinder) service;

			UIServiceBaseActivity.uiservice = binder.getService();
			UIServiceBaseActivity.uiServiceBounded = true;

			if (!Utils.hasBundleValue(getIntent(), "isSplash")) {
				UIServiceBaseActivity.uiservice.showPushFromStack();
			}

		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		Logger.onChannel(Channel.DEBUG, "# ON SERVICE DISCONNECTED");
		UIServiceBaseActivity.uiservice = null;
		UIServiceBaseActivity.uiServiceBounded = false;
	}

	public static UIService getUiservice() {
		return uiservice;
	}

}
