package com.zentetix.framework.core;

/**
 * Public interface, used as main container for the shared constants. 
 */
public interface IAppSettingsLoader {
	/**
	 * Shared names for settings fields and value types used when reading app settings.
	 */
	String COLOR = "color";
	String IMAGE = "image";
	String CONTENT = "content";
	String VALUE = "value";
	String BOOLEAN = "boolean";
	String INTEGER = "integer";
	String TYPE = "type";
	String KEY = "key";
	/**
	 * Density suffixes appended to an image key to select a per-density variant.
	 */
	String LDPI = "_ldpi";
	String MDPI = "_mdpi";
	String HDPI = "_hdpi";
	String XDPI = "_xdpi";
	String XXDPI = "_xxdpi";
}
