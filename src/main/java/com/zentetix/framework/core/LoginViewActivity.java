package com.zentetix.framework.core;

/**
 * The former name of the login screen, kept for the screens and beacon executions that still
 * test for it; it is the same screen as {@link LoginViewActivityNew}.
 */
public class LoginViewActivity extends LoginViewActivityNew {
}
