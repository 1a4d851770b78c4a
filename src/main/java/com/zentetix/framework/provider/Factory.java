/*
 * Holds one instance of each of six Factory subclasses in a static registry, and answers key
 * lookups by asking registered providers in turn. initialize() builds the registry and must run
 * before of(); otherwise of() throws NullPointerException on the null manager. Each later call to
 * initialize() replaces every instance, so custom providers added to the old instances are lost.
 * Subclasses register their built-in provider in the constructor and wrap provide() in typed
 * getters.
 */
package com.zentetix.framework.provider;

import com.zentetix.framework.provider.factories.Cell;
import com.zentetix.framework.provider.factories.Component;
import com.zentetix.framework.provider.factories.Controller;
import com.zentetix.framework.provider.factories.HeaderFooter;
import com.zentetix.framework.provider.factories.PushNotification;
import com.zentetix.framework.provider.factories.ViewModel;

import java.util.ArrayList;

public abstract class Factory {

	private static Manager manager;
	
	private ArrayList<Provider> providers;
	
	public Factory() {
		providers = new ArrayList<Provider>();
	}
	
	public abstract Type getType();
	
	/**
	 * Lowercases the key and returns the first non-null result, asking the newest provider first;
	 * a null key throws NullPointerException once a non-null provider is reached.
	 */
	protected Object provide(String key) {
		if(this.providers != null && this.providers.size() != 0) {
			for(Provider provider : this.providers) {
				if(provider != null) {
					Object obj = provider.provide(key.toLowerCase());
					
					if(obj != null) {
						return obj;
					}
				}
			}
		}
		
		return null;
	}
	
	public void addCustomProvider(Provider provider) {
		this.addProvider(provider);
	}
	
	protected void addProvider(Provider provider) {
		if(provider != null) {
			if(this.providers == null) {
				this.providers = new ArrayList<Provider>();
			}
			
			// Inserting at index 0 lets a custom provider added after construction shadow built-in
			// entries that use the same key.
			this.providers.add(0, provider);
		}
	}
	
	public static <T extends Factory> T of(Class<T> factory) {
		return manager.of(factory);
	}
	
	public static void initialize() {
		manager = new Manager();
	}
	
	private static class Manager {
		public ArrayList<Factory> factories;
		
		private Manager() {
			this.factories = new ArrayList<>();
			
			this.factories.add(new Cell());
			this.factories.add(new HeaderFooter());
			this.factories.add(new Component());
			this.factories.add(new Controller());
			this.factories.add(new PushNotification());
			this.factories.add(new ViewModel());
		}
		
		public <T extends Factory> T of(Class<T> type) {
			if(factories != null && factories.size() != 0) {
				for(Factory factory : factories) {
					// This is an exact class match, so asking for a subclass of a registered
					// factory type returns null.
					if(factory != null && factory.getClass() == type) {
						return type.cast(factory);
					}
				}
			}
			
			return null;
		}
		
	}
}
