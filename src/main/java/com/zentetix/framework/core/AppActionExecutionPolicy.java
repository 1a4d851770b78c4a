package com.zentetix.framework.core;

import android.content.Context;

import com.google.gson.internal.LinkedTreeMap;

/**
 * The app conditions of an action ("app_policy"): with "has_login" set to YES, as on
 * controllers, the action runs only while a user is signed in. No policy, no conditions.
 */
public class AppActionExecutionPolicy extends ActionExecutionPolicy {

	public static String HAS_LOGIN = "has_login";

	private LinkedTreeMap<String, Object> app_policy;

	public AppActionExecutionPolicy(Context context, LinkedTreeMap<String, Object> app_policy) {
		super(context);
		this.app_policy = app_policy;
	}

	@Override
	public boolean canExecute() {
		if (app_policy == null) {
			return true;
		}
		Object has_login = app_policy.get(HAS_LOGIN);
		// "yes" in any case sets the condition. Any other value, or none, sets no condition.
		if (has_login != null && has_login.toString().equalsIgnoreCase("YES")) {
			// Only the presence of a login token is checked.
			return SessionProvider.haveLoginToken(context);
		}
		return true;
	}
}
