package com.zentetix.framework.core;

/**
 * Told on the main thread when a SettingsTaskLoader has finished, whether or not new settings
 * came in (IPConstants.app_settings stays null when none could be loaded).
 */
public interface SettingsTaskLoaderCallbacks {

	/**
	 * Called once the task ends, whether the settings loaded or not.
	 */
	void onSettingsTaskLoaded();
}
