/*
 * Hands Provider an empty map: the anonymous HashMap subclass has no initializer, so it holds no
 * entries.
 */
package com.zentetix.framework.provider.providers;

import com.zentetix.framework.provider.Provider;

import java.util.HashMap;

public class MIAPushNotificationProvider extends Provider {
	private static HashMap<String, Object> values = new HashMap<String, Object>() {};

	public MIAPushNotificationProvider() {
		super(values);
	}
}
