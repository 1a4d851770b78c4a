package com.zentetix.framework.core;

/**
 * Names of the tables and columns that hold the app settings, the controllers, the beacon
 * regions, the images kept offline and the favourites.
 */
public interface ITable {

	/**
	 * One row per setting: key, type and value as sent.
	 */
	String TABLE_SETTINGS = "app_settings";
	String COL_KEY = "key";
	String COL_TYPE = "type";
	String COL_VALUE = "value";

	/**
	 * One row per controller, in the order sent (COL_ORDERING); COL_FIELDS holds all the
	 * controller's fields as a JSON object, the other columns copy the ones looked up by.
	 */
	String TABLE_CONTROLLERS = "app_controllers";
	/**
	 * uniqueid is also the column favourites and content tables are joined on in ISqlStrings.
	 */
	String COL_UNIQUEID = "uniqueid";
	String COL_INSTANCE_ID = "instance_id";
	String COL_ANDROID_CONTROLLER = "android_controller";
	/**
	 * The queries sort by this, so the controllers come back in the order sent.
	 */
	String COL_ORDERING = "ordering";
	String COL_FIELDS = "fields";

	/**
	 * One row per beacon region, its JSON object in COL_REGION.
	 */
	String TABLE_IBEACONS = "app_ibeacons";
	String COL_REGION = "region";

	/**
	 * Downloaded image bytes by URL.
	 */
	String TABLE_IMAGES = "app_images";
	/**
	 * Images are looked up by the exact url string.
	 */
	String COL_URL = "url";
	String COL_IMAGE = "image";

	String TABLE_FAVORITES = "app_favorites";
	String TABLE_RELATED_IMAGES = "app_relatedimages";
}
