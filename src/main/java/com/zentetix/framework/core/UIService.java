/*
 * Keeps process-wide static state for the app's screens: a history stack of registered activities,
 * a queue of pending push intents, a map of activities keyed by class simple name, and the
 * currently visible activity. The three collections exist only while the service is bound, because
 * onBind creates them and onUnbind sets them to null. For that reason the helpers that touch them
 * check for null and do nothing outside that window. Activities register and unregister themselves
 * here. Push data is queued through addPushToStack and later replayed by showPushFromStack. The
 * launchActivity and launchActivityForResult paths read the intent's login flags and start the
 * login controller when the session has no token.
 */
package com.zentetix.framework.core;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.R;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;
import com.zentetix.framework.provider.Factory;
import com.zentetix.framework.provider.factories.Controller;
import com.zentetix.framework.utils.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

/**
 * Internal service to manage the stack of activities of the app and their logical
 * level on the main model flow of the app.
 */
public class UIService extends Service {

	/**
	 * Activities pushed by registerActivity and removed by unregisterActivity; null while the
	 * service is unbound.
	 */
	private static Stack<Activity> history = null;
	/**
	 * Intents queued by addPushIntent and launched in insertion order by showPushFromStack.
	 */
	private static Stack<Intent> push = null;
	/**
	 * Keyed by activity class simple name, so a second activity of the same class replaces the
	 * first entry.
	 */
	private static HashMap<String, Activity> levelStack = null;

	/**
	 * Activity that was visible when launchLoginActivity last started the login controller.
	 */
	public static Activity activityUnderLogin = null;

	/**
	 * Each bind creates fresh, empty collections, dropping anything that was queued before.
	 */
	public IBinder onBind(Intent intent) {

		UIService.history = new Stack<Activity>();
		UIService.push = new Stack<Intent>();

		UIService.levelStack = new HashMap<String, Activity>();

		return new LocalUIServiceBinder();
	}

	public boolean onUnbind(Intent intent) {

		super.onUnbind(intent);

		UIService.history = null;
		UIService.push = null;
		UIService.levelStack = null;

		return false;
	}

