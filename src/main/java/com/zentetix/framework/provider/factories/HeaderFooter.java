/*
 * Resolves keys to integer resource ids via MIAHeaderFooterProvider. It returns -1 for absent
 * keys, because unboxing null throws into the catch, and for non-Integer values.
 */
package com.zentetix.framework.provider.factories;

import com.zentetix.framework.provider.Factory;
import com.zentetix.framework.provider.Type;
import com.zentetix.framework.provider.providers.MIAHeaderFooterProvider;

public class HeaderFooter extends Factory {
	
	public HeaderFooter() {
		super.addProvider(new MIAHeaderFooterProvider());
	}
	
	@Override
	public Type getType() {
		return Type.HEADER_FOOTER;
	}
	
	public int getResource(String key) {
		try {
			return Integer.class.cast(super.provide(key));
		} catch(Exception e) {
			return -1;
		}
	}
}
