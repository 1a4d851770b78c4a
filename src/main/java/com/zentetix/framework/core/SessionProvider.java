package com.zentetix.framework.core;

import android.content.Context;

import java.util.HashMap;

/**
 * Read access to the current session, which is the user data held by UserData.
 */
public class SessionProvider {

	/**
	 * The session's data: every pair of the signed-in user, the token under UserData.KEY_TOKEN.
	 */
	public static HashMap<String, String> sessionManager(Context context) {
		return UserData.getInstance(context).getAllUserData();
	}

	/**
	 * The session token, or "" when there is none.
	 */
	public static String getSessionToken(Context context) {
		String token = sessionManager(context).get(UserData.KEY_TOKEN);
		// A missing token becomes "", so callers never get null from here.
		return (token != null) ? token : "";
	}

	/**
	 * True only when a non-empty token is stored.
	 */
	public static boolean haveLoginToken(Context context) {
		return getSessionToken(context).length() > 0;
	}
}
