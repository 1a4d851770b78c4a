/*
 * Looks up integer resource ids through MIACellProvider.
 */
package com.zentetix.framework.provider.factories;

import com.zentetix.framework.provider.Factory;
import com.zentetix.framework.provider.Type;
import com.zentetix.framework.provider.providers.MIACellProvider;

public class Cell extends Factory {

	public Cell() {
		super.addProvider(new MIACellProvider());
	}
	
	@Override
	public Type getType() {
		return Type.CELL;
	}
	
	public int getResource(String key) {
		try {
			// A missing key yields null, and unboxing it throws into the catch, so this returns
			// -1, as it does for stored -1 entries and non-Integer values.
			return Integer.class.cast(super.provide(key));
		} catch(Exception e) {
			return -1;
		}
	}
}
