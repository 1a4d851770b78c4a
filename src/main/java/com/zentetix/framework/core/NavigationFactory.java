/*
 * Builds Android intents from controller records loaded from the database through SettingsManager.
 * It caches the intents and the controllers that produced them in static lists, so index i of one
 * matches index i of the other. getAppIntents, getIntent and getControllers rebuild both lists
 * lazily when they are empty, while prepare always rebuilds them. createIntent puts every
 * controller entry into the intent's extras, plus the whole controller encoded as JSON, which
 * getPermissionsFromObject later reads to decide whether the location permission group is needed.
 * The three AfterPermissionRequests methods store their targets in instance fields, ask
 * PermissionManager for permissions, and then launch an activity or swap a fragment in the
 * callback.
 */
package com.zentetix.framework.core;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.zentetix.framework.components.MIABaseComponentContainer;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;
import com.zentetix.framework.permissions.Permission;
import com.zentetix.framework.permissions.PermissionManager;
import com.zentetix.framework.permissions.ResponseCallback;
import com.zentetix.framework.provider.Factory;
import com.zentetix.framework.provider.factories.Controller;
import com.zentetix.framework.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * The responsibility of the singleton class NavigationFactory is to generate intents.
 */
public class NavigationFactory {

	public static String NAVIGATION_TYPE = "navigation_t";
	public static String NAVIGATION_TYPE_CONTROLLER = "navigation_t_ctr";
	/**
	 * This is the extra key under which createIntent stores the JSON-encoded controller;
	 * getPermissionsFromObject reads it back from an Intent.
	 */
	public static String CONTROLLER_FOR_PERMISSIONS = "controller_for_permissions";
	/**
	 * The constructor assigns this field through setInstance, so constructing a second
	 * NavigationFactory replaces the object that getInstance returns.
	 */
	private static NavigationFactory instance;

	/**
	 * These static caches are shared by all instances; makeIntents replaces both lists together so
	 * their positions line up.
	 */
	private static ArrayList<Intent> app_intents = new ArrayList<Intent>();
	private static CopyOnWriteArrayList<ConcurrentHashMap<String, String>> controllers = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();


	/**
	 * Constructor. Registers the new object as the shared instance.
	 */
	public NavigationFactory() {
		NavigationFactory.setInstance(this);
	}

	/**
	 * @param instance the instance to set
	 */
	public static void setInstance(NavigationFactory instance) {
		NavigationFactory.instance = instance;
	}


	/**
	 * @return the instance. This factory can only hold one instance.
	 */
	public static NavigationFactory getInstance() {
		// The instance is created on first use; the constructor already stores itself through
		// setInstance, and this line then assigns the same object again.
		if(NavigationFactory.instance == null) {
			NavigationFactory.instance = new NavigationFactory();
		}
		return NavigationFactory.instance;
	}

	/**
	 * Returns a list of (android) intents to be set as datasource for the pager.
	 * @param context
	 * @return list of intents
	 */
	public ArrayList<Intent> getAppIntents(Context context) {
		ArrayList<Intent> ret = null;
		// The cached list itself is returned, not a copy. When the cache is empty, for example
		// because no controller produced an intent, each call reads the database again.
		if (app_intents != null && app_intents.size() > 0) {
			ret = app_intents;
		} else {
			ret = makeIntents(context);
		}
		return ret;
	}
	/**
	 * Makes Intents according to the current array of controllers.
	 * @param context
	 */
	public void prepare(Context context) {
		this.makeIntents(context);
	}

