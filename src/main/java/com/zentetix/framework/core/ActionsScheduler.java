package com.zentetix.framework.core;

import android.app.Activity;

import com.zentetix.framework.components.actions.MIAActionsManager;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Runs an action when all its execution policies allow it, and records the time it ran
 * (SettingsManager.setActionLastExecute, in milliseconds) for the date policy of the next time.
 */
public class ActionsScheduler {

	public static boolean scheduleActions(Activity activity, ArrayList<ActionExecutionPolicy> policies, HashMap<String, Object> action) {
		for (ActionExecutionPolicy policy : policies) {
			// The first policy that refuses stops the action, and nothing is recorded.
			if (!policy.canExecute()) {
				Logger.onChannel(Channel.DEBUG, "# action " + action.get("action_id") + " not run: " + policy.getClass().getSimpleName());
				return false;
			}
		}
		SettingsManager.createInstance(activity);
		// Recorded before the action runs, so an action that fails still counts as executed for
		// the date policy.
		SettingsManager.getInstance().setActionLastExecute((String) action.get("action_id"), String.valueOf(System.currentTimeMillis()));
		MIAActionsManager.executeAction(activity, new JSONObject(action), null, null);
		return true;
	}
}
