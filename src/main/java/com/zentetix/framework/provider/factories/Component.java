/*
 * Resolves keys to component classes from MIAComponentProvider and can create instances of them.
 */
package com.zentetix.framework.provider.factories;

import com.zentetix.framework.components.MIABaseComponent;
import com.zentetix.framework.provider.Factory;
import com.zentetix.framework.provider.Type;
import com.zentetix.framework.provider.providers.MIAComponentProvider;

public class Component extends Factory {

	public Component() {
		super.addProvider(new MIAComponentProvider());
	}
	
	@Override
	public Type getType() {
		return Type.COMPONENT;
	}
	
	public MIABaseComponent getComponent(String key) {
		try {
			// Builds a fresh instance on each call through the no-arg constructor; a null class or
			// a failing constructor ends in the catch and returns null.
			Class<? extends MIABaseComponent> component 	= this.getComponentClass(key);
			return component.newInstance();
		} catch(Exception e) {
			return null;
		}
	}

    public Class<? extends MIABaseComponent> getComponentClass(String key) {
        try {
            // After erasure this cast checks only for Class, so a non-Class value returns null,
            // but any Class passes.
            return (Class<? extends MIABaseComponent>) super.provide(key);
        } catch(Exception e) {
            return null;
        }
    }

}
