/*
 * Stand-in for Privacy of the Simple Facebook library (com.sromku.simple.fb), which no package registry
 * serves. Only the members the app calls: who may see a published feed post.
 */
package com.sromku.simple.fb.entities;

public class Privacy {

	public enum PrivacySettings {
		EVERYONE
	}

	private final PrivacySettings privacySettings;

	private Privacy(Builder builder) {
		privacySettings = builder.privacySettings;
	}

	/**
	 * The Graph API form of the setting, e.g. {"value":"EVERYONE"}.
	 */
	public String getJSONString() {
		return "{\"value\":\"" + privacySettings.name() + "\"}";
	}

	public static class Builder {
		private PrivacySettings privacySettings;

		public Builder setPrivacySettings(PrivacySettings privacySettings) {
			this.privacySettings = privacySettings;
			return this;
		}

		public Privacy build() {
			return new Privacy(this);
		}
	}
}
