package com.zentetix.framework.core;

import android.content.Context;
import android.graphics.Typeface;

import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * Typefaces by font name, loaded once and kept. A name is looked up with and without ".ttf" or
 * ".otf" and ignoring case, first among the fonts downloaded into the app's fonts folder, then in
 * the app's assets under fonts/. An empty name, "Default" or a font found nowhere gives the
 * system default typeface.
 */
public class FontManager {

	private static final String ASSETS_FONTS_DIR = "fonts";
	private static final String[] EXTENSIONS = { "", ".ttf", ".otf" };

	private static FontManager instance;

	private final Context context;
	private final HashMap<String, Typeface> fonts = new HashMap<String, Typeface>();

	private FontManager(Context context) {
		this.context = context;
	}

	public static synchronized FontManager getInstance(Context context) {
		if (instance == null) {
			// The singleton outlives any screen, so it keeps the application context rather than
			// the caller's, which could be an activity.
			instance = new FontManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
		}
		return instance;
	}

	public synchronized Typeface getFont(String name) {
		// Trimming first lets " Roboto" and "Roboto" share one cache entry; blank and "Default"
		// are never cached.
		if (name == null || name.trim().length() == 0 || name.trim().equalsIgnoreCase("Default")) {
			return Typeface.DEFAULT;
		}
		name = name.trim();

		Typeface typeface = fonts.get(name);
		if (typeface == null) {
			typeface = loadFromFontsDir(name);
			if (typeface == null) {
				typeface = loadFromAssets(name);
			}
			if (typeface == null) {
				Logger.onChannel(Channel.DEBUG, "# FontManager: no font named " + name);
				typeface = Typeface.DEFAULT;
			}
			// A miss is cached as DEFAULT too, so an unknown name is searched for and logged only
			// once.
			fonts.put(name, typeface);
		}
		return typeface;
	}

	private Typeface loadFromFontsDir(String name) {
		// listFiles gives null when the fonts folder does not exist or cannot be read.
		File[] files = new File(PathManager.getInstance(context).getFontsDir()).listFiles();
		if (files != null) {
			// Extensions are the outer loop, so an exact file name wins over name.ttf, which wins
			// over name.otf, whatever the listing order.
			for (String extension : EXTENSIONS) {
				for (File file : files) {
					if (file.getName().equalsIgnoreCase(name + extension)) {
						try {
							return Typeface.createFromFile(file);
						} catch (RuntimeException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return null;
	}

	private Typeface loadFromAssets(String name) {
		String[] assets;
		try {
			assets = context.getAssets().list(ASSETS_FONTS_DIR);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		if (assets != null) {
			for (String extension : EXTENSIONS) {
				for (String asset : assets) {
					if (asset.equalsIgnoreCase(name + extension)) {
						try {
							return Typeface.createFromAsset(context.getAssets(), ASSETS_FONTS_DIR + "/" + asset);
						} catch (RuntimeException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return null;
	}
}