	/**
	 * Returns the intent of the given position.
	 * @param context
	 * @param position
	 * @return an intent
	 */
	public Intent getIntent(Context context, int position) {
		// A rebuild happens only when the cache is empty. position must lie between 0 and size-1,
		// or ArrayList.get throws IndexOutOfBoundsException.
		if (app_intents == null || app_intents.size() == 0) {
			this.makeIntents(context);
		}

		return app_intents.get(position);
	}
	/**
	 * Returns the list of controllers, building them if none are loaded yet.
	 * @param context
	 * @return an array of controllers/ConcurrentHashMap
	 */
	public CopyOnWriteArrayList<ConcurrentHashMap<String, String>> getControllers(Context context) {
		CopyOnWriteArrayList<ConcurrentHashMap<String, String>> ret = null;
		// A non-empty list is reused as it is. Otherwise prepare reloads from the database and
		// filters the list, so the result holds only controllers that produced an intent.
		if (controllers != null && controllers.size() != 0) {
			ret = controllers;
		} else {
			prepare(context);
			ret = controllers;
		}
		return ret;
	}

	/**
	 * Creates the intents for all controllers in the DB and keeps only the controllers
	 * for which an intent could be created.
	 * @param context
	 * @return the list of created intents
	 */
	private ArrayList<Intent> makeIntents(Context context) {
		// The intent list is replaced, not cleared, so a caller still holding the list from an
		// earlier getAppIntents keeps its old contents.
		app_intents = new ArrayList<Intent>();
		CopyOnWriteArrayList<ConcurrentHashMap<String, String>> activeControllers = new CopyOnWriteArrayList<ConcurrentHashMap<String,String>>();

		// The settings singleton is created on every rebuild, before the query uses it.
		SettingsManager.createInstance(context);
		// controllers first receives the raw database list and is swapped for the filtered list
		// after the loop; on the early return it keeps the value loaded, which may be null.
		controllers = SettingsManager.getInstance().getAllControllersFromDB();
		if (controllers == null || controllers.size() <= 0) {
			// no controllers found
			return app_intents;
		}

		// Controllers are tried in order, and any that yields no intent is dropped from both
		// lists; for example, 5 rows with the third failing give 4 intents and 4 controllers, and
		// the later entries move down one position.
		for (ConcurrentHashMap<String, String> concurrentHashMap : controllers) {
			Intent intent = createIntent(context, concurrentHashMap);
			if (intent != null) {
				app_intents.add(intent);
				activeControllers.add(concurrentHashMap);
			}
		}
		controllers = activeControllers;
		return app_intents;
	}

	/**
	 * This reads the cached list when it has entries, so the index matches a pager position. An
	 * index at or past the end returns null.
	 */
	public ConcurrentHashMap<String,String> getTabBarControllerByIndex(int index){
		ConcurrentHashMap<String,String> ret = null;
		// Uses the filtered list when it is loaded, so indexes match pager positions; reads the
		// database only when nothing is loaded yet.
		CopyOnWriteArrayList<ConcurrentHashMap<String, String>> list = (controllers != null && controllers.size() > 0) ? controllers : SettingsManager.getInstance().getAllControllersFromDB();
		if(list == null || list.size() <= index){
			return null;
		}else{
			ret = list.get(index);
		}
		return ret;
	}

	/**
	 * The controller is looked up by its name in the settings database; if the lookup yields null,
	 * createIntent also returns null.
	 */
	public Intent getIntentByName(Context context, String activityName){

		if(SettingsManager.getInstance() == null){
			SettingsManager.createInstance(context);
		}

		ConcurrentHashMap<String,String> controller = SettingsManager.getInstance().getControllerByName(activityName);

		return createIntent(context, controller);
	}
	/**
	 * Works like getIntentByName, but looks the controller up by its instance value instead.
	 */
	public Intent getIntentByInstance(Context context, String instance) {

		if(SettingsManager.getInstance() == null){
			SettingsManager.createInstance(context);
		}

		ConcurrentHashMap<String,String> controller = SettingsManager.getInstance().getControllerByInstance(instance);

		Intent ret = createIntent(context, controller);

		return ret;
	}

