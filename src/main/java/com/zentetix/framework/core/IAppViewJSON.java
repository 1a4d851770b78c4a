/*
 * JSON key names for custom button styling: border, background and selected colours, width, and
 * text and icon font settings, plus short keys such as family, size, radius and clear.
 */
package com.zentetix.framework.core;

public interface IAppViewJSON {
	
	static final String CUSTOM_BUTTON = "customButton";
	static final String BUTTON_DEFJSON_KEY = "default_style";
	static final String BORDER_WIDTH = "border_width";
	static final String BORDER_COLOR = "border_color";
	static final String BORDER_RADIUS = "border_radius";
	static final String BGCOLOR = "bgcolor";
	static final String ICON_BORDER_WIDTH = "icon_border_width";
	static final String ICON_BORDER_COLOR = "icon_border_color";
	static final String ICON_BORDER_RADIUS = "icon_border_radius";
	static final String ICON_BGCOLOR = "icon_bgcolor";
	static final String SELECTED_BGCOLOR = "selected_bgcolor";
	static final String WIDTH = "width";
	static final String BORDER = "border";
	//---
	static final String FONT = "font";
	/**
	 * IAppSettingsLoader also declares COLOR, so a class implementing both interfaces cannot use
	 * COLOR by simple name without a compile error and must qualify it.
	 */
	static final String COLOR = "color";
	static final String FONT_COLOR = "font_color";
	static final String FONT_SIZE = "font_size";
	static final String FONT_FAMILY = "font_family";
	static final String CHAR = "char";
	//---
	static final String ICON = "icon";
	/**
	 * Each ICON_ key equals ICON + SEPARATOR + the plain key, e.g. "icon" + "_" + "font_size"
	 * gives "icon_font_size".
	 */
	static final String ICON_FONT_COLOR = "icon_font_color";
	static final String ICON_FONT_SIZE = "icon_font_size";
	static final String ICON_FONT_FAMILY = "icon_font_family";
	static final String ICON_CHAR = "icon_char";
	//--
	static final String FAMILY = "family";
	//--
	static final String SEPARATOR = "_";
	//--
	static final String CLEAR = "clear";
	static final String SIZE = "size";
	static final String RADIUS = "radius";
	
	
}