	/**
	 * Shows the achievement dialog over the visible activity and returns whether one was
	 * scheduled; false when no activity is visible or the activity's intent holds the flag as
	 * Boolean.FALSE.
	 */
	public static boolean showActionDialog(final String msg, final String val,
			final String animation_tmpl, final String ui_tmpl) {
		final Activity lastActivity = UIService.getVisibleActivity();

		if (lastActivity != null) {
			// an explicit FALSE flag on the activity blocks the dialog
			if (Utils.hasBundleValue(lastActivity.getIntent(),
					"achievement_dialog_on") == true) {
				if (Utils.getBundleValue(lastActivity.getIntent(),
						"achievement_dialog_on") instanceof Boolean) {
					if (Utils.getBundleValue(lastActivity.getIntent(),
							"achievement_dialog_on") == Boolean.FALSE) {
						return false;
					}
				}
			}

			// The flag is TRUE while the dialog is open and the dismiss listener removes it; only
			// FALSE blocks, so a call made while a dialog is showing still schedules another.
			Utils.copyBundleValue("achievement_dialog_on", Boolean.TRUE,
					lastActivity.getIntent());

			// Dialog creation is posted to the activity's UI thread, so the method returns true
			// before the dialog appears.
			lastActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {

					Logger.onChannel(Channel.DEBUG,
							"@ GENERATING AN ACHIEVEMENT DIALOG.");

					AchievementDialog ad = new AchievementDialog(lastActivity,
							R.style.Theme_Dialog);

					ad.setAnimation_tmpl(animation_tmpl);
					ad.setMsg(msg);
					ad.setUi_tmpl(ui_tmpl);
					ad.setVal(val);
					ad.addNewDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {

							Utils.removeBundleValue(lastActivity.getIntent(),
									"achievement_dialog_on");

						}

					});
					ad.show();

				}
			});

			return true;

		}

		return false;

	}

	/**
	 * Finishes every activity in the level map and then empties it; does nothing when the service
	 * is unbound.
	 */
	public static void clearLevelStack() {

		if (levelStack == null) {
			return;
		}

		if (levelStack == null) {
			return;
		}

		if (levelStack.size() > 0) {

			Iterator<Map.Entry<String, Activity>> it = levelStack.entrySet()
					.iterator();

			while (it.hasNext()) {
				HashMap.Entry<String, Activity> pairs = (HashMap.Entry<String, Activity>) it
						.next();

				pairs.getValue().finish(); // close activity
			}

			levelStack.clear();

		}
	}

	/**
	 * Opens args.target_url from the action with a view intent in a new task; returns false when
	 * the url is missing or unreadable, or no activity is visible.
	 */
	public static boolean launchExternalUrlFromService(HashMap<String, Object> action) {

		String url = "";

		// A missing or differently typed args map throws here and is caught, leaving url empty so
		// the method returns false.
		try {
			url = (String) (((LinkedTreeMap<String, String>) action.get("args"))
					.get("target_url"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		Logger.onChannel(Channel.DEBUG,
				"ExternalUrl : " + url);

		if (url == null || url.length() == 0) {
			return false;
		}

		Activity activity = UIService.getVisibleActivity();
		if (activity != null) {
			Intent externalUrl = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			externalUrl.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			activity.startActivity(externalUrl);

			return true;
		}

		return false;

	}

	/**
	 * Launching from a service context needs a new task, so this overload always uses
	 * FLAG_ACTIVITY_NEW_TASK.
	 */
	public void launchActivity(Intent i) {
		
		if (i != null) {
			launchActivity(i, Intent.FLAG_ACTIVITY_NEW_TASK);
		}
	}
	
	public void launchActivity(Intent i, int flag) {
		if (i != null) {

			// setFlags replaces any flags already on the intent with the single given flag.
			i.setFlags(flag);
			startActivity(i);

			// The target is started first and login after it, so the login controller is launched
			// last.
			if (this.isLoginNeeded(i) == true) {
				this.launchLoginActivity(false);
			}
		}
	}

	public void launchActivityForResult(Intent i, int requestCode) {

		Activity activity = UIService.getVisibleActivity();

		activity.startActivityForResult(i, requestCode);

		if (this.isLoginNeeded(i) == true) {
			this.launchLoginActivity(false);
		}
	}

	private static Activity visibleActivity = null;

	public static void setVisibleActivity(Activity c) {
		visibleActivity = c;
	}

	public static Activity getVisibleActivity() {
		return visibleActivity;
	}

	/**
	 * Returns true and opens login with back disabled when the startup setting is yes in any case
	 * and the session has no token; the varargs pass through to launchLoginActivity.
	 */
	public boolean checkStartLogin(Object... objects) {

		String login_at_startup = IPConstants
				.getKeySafely("app_std_require_login_at_startup");

		if (login_at_startup != null
				&& login_at_startup.compareToIgnoreCase("yes") == 0) {

			String token = (String) SessionProvider.sessionManager(this).get(
					UserData.KEY_TOKEN);
			if (token == null || token.length() == 0) {

				launchLoginActivity(true, objects);
				return true;
			}
		}

		return false;
	}

	/**
	 * Resolves the controller class by name, copies intentValues into the intent as extras, and
	 * queues it; a failed lookup queues nothing.
	 */
	public static void addPushToStack(final Context context,final String activityName,
			final HashMap<String, String> intentValues) {

		Logger.onChannel(Channel.DEBUG, "# trying to find class for name : " + activityName);
		
		Class activityClass = null;
		try {
			activityClass = Factory.of(Controller.class).getControllerClass(activityName);
		} catch (Exception e) {
			
			e.printStackTrace();
		}

		// An unknown controller name gives no class, so there is nothing to stack.
		if (activityClass == null) {
			return;
		}
		
		Intent detail = new Intent(context, activityClass);

		if (detail != null && intentValues != null) {

			Iterator<HashMap.Entry<String, String>> it = intentValues.entrySet()
					.iterator();

			while (it.hasNext()) {
				HashMap.Entry<String, String> pairs = it.next();
				Utils.copyBundleValue(pairs.getKey(), pairs.getValue(), detail);
			}

		}
		UIService.addPushIntent(detail);
	}

	/**
	 * Launches every queued intent in order through launchActivity, which also runs the login
	 * check, then empties the queue.
	 */
	public void showPushFromStack() {

		if (UIService.push != null) {
			for (int i = 0; i < push.size(); i++) {
				Intent data = push.get(i);
				data.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				launchActivity(data);
			}

			push.clear();

		}
	}

	public void launchLoginIfNeeded(Intent i) {
		if (isLoginNeeded(i) == true) {
			launchLoginActivity(false);
		}
	}

	/**
	 * A first argument whose text is fromSplash starts login marked only as a child. Otherwise the
	 * intent gets back-disabled, isNotChild, isChild and close-on-back extras depending on
	 * navigation mode. Both branches remember the visible activity in activityUnderLogin.
	 */
	public void launchLoginActivity(boolean isBackDisable, Object... objects) {

		if (objects != null && objects.length > 0 && objects[0] != null
				&& objects[0].toString().equalsIgnoreCase("fromSplash")) {
			Intent i = new Intent(
					this.getApplicationContext(),
					Factory.of(Controller.class).getControllerClass("LoginViewController"));
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Utils.copyBundleValue("isChild", "true", i);
			UIService.activityUnderLogin = UIService.getVisibleActivity();
			startActivity(i);
		} else {
			Intent i = new Intent(
					this.getApplicationContext(),
					Factory.of(Controller.class).getControllerClass("LoginViewController"));

			if (isBackDisable)
				Utils.copyBundleValue("backDisabled", "YES", i);

			// isNotChild is added only outside a child container when menu or dashboard navigation
			// is active.
			if((!NavigationHelper.isChildContainer(UIService.getVisibleActivity())) && (NavigationHelper.isMenuNavigation() || NavigationHelper.isDashBoardNavigation()))
				Utils.copyBundleValue("isNotChild", true, i);

			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Utils.copyBundleValue("closePreviousActivityOnBackPressed",
					"true", i);

			if (NavigationHelper.isChildContainer(UIService.getVisibleActivity())) {
				Utils.copyBundleValue("isChild", "true", i);
			}
			UIService.activityUnderLogin = UIService.getVisibleActivity();
			startActivity(i);

		}

	}

	/**
	 * Returns true only when has_login or has_internal_login reads YES in any case and the session
	 * has no login token; a null intent or the named registration activity never needs login.
	 */
	public boolean isLoginNeeded(Intent i) {

		if (i == null) {

			return false;
		}

		if (Utils.hasBundleValue(i, "activity_name") == true) {

			if (Utils.getBundleValue(i, "activity_name") != null
					&& Utils
							.getBundleValue(i, "activity_name")
							.toString()
							.equalsIgnoreCase(
									"FacebookRegistrationActivity")) {
				return false;
			}
		}

		Object has_login = Utils.getBundleValue(i, "has_login");
		Object has_internal_login = Utils.getBundleValue(i,
				"has_internal_login");

		String has_login_string = "";
		String has_internal_login_string = "";

		if (has_login != null) {
			has_login_string = has_login.toString();
		}

		if (has_internal_login != null) {
			has_internal_login_string = has_internal_login.toString();
		}

		boolean need_login = false;

		if (has_login_string.equalsIgnoreCase("YES")
				|| has_internal_login_string.equalsIgnoreCase("YES")) {

			need_login = true;
		}

		boolean have_token = false;

		// have_token becomes true when haveLoginToken reports no token, so the final test means
		// login is flagged and no token exists.
		if (SessionProvider.haveLoginToken(this) == false) {
			have_token = true;
		}

		if (need_login == true && have_token == true) {
			return true;
		}

		return false;

	}

	/**
	 * Splash and sliding-navigation activities are never recorded; they are matched by simple
	 * class name, ignoring case.
	 */
	public static void registerActivity(Activity activity) {
		if (activity == null)
			return;

		if (!activity.getClass().getSimpleName()
				.equalsIgnoreCase(AppSplashActivity.class.getSimpleName())&& !activity.getClass().getSimpleName().equalsIgnoreCase(SlidingNavigationActivity.class.getSimpleName())) {
			try {
				if (UIService.history != null)
					UIService.history.push(activity);
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
	}

	public static void addPushIntent(Intent intent) {
		if (UIService.push != null)
			UIService.push.push(intent);
	}

	public static void unregisterActivity(Activity activity) {

		if (UIService.history != null)
			UIService.history.removeElement(activity);

	}

	/**
	 * The simple class name used as key is the string that removeActivityToLevelStack must be
	 * given.
	 */
	public static void addActivityToLevelStack(Activity activityName) {
		try {
			if (levelStack != null)
				levelStack.put(activityName.getClass().getSimpleName(),
						activityName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void removeActivityToLevelStack(String activityName) {

		if (levelStack != null)
			levelStack.remove(activityName);

	}

	/**
	 * Returns 0 while the service is unbound.
	 */
	public static int getPushSize() {
		if (UIService.push != null)
			return UIService.push.size();

		return 0;
	}

	/**
	 * Binder returned by onBind; getService gives bound clients this service instance.
	 */
	public class LocalUIServiceBinder extends Binder {
		UIService getService() {
			return UIService.this;
		}
	}
}