	/**
	 * Returns null for a null context or controller, and also when resolving the controller class
	 * throws before the Intent exists. If a later copy step throws, the Intent built so far is
	 * still returned.
	 */
	public Intent createIntent(Context context, ConcurrentHashMap<String, String> controller) {
		Intent ret = null;

		if(context == null || controller == null){
			return null;
		}

		String activityName = null;
		try {
			activityName = controller.get("android_controller");

			Logger.onChannel(Channel.DEBUG, "# starting class name: " + activityName);

			// The target class comes from the android_controller entry, resolved through the
			// Controller factory rather than loaded directly.
			ret = new Intent(context, Factory.of(Controller.class).getControllerClass(activityName));

			for (Map.Entry<String, String> entry : controller.entrySet()) {
				Utils.copyBundleValue(entry.getKey(), entry.getValue(), ret);
			}

			// For permissions purpose, we need this
			Utils.copyBundleValue(CONTROLLER_FOR_PERMISSIONS, JSONParser.getInstance().encode(controller), ret);

		} catch (Exception e) {
			// Reached when the class cannot be resolved or any copy step fails; the log names the
			// class that was requested.
			Logger.onChannel(Channel.DEBUG, "# No Class For Name : " + activityName);
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Will return a String[] array with the encoded permissions if there are.
	 * The String will be inside the extras of the Intent with the key 'controller_for_permissions' @ CONTROLLER_FOR_PERMISSIONS.
	 * @param object
	 * @return
	 */
	public String[] getPermissionsFromObject(Object object){
		// Objects of any other type, including null, give an empty array.
		String[] ret = new String[0];
		if(object instanceof MIABaseComponentContainer) {
			MIABaseComponentContainer miaBaseComponentContainer = (MIABaseComponentContainer)object;
			// A container is checked against its configuration, encoded with the same JSON parser
			// that createIntent uses for intents.
			String encoded = JSONParser.getInstance().encode(miaBaseComponentContainer.getConfiguration());
			ret = this.getPermissionsFromString(encoded);
		}  else if(object instanceof Intent) {
			Intent intent = (Intent)object;
			Object controller_for_permissions = Utils.getBundleValue(intent, NavigationFactory.CONTROLLER_FOR_PERMISSIONS);
			// A missing extra becomes an empty string, which fails JSON parsing in
			// getPermissionsFromString and so gives an empty array.
			ret = this.getPermissionsFromString(String.valueOf((controller_for_permissions != null) ? controller_for_permissions.toString() : ""));
		}
		return ret;
	}
	
	/**
	 * The result holds at most one entry, the location permission group. It is added when the text
	 * mentions a location key, sets has_distance to YES or 1 in any case, or names one of the four
	 * location controller classes.
	 */
	public String[] getPermissionsFromString(String encodedController){
		ArrayList<String> permissionsNeeded = new ArrayList<String>();
		boolean needsLocation = false;
		try {
			if(encodedController == null) {
				return new String[0];
			} else {
				// Check if the controller might contain mia.location.lat or mia.location.lng values
				if(encodedController.contains("mia.location.lat")) {
					needsLocation = true;
				}
				if(encodedController.contains("mia.location.lng")) {
					needsLocation = true;
				}
				// Try to read it as a JSON 
				JSONObject jsonObject = new JSONObject(encodedController);
				// Keys are compared ignoring case, so Has_Distance also matches; the controller
				// test compares the value against the simple class names of the location
				// controllers.
				for(Iterator<String> keys = jsonObject.keys(); keys.hasNext(); ) {
					String key = keys.next();
					if(key.equalsIgnoreCase("has_distance") && jsonObject.optString(key).equalsIgnoreCase("YES")) {
						needsLocation = true;
					} else if(key.equalsIgnoreCase("has_distance") && jsonObject.optString(key).equalsIgnoreCase("1")) {
						needsLocation = true;
					} else if(key.equalsIgnoreCase("android_controller") && 
						( jsonObject.optString("android_controller").equalsIgnoreCase(Factory.of(Controller.class).getControllerClass("LocationsPOIsListActivity").getSimpleName()) ||
								jsonObject.optString("android_controller").equalsIgnoreCase(LocationsListActivity.class.getSimpleName()) || 
								jsonObject.optString("android_controller").equalsIgnoreCase(LocationsOnMapActivity.class.getSimpleName()) || 
								jsonObject.optString("android_controller").equalsIgnoreCase(LocationsHomeActivity.class.getSimpleName())          )
						) {
						needsLocation = true;
					}
				}
			}
		} catch (Exception e) {
			// On a parse failure, needsLocation keeps whatever the substring checks set.
			e.printStackTrace();
		}
		try {
			// permissionsNeeded starts empty, so this add runs at most once and the array has
			// length 0 or 1.
			if(needsLocation == true && !permissionsNeeded.contains("android.permission-group.LOCATION")) {
				permissionsNeeded.add("android.permission-group.LOCATION");
			}
			String[] permissionsNeededArray = new String[permissionsNeeded.size()];
			for(int i = 0; i < permissionsNeededArray.length; i++) {
				permissionsNeededArray[i] = permissionsNeeded.get(i);
			}
			return permissionsNeededArray;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new String[0];
	}
	
	/**
	 * These fields hold the targets of the pending permission request and are read later inside
	 * the callbacks. A new call overwrites them, even if an earlier callback has not fired yet.
	 */
	private Activity activity = null;
	private Intent intent = null;
	private FragmentActivity fragmentActivity = null;
	private Fragment fragment = null;
	private Service service = null;
	private Context context = null;
	private int containerId = 0;
	private int resultCode = 0;
	
	/**
	 * The launch goes ahead if any permission was granted, if the granted and denied counts are
	 * equal (for example both zero when nothing was asked), or if the location group was
	 * requested, whatever the user answered.
	 */
	public void startActivityAfterPermissionRequests(Activity a, Intent i) {
		if(a == null || i == null) {
			return;
		}
		// Starter
		this.activity = a;
		this.intent = i;
		PermissionManager.getInstance().buildRequest(activity, this.getPermissionsFromObject(intent), new ResponseCallback() {
			@Override
			public void onResponseReady(ArrayList<String> groupsRequested, ArrayList<Permission> granted, ArrayList<Permission> denied) {
				if(granted.size() > 0 || granted.size() == denied.size() || groupsRequested.contains("android.permission-group.LOCATION")) { // we have permission result, continue
					try {
						// The cast throws ClassCastException when the activity is not a
						// UIServiceBaseActivity. Control then goes to the catch, which starts the
						// intent directly as a new task.
						UIServiceBaseActivity activity = (UIServiceBaseActivity)NavigationFactory.this.activity;
						UIServiceBaseActivity.getUiservice().launchActivity(intent);
					} catch (Exception e) {
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						activity.startActivity(intent);
					}
					// The caller is finished unless the activity or the intent is marked as a
					// child container, in which case it stays open.
					if(NavigationHelper.isChildContainer(NavigationFactory.this.activity) || NavigationHelper.isChildContainer(NavigationFactory.this.intent)) {
						
					} else {
						activity.finish();
					}
				}
			}
		});
		
	}
	
	/**
	 * Uses the same permission gate as startActivityAfterPermissionRequests. It passes r, stored
	 * in resultCode, as the request code, and never finishes the caller.
	 */
	public void startActivityForResultAfterPermissionRequests(Activity a, Intent i, int r) {
		if(a == null || i == null) {
			return;
		}
		// Starter
		this.activity = a;
		this.intent = i;
		this.resultCode = r;
		PermissionManager.getInstance().buildRequest(activity, this.getPermissionsFromObject(intent), new ResponseCallback() {
			@Override
			public void onResponseReady(ArrayList<String> groupsRequested, ArrayList<Permission> granted, ArrayList<Permission> denied) {
				if(granted.size() > 0 || granted.size() == denied.size() || groupsRequested.contains("android.permission-group.LOCATION")) { // we have permission result, continue
					try {
						UIServiceBaseActivity activity = (UIServiceBaseActivity)NavigationFactory.this.activity;
						UIServiceBaseActivity.getUiservice().launchActivityForResult(intent, resultCode);
					} catch (Exception e) {
						activity.startActivityForResult(intent, resultCode);
					}
				}
			}
		});
		
	}
	
	/**
	 * Permissions come from the fragment itself, so only a fragment that is a
	 * MIABaseComponentContainer can need any. After the gate, the fragment replaces the
	 * container's contents and a login check runs.
	 */
	public void replaceFragmentAfterPermissionRequests(FragmentActivity fa, int cid, Fragment f) {
		if(fa == null || f == null) {
			return;
		}
		// Starter
		this.fragmentActivity = fa;
		this.containerId = cid;
		this.fragment = f;
		PermissionManager.getInstance().buildRequest(fragmentActivity, this.getPermissionsFromObject(fragment), new ResponseCallback() {
			@Override
			public void onResponseReady(ArrayList<String> groupsRequested, ArrayList<Permission> granted, ArrayList<Permission> denied) {
				if(granted.size() > 0 || granted.size() == denied.size() || groupsRequested.contains("android.permission-group.LOCATION")) { // we have permission result, continue
					// switch fragments:
					try {
						// commit throws IllegalStateException once the activity has saved its
						// state. The retry uses commitAllowingStateLoss, so the swap still happens
						// but may be lost if the state is restored.
						fragmentActivity.getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commit();
					} catch (Exception e) {
						e.printStackTrace();
						fragmentActivity.getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commitAllowingStateLoss();
					}
					try {
						// When the activity is a UIServiceBaseActivity, the UI service decides
						// whether login is needed; otherwise the catch makes that decision inline.
						UIServiceBaseActivity activity = (UIServiceBaseActivity)NavigationFactory.this.fragmentActivity;
						UIServiceBaseActivity.getUiservice().launchLoginIfNeeded(fragmentActivity.getIntent());
					} catch (Exception e) {
						if (NavigationFactory.this.fragmentActivity.getIntent() != null) {
							// has_login or has_internal_login equal to YES, ignoring case, marks
							// login as needed; a missing value counts as an empty string.
							Object has_login = Utils.getBundleValue(intent, "has_login");
							Object has_internal_login = Utils.getBundleValue(intent, "has_internal_login");
							boolean needsLogin = false;
							String has_login_str = "";
							
							if (has_login != null) {
								has_login_str = has_login.toString();
							}
							String has_internal_login_str = "";
							
							if (has_internal_login != null) {
								has_internal_login_str = has_internal_login.toString();
							}
							
							if (has_login_str.equalsIgnoreCase("YES") || has_internal_login_str.equalsIgnoreCase("YES")) {
								needsLogin = true;
							}
							// loggedIn is true when the session token has zero or one characters.
							// The login screen opens only when needsLogin and loggedIn are both
							// true.
							boolean loggedIn = (SessionProvider.getSessionToken(NavigationFactory.this.fragmentActivity).length() > 1) ? false : true;
							if (needsLogin && loggedIn) {
								Intent loginIntent = new Intent(NavigationFactory.this.fragmentActivity,Factory.of(Controller.class).getControllerClass("LoginViewController"));
								// isNotChild is set only for a top-level activity under menu
								// navigation. The login activity starts as a new task and is told
								// to close the previous activity when back is pressed.
								if(!NavigationHelper.isChildContainer(NavigationFactory.this.fragmentActivity) && NavigationHelper.isMenuNavigation()) {
									Utils.copyBundleValue("isNotChild", true,loginIntent);
								}
								loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								Utils.copyBundleValue("closePreviousActivityOnBackPressed", "true", loginIntent);
								NavigationFactory.this.fragmentActivity.startActivity(loginIntent);
							}
						}
					}
				}
			}
		});
	}
	
}
