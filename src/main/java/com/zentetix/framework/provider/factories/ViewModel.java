/*
 * Resolves keys to view-model classes from MIAViewModelProvider and can create instances of them.
 */
package com.zentetix.framework.provider.factories;

import com.zentetix.framework.components.viewmodels.MIABaseViewModel;
import com.zentetix.framework.provider.Factory;
import com.zentetix.framework.provider.Type;
import com.zentetix.framework.provider.providers.MIAViewModelProvider;

public class ViewModel extends Factory {

	public ViewModel() {
		super.addProvider(new MIAViewModelProvider());
	}
	
	@Override
	public Type getType() {
		return Type.VIEW_MODEL;
	}
	
	public MIABaseViewModel getViewModel(String key) {
		try {
			// Creates a fresh instance per call through the no-arg constructor; a null class or a
			// failing constructor falls into the catch and yields null.
			Class<? extends MIABaseViewModel> vmClass 	= this.getViewModelClass(key);
			return ((Class<? extends MIABaseViewModel>) vmClass).newInstance();
		} catch(Exception e) {
			return null;
		}
	}

    public Class<? extends MIABaseViewModel> getViewModelClass(String key) {
        try {
            // After erasure this cast checks only for Class, so a non-Class value gives null while
            // any other Class reaches the caller.
            return (Class<? extends MIABaseViewModel>) super.provide(key);
        } catch(Exception e) {
            return null;
        }
    }
}
