/*
 * Stand-in for GCMBaseIntentService of the GCM client library (com.google.android.gcm, gcm.jar), which
 * no package registry serves. Only the members the app calls: an IntentService that hands each GCM
 * intent to onRegistered / onUnregistered / onMessage / onDeletedMessages / onError, storing or
 * clearing the registration id in GCMRegistrar on the way. A registration that fails with
 * SERVICE_NOT_AVAILABLE goes to onRecoverableError and, when that returns true, is asked for again
 * after a doubling back-off.
 */
package com.google.android.gcm;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

public abstract class GCMBaseIntentService extends IntentService {

	private static final String INTENT_RETRY = "com.google.android.gcm.intent.RETRY";
	private static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";
	private static final String BACKOFF_PREFERENCES = "com.google.android.gcm.backoff";
	private static final String PROPERTY_BACKOFF_MS = "backoff_ms";
	private static final int DEFAULT_BACKOFF_MS = 3000;
	private static final int MAX_BACKOFF_MS = 3600000;

	private final String[] senderIds;

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService-" + (senderIds.length > 0 ? senderIds[0] : ""));
		this.senderIds = senderIds;
	}

	protected abstract void onMessage(Context context, Intent intent);

	protected void onDeletedMessages(Context context, int total) {
	}

	protected abstract void onError(Context context, String errorId);

	/**
	 * Returning true asks for the registration again after the back-off.
	 */
	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	@Override
	protected final void onHandleIntent(Intent intent) {
		// This stub takes and releases no wake lock around the intent, unlike the library's
		// service, which releases, when handling ends, the wake lock its receiver acquired.
		if (intent == null) {
			return;
		}
		Context context = getApplicationContext();
		String action = intent.getAction();
		if (GCMRegistrar.INTENT_FROM_GCM_REGISTRATION_CALLBACK.equals(action)) {
			handleRegistration(context, intent);
		} else if (GCMRegistrar.INTENT_FROM_GCM_MESSAGE.equals(action)) {
			if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
				String total = intent.getStringExtra("total_deleted");
				int deleted = 0;
				if (total != null) {
					try {
						deleted = Integer.parseInt(total);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
				onDeletedMessages(context, deleted);
			} else {
				onMessage(context, intent);
			}
		} else if (INTENT_RETRY.equals(action)) {
			GCMRegistrar.register(context, senderIds);
		}
	}

	private void handleRegistration(Context context, Intent intent) {
		String registrationId = intent.getStringExtra("registration_id");
		String error = intent.getStringExtra("error");
		String unregistered = intent.getStringExtra("unregistered");

		if (registrationId != null) {
			resetBackoff(context);
			GCMRegistrar.setRegistrationId(context, registrationId);
			onRegistered(context, registrationId);
		} else if (unregistered != null) {
			resetBackoff(context);
			String oldRegistrationId = GCMRegistrar.getRegistrationId(context);
			GCMRegistrar.clearRegistrationId(context);
			onUnregistered(context, oldRegistrationId);
		} else if (ERROR_SERVICE_NOT_AVAILABLE.equals(error)) {
			if (onRecoverableError(context, error)) {
				scheduleRetry(context);
			}
		} else {
			onError(context, error);
		}
	}

	private void scheduleRetry(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(BACKOFF_PREFERENCES, Context.MODE_PRIVATE);
		int backoff = preferences.getInt(PROPERTY_BACKOFF_MS, DEFAULT_BACKOFF_MS);
		preferences.edit().putInt(PROPERTY_BACKOFF_MS, Math.min(backoff * 2, MAX_BACKOFF_MS)).apply();

		Intent retryIntent = new Intent(INTENT_RETRY);
		retryIntent.setClass(context, getClass());
		PendingIntent retryPendingIntent = PendingIntent.getService(context, 0, retryIntent,
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + backoff, retryPendingIntent);
	}

	private void resetBackoff(Context context) {
		context.getSharedPreferences(BACKOFF_PREFERENCES, Context.MODE_PRIVATE).edit().remove(PROPERTY_BACKOFF_MS).apply();
	}
}
