package com.zentetix.framework.core;

/**
 * Parts of the settings handed to the services that use them.
 */
public class SettingsModel {

	/**
	 * An offline cache: the archive at url holds the cached contents.
	 */
	public static class OfflineCache {

		/**
		 * The archive URL, as given by the value of an "offline_cache" setting.
		 */
		private final String url;

		public OfflineCache(String url) {
			this.url = url;
		}

		public String getUrl() {
			return url;
		}
	}
}
