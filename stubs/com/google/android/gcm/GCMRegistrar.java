/*
 * Stand-in for GCMRegistrar of the GCM client library (com.google.android.gcm, gcm.jar), which no
 * package registry serves. Only the members the app calls. The registration id is kept on the device
 * in this app's SharedPreferences; register() sends the REGISTER request to Google's service as the
 * library does, and GCMBaseIntentService stores the id that the service sends back. The push service
 * itself is not rebuilt: on a machine without it, no id ever comes back.
 */
package com.google.android.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import java.util.List;

public final class GCMRegistrar {

	static final String PERMISSION_GCM_INTENTS = "com.google.android.c2dm.permission.SEND";
	static final String INTENT_TO_GCM_REGISTRATION = "com.google.android.c2dm.intent.REGISTER";
	static final String INTENT_FROM_GCM_REGISTRATION_CALLBACK = "com.google.android.c2dm.intent.REGISTRATION";
	static final String INTENT_FROM_GCM_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
	static final String GSF_PACKAGE = "com.google.android.gsf";

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	private static final String PROPERTY_ON_SERVER = "onServer";

	private GCMRegistrar() {
	}

	/**
	 * Throws IllegalStateException when the manifest lacks what GCM needs: the
	 * &lt;package&gt;.permission.C2D_MESSAGE permission, and a receiver guarded by
	 * com.google.android.c2dm.permission.SEND that takes both the REGISTRATION and the RECEIVE
	 * intents of this package.
	 */
	public static void checkManifest(Context context) {
		PackageManager packageManager = context.getPackageManager();
		String packageName = context.getPackageName();
		String permissionName = packageName + ".permission.C2D_MESSAGE";
		try {
			packageManager.getPermissionInfo(permissionName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Application does not define permission " + permissionName);
		}

		PackageInfo packageInfo;
		try {
			packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_RECEIVERS);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Could not get receivers for package " + packageName);
		}
		if (packageInfo.receivers == null || packageInfo.receivers.length == 0) {
			throw new IllegalStateException("No receiver for package " + packageName);
		}

		boolean guarded = false;
		for (ActivityInfo receiver : packageInfo.receivers) {
			if (PERMISSION_GCM_INTENTS.equals(receiver.permission)) {
				guarded = true;
			}
		}
		if (!guarded) {
			throw new IllegalStateException("No receiver allowed to receive " + PERMISSION_GCM_INTENTS);
		}

		checkReceiver(context, INTENT_FROM_GCM_REGISTRATION_CALLBACK);
		checkReceiver(context, INTENT_FROM_GCM_MESSAGE);
	}

	private static void checkReceiver(Context context, String action) {
		Intent intent = new Intent(action);
		intent.setPackage(context.getPackageName());
		List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
		for (ResolveInfo receiver : receivers) {
			if (PERMISSION_GCM_INTENTS.equals(receiver.activityInfo.permission)) {
				return;
			}
		}
		throw new IllegalStateException("No receiver for action " + action);
	}

	/**
	 * Asks Google's service for a registration id; the answer arrives later as a REGISTRATION
	 * intent that GCMBaseIntentService hands to onRegistered.
	 */
	public static void register(Context context, String... senderIds) {
		Intent intent = new Intent(INTENT_TO_GCM_REGISTRATION);
		intent.setPackage(GSF_PACKAGE);
		intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
		intent.putExtra("sender", TextUtils.join(",", senderIds));
		context.startService(intent);
	}

	/**
	 * The stored id, or "" when there is none or the app was updated since it was stored.
	 */
	public static String getRegistrationId(Context context) {
		SharedPreferences preferences = getPreferences(context);
		String registrationId = preferences.getString(PROPERTY_REG_ID, "");
		if (registrationId.length() > 0 && preferences.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE) != getAppVersion(context)) {
			clearRegistrationId(context);
			return "";
		}
		return registrationId;
	}

	/**
	 * Never lapses here; in the library this flag reads false once its on-server lifespan, a week
	 * by default, has passed.
	 */
	public static boolean isRegisteredOnServer(Context context) {
		return getPreferences(context).getBoolean(PROPERTY_ON_SERVER, false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		getPreferences(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).apply();
	}

	static void setRegistrationId(Context context, String registrationId) {
		getPreferences(context).edit()
				.putString(PROPERTY_REG_ID, registrationId)
				.putInt(PROPERTY_APP_VERSION, getAppVersion(context))
				.apply();
	}

	static void clearRegistrationId(Context context) {
		getPreferences(context).edit()
				.remove(PROPERTY_REG_ID)
				.remove(PROPERTY_APP_VERSION)
				.putBoolean(PROPERTY_ON_SERVER, false)
				.apply();
	}

	private static int getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Could not get package version", e);
		}
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
