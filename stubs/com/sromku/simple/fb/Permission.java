/*
 * Stand-in for Permission of the Simple Facebook library (com.sromku.simple.fb), which no package
 * registry serves. Only what the app uses: the permissions a login reports, named by the Graph API
 * value that an access token carries.
 */
package com.sromku.simple.fb;

/**
 * Names two permissions; the library's enum names many more.
 */
public enum Permission {
	PUBLIC_PROFILE("public_profile"),
	PUBLISH_ACTION("publish_actions");

	private final String value;

	Permission(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	/**
	 * The permission with that Graph API value, or null for one this stand-in does not name.
	 */
	public static Permission fromValue(String value) {
		for (Permission permission : values()) {
			if (permission.value.equals(value)) {
				return permission;
			}
		}
		return null;
	}
}
