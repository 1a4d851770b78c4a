package com.zentetix.framework.utils;

import android.util.Patterns;

public class EmailUtils {

	/**
	 * True when the whole text is one e-mail address, e.g. "name@example.com".
	 */
	public static boolean isValidAddress(String address) {
		return address != null && Patterns.EMAIL_ADDRESS.matcher(address).matches();
	}
}
