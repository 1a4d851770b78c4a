package com.zentetix.framework.core;

import android.os.Bundle;

/**
 * The password recovery screen ("passwordrecovercontroller"): a component container built from
 * that controller's configuration, taken from the settings when it is opened by class alone.
 */
public class PasswordRecoverActivity extends ComponentContainer {

	public static final String CONTROLLER_NAME = "passwordrecovercontroller";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate, so the intent already carries the controller fields when the
		// container is built.
		NavigationHelper.bindController(this, CONTROLLER_NAME);
		super.onCreate(savedInstanceState);
	}
}
