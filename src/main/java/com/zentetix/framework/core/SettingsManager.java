package com.zentetix.framework.core;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Access to the settings stored by SettingsTaskLoader: load() puts the stored settings and beacon
 * regions into IPConstants and keeps the controllers in memory; the "FromDB" methods read the
 * database again.
 */
public class SettingsManager {

	private static final String ACTION_LAST_EXECUTE = "action_last_execute_";

	private static SettingsManager instance;

	private final Context context;
	private CopyOnWriteArrayList<ConcurrentHashMap<String, String>> controllers;

	private SettingsManager(Context context) {
		this.context = context;
	}

	/**
	 * Makes the manager of this application, unless it exists already.
	 */
	public static synchronized void createInstance(Context context) {
		// The application context is kept when there is one, so the singleton does not hold on to
		// an activity passed in.
		Context appContext = (context.getApplicationContext() != null) ? context.getApplicationContext() : context;
		// A call with another context replaces the manager and drops the controllers it held in
		// memory.
		if (instance == null || instance.context != appContext) {
			instance = new SettingsManager(appContext);
		}
	}

	/**
	 * The manager, or null before createInstance.
	 */
	public static SettingsManager getInstance() {
		return instance;
	}

	/**
	 * Reads the stored settings, controllers and beacon regions into memory. The settings stay
	 * null in IPConstants when none are stored.
	 */
	public void load() {
		SQLiteHelper helper = SQLiteHelper.getInstance(context);
		HashMap<String, String> settings = helper.getSettings();
		// An empty settings table leaves null. SettingsTaskLoader reads that as no settings at
		// all.
		IPConstants.app_settings = settings.isEmpty() ? null : settings;

		ArrayList<String> regions = helper.getIBeaconRegions();
		// Stays null, not an empty array, when no regions are stored.
		Object[] beacons = null;
		if (!regions.isEmpty()) {
			Gson gson = new Gson();
			beacons = new Object[regions.size()];
			for (int i = 0; i < regions.size(); i++) {
				// Each stored region is a JSON string, parsed into a Gson LinkedTreeMap.
				beacons[i] = gson.fromJson(regions.get(i), LinkedTreeMap.class);
			}
		}
		IPConstants.ibeacons_settings = beacons;

		controllers = helper.getControllers();
	}

	/**
	 * The controllers in memory, read from the database the first time.
	 */
	public CopyOnWriteArrayList<ConcurrentHashMap<String, String>> getAllControllers() {
		// Only the first call reads the database. Later database changes show here only after
		// load().
		if (controllers == null) {
			controllers = SQLiteHelper.getInstance(context).getControllers();
		}
		return controllers;
	}

	/**
	 * The active controllers ("active" YES), the ones the navigation lists, read from the database.
	 */
	public CopyOnWriteArrayList<ConcurrentHashMap<String, String>> getAllControllersFromDB() {
		// A new list on every call, filled from a fresh database read. The controllers in memory
		// are left untouched.
		CopyOnWriteArrayList<ConcurrentHashMap<String, String>> active = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
		for (ConcurrentHashMap<String, String> controller : SQLiteHelper.getInstance(context).getControllers()) {
			if ("YES".equalsIgnoreCase(controller.get(IV2JSONKeys.V2_ACTIVE))) {
				active.add(controller);
			}
		}
		return active;
	}

	/**
	 * The controller with the given instance_id, or null.
	 */
	public ConcurrentHashMap<String, String> getControllerByInstance(String instance_id) {
		return find(IV2JSONKeys.V2_INSTANCE_ID, instance_id, false);
	}

	/**
	 * The first controller whose android_controller is name (any letter case), or null.
	 */
	public ConcurrentHashMap<String, String> getControllerByName(String name) {
		return find(IV2JSONKeys.V2_ANDROID_CONTROLLER, name, true);
	}

	/**
	 * Reads the database directly rather than the controllers in memory.
	 */
	public ConcurrentHashMap<String, String> getControllerByNameFromDB(String name) {
		return SQLiteHelper.getInstance(context).getControllerByName(name);
	}

	/**
	 * The controller with the given id, or null.
	 */
	public ConcurrentHashMap<String, String> getControllerById(String id) {
		return find(IV2JSONKeys.V2_CONTROLLER_ID, id, false);
	}

	/**
	 * The beacon regions of the settings (each a Gson map), or null when there are none.
	 */
	public Object[] getBeaconsSettings() {
		return IPConstants.ibeacons_settings;
	}

	/**
	 * When the action last ran, in milliseconds, as recorded by setActionLastExecute; "" if never.
	 */
	public String getActionLastExecute(String action_id) {
		// Stored per action under the prefix plus the id. For example, id 7 gives
		// "action_last_execute_7".
		return AppPreference.getInstance(context).getString(ACTION_LAST_EXECUTE + action_id);
	}

	public void setActionLastExecute(String action_id, String time) {
		AppPreference.getInstance(context).putString(ACTION_LAST_EXECUTE + action_id, time);
	}

	/**
	 * A null value finds nothing. Otherwise the first match in list order is returned.
	 */
	private ConcurrentHashMap<String, String> find(String field, String value, boolean ignoreCase) {
		if (value == null) {
			return null;
		}
		for (ConcurrentHashMap<String, String> controller : getAllControllers()) {
			String current = controller.get(field);
			if (ignoreCase ? value.equalsIgnoreCase(current) : value.equals(current)) {
				return controller;
			}
		}
		return null;
	}
}
