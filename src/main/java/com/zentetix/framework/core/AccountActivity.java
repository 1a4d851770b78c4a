package com.zentetix.framework.core;

import android.os.Bundle;

/**
 * The account screen of a logged in user ("accountsmanagerviewcontroller"): a component
 * container built from that controller's configuration, taken from the settings when it is
 * opened by class alone (e.g. from the menu's account row).
 */
public class AccountActivity extends ComponentContainer {

	public static final String CONTROLLER_NAME = "accountsmanagerviewcontroller";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Bound before super.onCreate, which builds the container from the bound controller's
		// configuration.
		NavigationHelper.bindController(this, CONTROLLER_NAME);
		super.onCreate(savedInstanceState);
	}
}
