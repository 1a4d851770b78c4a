/*
 * Stand-in for SimpleFacebook of the Simple Facebook library (com.sromku.simple.fb), which no package
 * registry serves. Only the members the app calls (social/sharers/FacebookSharer). Facebook sign-in is
 * not rebuilt: there is no token until a caller sets one with setAccessToken (a test does so), and
 * login without one reports onFail. With a token, login reports it and its permissions, and publish
 * answers as the Graph API does for a /me/feed post: the new post's id "<user id>_<n>", or a failure
 * when the token lacks publish_actions or the post has neither link nor picture. No dialog is shown
 * and nothing leaves the device.
 */
package com.sromku.simple.fb;

import com.facebook.AccessToken;
import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnPublishListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SimpleFacebook {

	private static SimpleFacebook instance;

	private AccessToken accessToken;
	private int publishedCount;

	private SimpleFacebook() {
	}

	public static synchronized SimpleFacebook getInstance() {
		if (instance == null) {
			instance = new SimpleFacebook();
		}
		return instance;
	}

	public AccessToken getAccessToken() {
		return accessToken;
	}

	/**
	 * The token string, or null when there is no session.
	 */
	public String getToken() {
		return accessToken != null ? accessToken.getToken() : null;
	}

	/**
	 * Sets (or, with null, clears) the session's token; stands for a sign-in that this stand-in does
	 * not perform.
	 */
	public void setAccessToken(AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	public void login(OnLoginListener onLoginListener) {
		if (accessToken == null || accessToken.isExpired()) {
			onLoginListener.onFail("No Facebook session: sign-in is not available");
			return;
		}
		onLoginListener.onLogin(accessToken.getToken(), toPermissions(accessToken.getPermissions()),
				toPermissions(accessToken.getDeclinedPermissions()));
	}

	/**
	 * withDialog is ignored here; the library shows the feed dialog when it is true.
	 */
	public void publish(Feed feed, boolean withDialog, OnPublishListener onPublishListener) {
		if (accessToken == null || accessToken.isExpired()) {
			onPublishListener.onFail("No Facebook session: log in before publishing");
			return;
		}
		if (!accessToken.getPermissions().contains(Permission.PUBLISH_ACTION.getValue())) {
			onPublishListener.onFail("The session lacks the " + Permission.PUBLISH_ACTION.getValue() + " permission");
			return;
		}
		// Fails on a message-only post, which the Graph API accepts on /me/feed.
		if (!feed.getBundle().containsKey("link") && !feed.getBundle().containsKey("picture")) {
			onPublishListener.onFail("Missing message or attachment");
			return;
		}
		publishedCount++;
		onPublishListener.onComplete(accessToken.getUserId() + "_" + publishedCount);
	}

	private static List<Permission> toPermissions(Collection<String> values) {
		List<Permission> permissions = new ArrayList<Permission>();
		for (String value : values) {
			Permission permission = Permission.fromValue(value);
			if (permission != null) {
				permissions.add(permission);
			}
		}
		return permissions;
	}
}
