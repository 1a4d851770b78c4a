/*
 * Resolves keys to Class objects through MIAControllerProvider without instantiating them; a
 * missing key or a value that is not a Class gives null.
 */
package com.zentetix.framework.provider.factories;

import com.zentetix.framework.provider.Factory;
import com.zentetix.framework.provider.Type;
import com.zentetix.framework.provider.providers.MIAControllerProvider;

public class Controller extends Factory {

	public Controller() {
		super.addProvider(new MIAControllerProvider());
	}
	
	@Override
	public Type getType() {
		return Type.CONTROLLER;
	}

	public Class<?> getControllerClass(String key) {
		try {
			return (Class<?>) super.provide(key);
		} catch(Exception e) {
			return null;
		}
	}
}
