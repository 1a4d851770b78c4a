package com.zentetix.framework.core;

/**
 * Registration after a Facebook sign-in: the registration screen, whose intent carries the
 * Facebook profile values for its form. UIService lets an intent named "FacebookRegistrationActivity"
 * (extra "activity_name") through without a login.
 */
public class FacebookRegistrationActivity extends RegistrationViewActivityNew {
}
