package com.zentetix.framework.core;

import android.graphics.Color;

/**
 * Reads the colours of the settings and style rules: hex text with or without "#", either
 * RRGGBB (opaque) or RRGGBBAA with the alpha last, e.g. "ffffff4d" is white at 30% opacity.
 */
public class ColorParser {

	/**
	 * The colour of the text, or transparent (0) when the text is not a colour.
	 */
	public static int parseColor(String color) {
		return parseColor(color, Color.TRANSPARENT);
	}

	/**
	 * The colour of the text, or defaultColor when the text is not a colour.
	 */
	public static int parseColor(String color, int defaultColor) {
		if (color == null) {
			return defaultColor;
		}
		String hex = color.trim();
		if (hex.startsWith("#")) {
			hex = hex.substring(1);
		}
		try {
			// Only 6 and 8 digit forms are read; other lengths fall through to the default.
			if (hex.length() == 6) {
				return 0xff000000 | Integer.parseInt(hex, 16);
			}
			if (hex.length() == 8) {
				// Parsed as long, since 8 hex digits can exceed int's range.
				long rgba = Long.parseLong(hex, 16);
				int alpha = (int) (rgba & 0xff);
				// Shifting drops the alpha byte, e.g. "ffffff4d" gives rgb 0xffffff and alpha
				// 0x4d.
				int rgb = (int) (rgba >> 8);
				return (alpha << 24) | rgb;
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return defaultColor;
	}
}
