package com.zentetix.framework.core;

/**
 * The former name of the registration screen, kept for the code that still tests for it; it is
 * the same screen as {@link RegistrationViewActivityNew}.
 */
public class RegistrationViewActivity extends RegistrationViewActivityNew {
}
