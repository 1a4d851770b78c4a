package com.zentetix.framework.core;

import android.content.Intent;
import android.os.Bundle;

import com.zentetix.framework.objectstore.ObjectStore;
import com.zentetix.framework.utils.Utils;

import java.util.HashMap;

/**
 * The login screen ("loginviewcontroller"): a component container built from the login
 * controller's configuration. Opened by class alone (login gate of UIService), it takes the
 * controller record from the settings. When it closes with the user logged in, it starts the
 * navigation that the splash kept for after a start-up login.
 */
public class LoginViewActivityNew extends ComponentContainer {

	public static final String CONTROLLER_NAME = "loginviewcontroller";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The login controller is bound before super.onCreate, so the container's creation already
		// sees it.
		NavigationHelper.bindController(this, CONTROLLER_NAME);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void finish() {
		// Runs on every finish, including back, before the activity actually closes.
		resumeStoredNavigation();
		super.finish();
	}

	private void resumeStoredNavigation() {
		// Without a token the stored navigation is left in place for a later successful login.
		if (!SessionProvider.haveLoginToken(this)) {
			return;
		}

		ObjectStore objectStore = new ObjectStore(getApplicationContext());
		if (!objectStore.contains("storedNavigationClassForPostLogin")) {
			return;
		}

		try {
			// An unknown class name is only logged; the stored keys are still removed below.
			Intent navigationIntent = new Intent(this, Class.forName(objectStore.get("storedNavigationClassForPostLogin", String.class)));
			HashMap<String, Object> values = objectStore.get("storedNavigationBundleForPostLogin", HashMap.class);
			if (values != null) {
				Utils.copyBundleValues(values, navigationIntent);
			}
			Utils.copyBundleValue("rawLaunch", "rawLaunch", navigationIntent);
			startActivity(navigationIntent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		// Both keys are dropped after one attempt, so a stored navigation is started at most once.
		objectStore.remove("storedNavigationClassForPostLogin");
		objectStore.remove("storedNavigationBundleForPostLogin");
	}
}
