package com.zentetix.framework.core;

/**
 * Queries of SQLiteHelper. Values are passed as selection arguments ("?"); "%s" stands for a
 * table name, which comes from the code's own table constants.
 */
public interface ISqlStrings {

	/**
	 * ORDER BY id returns the settings in the order they were stored.
	 */
	String SELECT_SETTINGS = "SELECT key, type, value FROM app_settings ORDER BY id";
	String SELECT_SETTING_VALUES_BY_TYPE = "SELECT value FROM app_settings WHERE type = ? ORDER BY id";
	String SELECT_SETTINGS_BY_TYPE = "SELECT key, value FROM app_settings WHERE type = ? ORDER BY id";

	String SELECT_CONTROLLERS = "SELECT fields FROM app_controllers ORDER BY ordering";
	/**
	 * When several rows match, LIMIT 1 keeps the first in controller order.
	 */
	String SELECT_CONTROLLER_BY_INSTANCE_ID = "SELECT fields FROM app_controllers WHERE instance_id = ? ORDER BY ordering LIMIT 1";
	/**
	 * NOCASE compares the name ignoring case of ASCII letters only.
	 */
	String SELECT_CONTROLLER_BY_NAME = "SELECT fields FROM app_controllers WHERE android_controller = ? COLLATE NOCASE ORDER BY ordering LIMIT 1";

	String SELECT_IBEACONS = "SELECT region FROM app_ibeacons ORDER BY id";

	String SELECT_IMAGE = "SELECT image FROM app_images WHERE url = ?";

	String SELECT_FAVORITE = "SELECT id FROM app_favorites WHERE uniqueid = ? AND type = ?";
	String SELECT_FAVORITE_ANY_TYPE = "SELECT id FROM app_favorites WHERE uniqueid = ?";
	String SELECT_FAVORITES = "SELECT * FROM app_favorites WHERE type = ? ORDER BY id";
	/**
	 * The inner join drops favourites whose uniqueid has no row in the content table; the rest
	 * keep favourite order.
	 */
	String SELECT_FAVORITES_WITH_CONTENT = "SELECT t.* FROM app_favorites f INNER JOIN %s t ON t.uniqueid = f.uniqueid WHERE f.type = ? ORDER BY f.id";

	String SELECT_DETAIL_BY_UNIQUEID = "SELECT * FROM %s WHERE uniqueid = ?";
	/**
	 * Gives a row only when a table of that name exists.
	 */
	String SELECT_TABLE = "SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?";
	/**
	 * A table name cannot be a bound "?" parameter, so it is formatted into the text.
	 */
	String TABLE_INFO = "PRAGMA table_info(%s)";
}
