package com.zentetix.framework.core;

/**
 * Keys of the v2 settings answer (getsettings.php), one JSON object:
 * {"settings":[{"key":..,"type":..,"value":..}], "controllers":[{field:value, ...}], "ibeacons":[{...}]}.
 * Setting rows use the IAppSettingsLoader keys; every controller field is a string (an object or
 * array value is kept as its JSON text).
 */
public interface IV2JSONKeys {

	/**
	 * The three top-level arrays; when "ibeacons" brings no regions, IPConstants.ibeacons_settings
	 * stays null.
	 */
	String V2_SETTINGS = "settings";
	String V2_CONTROLLERS = "controllers";
	String V2_IBEACONS = "ibeacons";

	/**
	 * Controller fields that every controller record carries ("" when the answer leaves one out).
	 */
	String V2_CONTROLLER_ID = "id";
	String V2_INSTANCE_ID = "instance_id";
	String V2_ANDROID_CONTROLLER = "android_controller";
	String V2_TITLE_KEY = "title_key";
	String V2_ICON_KEY = "icon_key";
	/**
	 * Like any field it is a string; an object sent here arrives as its JSON text and must be
	 * parsed again.
	 */
	String V2_CONTROLLER_ARGS = "controller_args";
	String V2_ACTIVE = "active";

	/**
	 * A key added here is carried by every controller record, as "" when the answer lacks it.
	 */
	String[] V2_CONTROLLER_FIELDS = {V2_CONTROLLER_ID, V2_INSTANCE_ID, V2_ANDROID_CONTROLLER, V2_TITLE_KEY,
			V2_ICON_KEY, V2_CONTROLLER_ARGS, V2_ACTIVE};
}
