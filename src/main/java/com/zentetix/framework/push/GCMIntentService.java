/*
 * Receives GCM push messages and either shows an in-app achievement dialog or posts a system
 * notification that reopens the app through AppSplashActivity. onMessage passes the intent on only
 * when a stored permission flag is set. A non-empty args JSON payload goes straight to the dialog,
 * while plain pushes must first pass a PushHistory duplicate check and then checkDb. When app
 * settings aren't loaded yet, checkDb parks the intent in lastNotification and runs a
 * SettingsTaskLoader, whose completion callback replays it. Static fields hold the service as a
 * Context, the Random for notification IDs and the cached icon ID.
 */
package com.zentetix.framework.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v7.app.NotificationCompat;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.gson.Gson;
import com.zentetix.framework.R;
import com.zentetix.framework.core.AppPreference;
import com.zentetix.framework.core.AppSettingsLoader;
import com.zentetix.framework.core.AppSplashActivity;
import com.zentetix.framework.core.BaseAsyncTask;
import com.zentetix.framework.core.IPConstants;
import com.zentetix.framework.core.IPush;
import com.zentetix.framework.core.PathManager;
import com.zentetix.framework.core.SQLiteHelper;
import com.zentetix.framework.core.SettingsTaskLoader;
import com.zentetix.framework.core.UIService;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;
import com.zentetix.framework.utils.ApplicationUtils;
import com.zentetix.framework.utils.ClassUtils;
import com.zentetix.framework.utils.HashMapUtils;
import com.zentetix.framework.utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class GCMIntentService extends GCMBaseIntentService implements IPush, BaseAsyncTask.OnBaseAsyncTaskListener, SettingsTaskLoader.OnSettingsListener {

	/**
	 * Set to the newest instance in the constructor. The static generateNotification and
	 * getIconRes read resources through this field rather than through their parameter, so it must
	 * be set before they run.
	 */
	private static Context context;

	private static Random random;
	/**
	 * Cached small-icon resource ID. 0 means not found yet, so getIconRes looks it up again.
	 */
	private static int notificationIconRes = 0;

	private SQLiteHelper mDatabaseHelper;
	/**
	 * Intent held while settings load; checkDb sets it, and onSettingsLoadingComplete consumes and
	 * clears it.
	 */
	private Intent lastNotification;

	public GCMIntentService() {
		// Enter Sender ID as arg while initializing
		super("YOUR_GCM_SENDER_ID");
		Logger.onChannel(Channel.DEBUG, "@ NEW GCMIntentService()");

		context = this;
		random = new Random();
	}

	@Override
	/* Called with the registration id returned by GCM */
	protected void onRegistered(Context context, String registrationId) {
		Logger.onChannel(Channel.DEBUG, "@ PUSH onRegistered");

		// The token is stored under dtoken before Utils.register is called, so it is kept even if
		// that call throws.
		AppPreference appPreference = AppPreference.getInstance(context);
		appPreference.putString("dtoken", registrationId);

		Utils.register(context, IPConstants.getKeySafely("userid"), registrationId);
	}

	@Override
	/* Called when the device has been unregistered from GCM */
	protected void onUnregistered(Context context, String registrationId) {
		Logger.onChannel(Channel.DEBUG, "@ PUSH onUnregistered");
		Utils.unregister(context, registrationId);
	}

	/* GCM server send msg */
	@Override
	protected void onMessage(Context context, Intent intent) {
		Logger.onChannel(Channel.DEBUG, "@ PUSH onMessage : " + intent);

		// The key is a fixed prefix plus the package name. When the stored flag is false, the push
		// is dropped with no notification or dialog.
		boolean askForNotification = AppPreference.getInstance(context).getBoolean("askUserforPermissionNotificationGranted" + ApplicationUtils.getPackageName(context));
		if (askForNotification) {
			prepareNotification(intent);
		}
	}

	/**
	 * Chooses between the achievement dialog and a system notification for one intent; it is also
	 * reached when onSettingsLoadingComplete replays an intent.
	 */
	private void prepareNotification(Intent intent) {
		Logger.onChannel(Channel.DEBUG, "@ PUSH prepareNotification");

		// A null intent, such as a replay when nothing was parked, is only reported with a stack
		// trace.
		if (intent == null) {
			Exception e;
			try {
				e = new Exception("@ Intent null in prepareNotification");
				throw e;
			} catch (Exception e1) {
				e1.printStackTrace();
			}

		} else {
			HashMapUtils.printObjectMap(Utils.getBundleValues(intent));

			String message = Utils.hasBundleValue(intent, "alert") ? Utils.getBundleValue(intent, "alert").toString() : "";
			Logger.onChannel(Channel.DEBUG, "@ PUSH MESSAGE RECEIVED : " + message);

			HashMap<String, Object> parametersMap = Utils.getBundleValues(intent);
			for (Map.Entry<String, Object> entry : parametersMap.entrySet()) {
				String key = entry.getKey();
				Object value = entry.getValue();
				Logger.onChannel(Channel.DEBUG, "@ PUSH PARAMETER RECEIVED : " + "{" + key + "=" + value.toString() + "}");
			}

			// Any exception while reading args leaves arg null, which sends the push down the
			// plain-notification path.
			String arg = null;
			try {
				// JSON payload of an achievement notification
				arg = Utils.getBundleValue(intent, "args").toString();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Because || short-circuits, a non-empty args payload skips PushHistory entirely, so
			// only plain pushes are filtered as duplicates. Fields absent from the bundle reach
			// the check as null.
			if ((arg != null && arg.length() != 0) || new PushHistory(GCMIntentService.context).isANewNotification(parametersMap.get("collapse_key"), parametersMap.get("i"), parametersMap.get("id"), parametersMap.get("from"),
					parametersMap.get("google.sent_time"), parametersMap.get("google.message_id"))) {

				if (arg != null && arg.length() > 0) {

					Gson gson = new Gson();
					// The raw HashMap target yields untyped values, so each one is checked with
					// instanceof. A key that is missing or of another type keeps its empty-string
					// default.
					HashMap<String, Object> argsHash = gson.fromJson(arg, HashMap.class);

					if (argsHash != null && argsHash.size() > 0) {
						String points = "";
						String message_ = "";
						String template = "";
						String animation_tmpl = "";

						if (argsHash.get("message") instanceof String) {
							message_ = (String) argsHash.get("message");
						}

						// Points may arrive as text or as a number. Numbers go through
						// String.valueOf, so a Double 25.0 becomes "25.0".
						if (argsHash.get("value") instanceof java.lang.String) {
							points = (String) argsHash.get("value");
						}
						if (argsHash.get("value") instanceof Integer) {
							points = String.valueOf(argsHash.get("value"));
						}
						if (argsHash.get("value") instanceof Double) {
							points = String.valueOf(argsHash.get("value"));
						}

						if (argsHash.get("ui_tmpl") instanceof String) {
							template = (String) argsHash.get("ui_tmpl");
						}
						if (argsHash.get("animation_tmpl") instanceof String) {
							animation_tmpl = (String) argsHash.get("animation_tmpl");
						}

						generateAchivementDialog(message_, template, points, animation_tmpl);
					}

				} else {

					// A plain push is posted only if checkDb finds settings; otherwise it returns
					// false and the parked intent is retried from the settings callback.
					if (checkDb(context, intent)) {
						generateNotification(context, intent);
					}
				}
			} else {
				Logger.onChannel(Channel.DEBUG, "@ THIS NOTIFICATION WILL BE THROWN INTO THE DEEP OBLIVION. THERE'S NO MERCY FOR DUPLICATE NOTIFICATIONS.");
			}
		}
	}

	private void generateAchivementDialog(String message, String template, String points, String animation_tmpl) {
		Logger.onChannel(Channel.DEBUG, "@ PUSH generateAchivementDialog : " + message + ",\n" + template + ",\n" + points + ",\n" + animation_tmpl);
		UIService.showActionDialog(message, points, null, template);
	}

	@Override
	/* Notify about deleted message */
	protected void onDeletedMessages(Context context, int total) {
		Logger.onChannel(Channel.DEBUG, "@ PUSH onDeletedMessages : " + total);
	}

	@Override
	/*
	 * Called on Error on Registration,
	 * Unregistration,etc
	 */
	public void onError(Context context, String errorId) {
		Logger.onChannel(Channel.DEBUG, "@ PUSH onError : " + errorId);
	}

	@Override
	/*
	 * Called on Error received from GCM
	 */
	protected boolean onRecoverableError(Context context, String errorId) {
		Logger.onChannel(Channel.DEBUG, "@ PUSH onRecoverableError : " + errorId);
		// Returns the base class's answer unchanged, so retrying after a recoverable error follows
		// the library's default.
		return super.onRecoverableError(context, errorId);
	}

	/** Method to Generate notification */
	@SuppressWarnings("static-access")
	private static void generateNotification(Context context, Intent intent) {
		Logger.onChannel(Channel.DEBUG, "@ PUSH generateNotification");

		// Every field starts as an empty string. Each bundle read below sits in its own try block,
		// so one missing or failing key leaves only that field empty.
		String title = "";
		String message = "";
		String section = "";
		String section_uniqueid = "";
		String section_type = "";
		String sound = "";

		try {	
			title = GCMIntentService.context.getResources().getString(R.string.app_name);
		} catch (Exception e) {			
			e.printStackTrace();
		}

		try {	
			message = Utils.getBundleValue(intent, "alert").toString();
		} catch (Exception e) {			
			e.printStackTrace();
		}

		try {	
			section = Utils.getBundleValue(intent, "c").toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			section_uniqueid = Utils.getBundleValue(intent, "id").toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			section_type = Utils.getBundleValue(intent, "ctrl").toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// When only one of section (c) and section_type (ctrl) is set, ClassUtils derives the
		// other, so the tap intent carries both. If both are empty, neither is derived.
		if(section != null && !section.equalsIgnoreCase("") && (section_type == null || section_type.equalsIgnoreCase(""))) {
			section_type = ClassUtils.getSectionFromActivity(section);
		}
		if(section_type != null && !section_type.equalsIgnoreCase("") && (section == null || section.equalsIgnoreCase(""))) {
			section = ClassUtils.getActivityFromSection(section_type);
		}
		
		
		try {
			if(Utils.getBundleValue(intent, "sound") != null){
				sound = Utils.getBundleValue(intent, "sound").toString();
			} else {
				sound = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {			
			// Strip the file extension to get the raw resource name
			String[] arr = sound.split("\\.");
			// Only the text before the first dot is kept: "chime.mp3" becomes "chime", "a.b.wav"
			// becomes "a", and a name without a dot stays as it is.
			if(arr != null && arr.length > 1)
				sound = arr[0];
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(message == null || message.length() == 0) {
			message = "";
		}
		
		long when = System.currentTimeMillis();
		Logger.onChannel(Channel.DEBUG, "@ PUSH generateNotification ARG : title : " + title);
		Logger.onChannel(Channel.DEBUG, "@ PUSH generateNotification ARG : message : " + message);
		Logger.onChannel(Channel.DEBUG, "@ PUSH generateNotification ARG : section : " + section);
		Logger.onChannel(Channel.DEBUG, "@ PUSH generateNotification ARG : section_uniqueid : " + section_uniqueid);
		Logger.onChannel(Channel.DEBUG, "@ PUSH generateNotification ARG : section_type : " + section_type);
		Logger.onChannel(Channel.DEBUG, "@ PUSH generateNotification ARG : sound : " + sound);
		Logger.onChannel(Channel.DEBUG, "@ PUSH generateNotification ARG : when : " + when);

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(GCMIntentService.getIconRes(), message, when);

		int notificationId = 0;

		try {

			Intent notificationIntent = new Intent(context, AppSplashActivity.class);
			notificationIntent.putExtra("c", section);
			notificationIntent.putExtra("id", section_uniqueid);
			notificationIntent.putExtra("ctrl", section_type);
			// One random value keys both the notification and the PendingIntent request code. Each
			// push therefore gets its own entry and its own extras, instead of FLAG_UPDATE_CURRENT
			// overwriting one shared PendingIntent.
			notificationId = random.nextInt();

			// NEW_TASK is required to start an activity from a service context. CLEAR_TASK drops
			// any existing task, so a tap restarts the app at AppSplashActivity with the c, id and
			// ctrl extras.
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

			// Intent opened when the notification is tapped
			PendingIntent pIntent = PendingIntent.getActivity(context, notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			// Before Honeycomb the notification gets its content and tap intent from the builder,
			// and the flags are set on it directly.
			if (Utils.getAPILevel() < Build.VERSION_CODES.HONEYCOMB) {
				notification = new NotificationCompat.Builder(context).setContentIntent(pIntent).setSmallIcon(getIconRes()).setTicker(message).setWhen(when).setContentTitle(title).setContentText(message).build();
				notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_SHOW_LIGHTS;

				// getIdentifier returns 0 when no raw resource has that name, including for an
				// empty sound string. In that case this branch leaves the notification without a
				// custom sound.
				int soundResource = GCMIntentService.context.getApplicationContext().getResources().getIdentifier(sound, "raw", GCMIntentService.context.getPackageName());
				if(soundResource != 0){
					Uri soundUri = PathManager.getInstance(context).getRawUri(soundResource);
					notification.sound = soundUri;
				}

				notificationManager.notify(notificationId, notification);

			} else {

				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

				NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
				// Here the ticker shows the app title, and BigTextStyle lets a long message expand
				// in the notification shade.
				Notification notification_ = builder.setContentIntent(pIntent).setSmallIcon(getIconRes()).setTicker(title).setWhen(System.currentTimeMillis()).setAutoCancel(true).setContentTitle(title).setContentText(message)
						.setStyle(new NotificationCompat.BigTextStyle().bigText(message)).build();

				int soundResource = GCMIntentService.context.getApplicationContext().getResources().getIdentifier(sound, "raw", GCMIntentService.context.getPackageName());
				if(soundResource != 0){
					Uri soundUri = PathManager.getInstance(context).getRawUri(soundResource);
					notification_.sound = soundUri;
				} else {
					notification_.defaults |= Notification.DEFAULT_SOUND;
				}

				notificationManager.notify(notificationId, notification_);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean checkDb(Context context, Intent intent) {
		Logger.onChannel(Channel.DEBUG, "@ PUSH checkDb");
		
		// Settings are missing or empty. The intent is stored before the loader runs so that
		// onSettingsLoadingComplete can replay it.
		if (IPConstants.app_settings == null || IPConstants.app_settings.size() == 0) {
			// Keep the notification until the settings have been loaded
			lastNotification = intent;
			mDatabaseHelper = AppSettingsLoader.getAppLife(context);
			SettingsTaskLoader taskLoader = new SettingsTaskLoader(this, this, this, null);
			taskLoader.run();
		}

		if (mDatabaseHelper == null) {
			mDatabaseHelper = SQLiteHelper.getInstance(context);
		}

		// Settings are checked again after the loader runs. If they are present now, the app
		// version code is saved as dbversion and true is returned; otherwise the method reports
		// the problem and returns false.
		int version_code = Utils.getVersionCode(context);
		if (IPConstants.app_settings != null && IPConstants.app_settings.size() != 0) {
			AppPreference appPreference = AppPreference.getInstance(context);
			appPreference.putInt("dbversion", version_code);
			return true;					
		} else {
			Exception e;
			try {

				e = new Exception("@ Settings null or empty");
				throw e;

			} catch (Exception e1) {

				e1.printStackTrace();
				return false;
			}
		}
	}

	/**
	 * Looks up the ic_launcher drawable and caches its ID. If the lookup yields 0 or no context is
	 * set yet, it returns 0 and tries again on the next call.
	 */
	private static int getIconRes() {
		Logger.onChannel(Channel.DEBUG, "@ PUSH getIconRes : " + notificationIconRes);
		if (GCMIntentService.notificationIconRes == 0) {
			if (GCMIntentService.context != null) {
				int iconRes = GCMIntentService.context.getApplicationContext().getResources().getIdentifier("ic_launcher", "drawable", GCMIntentService.context.getPackageName());
				GCMIntentService.notificationIconRes = iconRes;
				Logger.onChannel(Channel.DEBUG, "@ PUSH getIconRes FOUND IN RESOURCES: " + notificationIconRes);
			}
		} 
		return GCMIntentService.notificationIconRes;
	}

	/** INTERFACE IMPLEMENTATIONS */

	@Override
	public void onPreExecute() {
		Logger.onChannel(Channel.DEBUG, "@ PUSH onPreExecute");
	}

	@Override
	public void onPostExecute() {
		Logger.onChannel(Channel.DEBUG, "@ PUSH onPostExecute");
	}

	/**
	 * Replays the parked intent and then clears it, so a later completion passes null rather than
	 * showing the same push again.
	 */
	@Override
	public void onSettingsLoadingComplete() {
		Logger.onChannel(Channel.DEBUG, "@ PUSH onSettingsLoadinComplete");
		prepareNotification(lastNotification);
		lastNotification = null;
	}

	@Override
	public void onResourcesDescriptorLoaded() {
		Logger.onChannel(Channel.DEBUG, "@ PUSH onResourcesDescriptorLoaded");
	}

	@Override
	public void onError() {
		Logger.onChannel(Channel.DEBUG, "@ PUSH onError");
	}

}
