package com.zentetix.framework.utils;

import android.content.Context;
import android.content.Intent;

import com.zentetix.framework.core.SettingsManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reads a controller's configuration (its components, styles, legacy_args ...), which the
 * settings carry as the JSON text of the controller's "controller_args" field.
 */
public class ConfigurationUtils {

	/**
	 * The "instance_id" extra of the intent, or null.
	 */
	public static String getInstanceId(Intent intent) {
		Object instanceId = Utils.getBundleValue(intent, "instance_id");
		return instanceId != null ? instanceId.toString() : null;
	}

	/**
	 * The configuration of the controller the intent starts: its "controller_args" extra, or when
	 * the intent has none, the controller_args of the controller with the intent's instance_id in
	 * the settings. An empty object when there is neither or the text is not a JSON object.
	 */
	public static JSONObject getConfiguration(Intent intent, Context context) {
		String controllerArgs = null;
		if (intent != null) {
			// An explicit extra wins over the settings, even when its text is not a JSON object.
			Object extra = Utils.getBundleValue(intent, "controller_args");
			if (extra != null) {
				controllerArgs = extra.toString();
			} else {
				controllerArgs = getControllerArgs(context, getInstanceId(intent));
			}
		}
		return toJSONObject(controllerArgs);
	}

	/**
	 * Turns a container description into a configuration: one with "components" is a
	 * configuration already; one naming an "instance_id" gives that controller's configuration;
	 * one with "controller_args" (an object or its JSON text) gives those. Anything else is
	 * returned as it is.
	 */
	public static JSONObject parse(JSONObject container) {
		if (container.has("components")) {
			return container;
		}
		// An empty instance_id is ignored, and the container falls through to controller_args.
		if (container.optString("instance_id").length() > 0) {
			// No context is passed here, so the settings are read only if SettingsManager already
			// exists.
			return toJSONObject(getControllerArgs(null, container.optString("instance_id")));
		}
		if (container.has("controller_args")) {
			Object controllerArgs = container.opt("controller_args");
			// Text that is not a JSON object gives an empty object, not the container.
			return controllerArgs instanceof JSONObject ? (JSONObject) controllerArgs : toJSONObject(controllerArgs.toString());
		}
		return container;
	}

	/**
	 * The instance_id of the first active controller marked show_at_startup "YES", or null when
	 * none is, in which case the dashboard starts no controller by itself.
	 */
	public static String getStartUpControllerInstanceId(Context context, CopyOnWriteArrayList<ConcurrentHashMap<String, String>> controllers) {
		if (controllers != null) {
			for (ConcurrentHashMap<String, String> controller : controllers) {
				// Both flags compare case-insensitively, and a missing flag counts as not set.
				// With several matches, list order decides.
				if ("YES".equalsIgnoreCase(controller.get("show_at_startup")) && "YES".equalsIgnoreCase(controller.get("active"))) {
					return controller.get("instance_id");
				}
			}
		}
		return null;
	}

	private static String getControllerArgs(Context context, String instanceId) {
		if (instanceId == null) {
			return null;
		}
		// With a context, the settings manager is created the first time it is needed.
		if (SettingsManager.getInstance() == null && context != null) {
			SettingsManager.createInstance(context);
		}
		ConcurrentHashMap<String, String> controller = SettingsManager.getInstance() != null ? SettingsManager.getInstance().getControllerByInstance(instanceId) : null;
		return controller != null ? controller.get("controller_args") : null;
	}

	private static JSONObject toJSONObject(String text) {
		if (text != null && text.length() > 0) {
			try {
				return new JSONObject(text);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return new JSONObject();
	}
}
