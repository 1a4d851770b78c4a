package com.zentetix.framework.core;

import android.os.Bundle;

/**
 * The registration screen ("registrationviewcontroller"): a component container built from the
 * registration controller's configuration, taken from the settings when it is opened by class
 * alone.
 */
public class RegistrationViewActivityNew extends ComponentContainer {

	public static final String CONTROLLER_NAME = "registrationviewcontroller";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		NavigationHelper.bindController(this, CONTROLLER_NAME);
		super.onCreate(savedInstanceState);
	}
}
