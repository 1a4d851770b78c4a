package com.zentetix.framework.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app database (DATABASE_NAME in the folder of PathManager.getDBPath(), the file DbManager
 * prepares): the content tables of IDataBase, plus the tables of ITable for the settings, the
 * controllers, the beacon regions and the images kept offline.
 */
public class SQLiteHelper extends SQLiteOpenHelper implements IDataBase {

	/**
	 * Stays 1: every writable open runs createTables, so a new table needs no version step. Its
	 * query must not fail when the table already exists.
	 */
	private static final int DATABASE_VERSION = 1;

	private static final String CREATE_SETTINGS_TABLE = CREATE_TABLE + IF_NOT_EXIST + TABLE_SETTINGS + ROW_ID
			+ COL_KEY + DVARCHAR + COL_TYPE + DVARCHAR + COL_VALUE + DVARCHAR_END;
	private static final String CREATE_CONTROLLERS_TABLE = CREATE_TABLE + IF_NOT_EXIST + TABLE_CONTROLLERS + ROW_ID
			+ COL_UNIQUEID + DVARCHAR + COL_INSTANCE_ID + DVARCHAR + COL_ANDROID_CONTROLLER + DVARCHAR
			+ COL_ORDERING + DINTEGER + COL_FIELDS + DVARCHAR_END;
	private static final String CREATE_IBEACONS_TABLE = CREATE_TABLE + IF_NOT_EXIST + TABLE_IBEACONS + ROW_ID
			+ COL_REGION + DVARCHAR_END;
	/**
	 * url is unique, which putImage's replace relies on to keep one image per url.
	 */
	private static final String CREATE_IMAGES_TABLE = CREATE_TABLE + IF_NOT_EXIST + TABLE_IMAGES + ROW_ID
			+ COL_URL + " VARCHAR NOT NULL UNIQUE," + COL_IMAGE + " BLOB)";

	private static final String[] CREATE_SETTINGS_TABLES_QUERIES = new String[]{
			CREATE_SETTINGS_TABLE,
			CREATE_CONTROLLERS_TABLE,
			CREATE_IBEACONS_TABLE,
			CREATE_IMAGES_TABLE
	};

	private static SQLiteHelper instance;

	private final Context context;

	private SQLiteHelper(Context context) {
		// Opened by full path, in the databases folder that PathManager makes on request.
		super(context, new File(PathManager.getInstance(context).getDBPath(), DATABASE_NAME).getAbsolutePath(), null, DATABASE_VERSION);
		this.context = context;
	}

	/**
	 * One open helper per application: a new one is made when the application context changes.
	 */
	public static synchronized SQLiteHelper getInstance(Context context) {
		Context appContext = (context.getApplicationContext() != null) ? context.getApplicationContext() : context;
		// Compared by identity. The application context is held so the singleton keeps no activity
		// alive.
		if (instance == null || instance.context != appContext) {
			instance = new SQLiteHelper(appContext);
		}
		return instance;
	}

	/**
	 * Whether the helper of this application is already made, so its database file is in use.
	 */
	static synchronized boolean isCreated(Context context) {
		Context appContext = (context.getApplicationContext() != null) ? context.getApplicationContext() : context;
		return instance != null && instance.context == appContext;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables(db);
	}

	/**
	 * A database file copied from the assets may lack some tables; all are made if missing.
	 */
	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		// A read-only open cannot run CREATE statements; the tables are made at the next writable
		// open.
		if (!db.isReadOnly()) {
			createTables(db);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		createTables(db);
	}

	/**
	 * DbManager replaces the file when the app version changes, so a file with a newer schema
	 * version is used as it is.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		createTables(db);
	}

	private void createTables(SQLiteDatabase db) {
		for (String query : CREATE_TABLES_QUERIES) {
			db.execSQL(query);
		}
		for (String query : CREATE_SETTINGS_TABLES_QUERIES) {
			db.execSQL(query);
		}
	}

	// ---------------------------------------------------------------------------------------
	// Settings, controllers and beacon regions

	/**
	 * Replaces the stored settings, controllers and beacon regions with those of a v2 settings
	 * answer (see IV2JSONKeys); a part the answer leaves out is left empty.
	 */
	public void storeSettings(JSONObject answer) {
		SQLiteDatabase db = getWritableDatabase();
		// Everything runs in one transaction. If anything throws, setTransactionSuccessful is
		// skipped, endTransaction rolls back, and the old settings, controllers and regions stay.
		db.beginTransaction();
		try {
			db.delete(TABLE_SETTINGS, null, null);
			db.delete(TABLE_CONTROLLERS, null, null);
			db.delete(TABLE_IBEACONS, null, null);

			JSONArray settings = answer.optJSONArray(V2_SETTINGS);
			if (settings != null) {
				for (int i = 0; i < settings.length(); i++) {
					JSONObject setting = settings.optJSONObject(i);
					// Settings without a key are skipped; type and value default to "".
					if (setting == null || setting.optString(IAppSettingsLoader.KEY).length() == 0) {
						continue;
					}
					ContentValues values = new ContentValues();
					values.put(COL_KEY, setting.optString(IAppSettingsLoader.KEY));
					values.put(COL_TYPE, setting.optString(IAppSettingsLoader.TYPE));
					values.put(COL_VALUE, setting.optString(IAppSettingsLoader.VALUE));
					db.insert(TABLE_SETTINGS, null, values);
				}
			}

			JSONArray controllers = answer.optJSONArray(V2_CONTROLLERS);
			if (controllers != null) {
				for (int i = 0; i < controllers.length(); i++) {
					JSONObject controller = controllers.optJSONObject(i);
					if (controller == null) {
						continue;
					}
					// Every field is stored as text. A JSON null becomes "" instead of the text
					// "null" that optString would give, and nested objects become their JSON text.
					JSONObject fields = new JSONObject();
					for (Iterator<String> keys = controller.keys(); keys.hasNext(); ) {
						String key = keys.next();
						fields.put(key, controller.isNull(key) ? "" : controller.optString(key));
					}
					ContentValues values = new ContentValues();
					values.put(COL_UNIQUEID, fields.optString(V2_CONTROLLER_ID));
					values.put(COL_INSTANCE_ID, fields.optString(V2_INSTANCE_ID));
					values.put(COL_ANDROID_CONTROLLER, fields.optString(V2_ANDROID_CONTROLLER));
					// Position in the answer array. Skipped entries leave gaps but keep the order.
					values.put(COL_ORDERING, i);
					values.put(COL_FIELDS, fields.toString());
					db.insert(TABLE_CONTROLLERS, null, values);
				}
			}

			JSONArray regions = answer.optJSONArray(V2_IBEACONS);
			if (regions != null) {
				for (int i = 0; i < regions.length(); i++) {
					// Entries that are not objects are skipped.
					if (regions.optJSONObject(i) == null) {
						continue;
					}
					ContentValues values = new ContentValues();
					values.put(COL_REGION, regions.optJSONObject(i).toString());
					db.insert(TABLE_IBEACONS, null, values);
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * The stored settings as key to value; empty when none are stored.
	 */
	public HashMap<String, String> getSettings() {
		HashMap<String, String> settings = new HashMap<String, String>();
		// SELECT_SETTINGS must have the key in column 0 and the value in column 2.
		Cursor c = getReadableDatabase().rawQuery(SELECT_SETTINGS, null);
		try {
			while (c.moveToNext()) {
				// Null values become ""; with a repeated key the last row wins.
				settings.put(c.getString(0), c.isNull(2) ? "" : c.getString(2));
			}
		} finally {
			c.close();
		}
		return settings;
	}

	/**
	 * The values of the stored settings of one type (e.g. IAppSettingsLoader.IMAGE).
	 */
	public ArrayList<String> getSettingValuesByType(String type) {
		ArrayList<String> values = new ArrayList<String>();
		Cursor c = getReadableDatabase().rawQuery(SELECT_SETTING_VALUES_BY_TYPE, new String[]{type});
		try {
			while (c.moveToNext()) {
				if (!c.isNull(0)) {
					values.add(c.getString(0));
				}
			}
		} finally {
			c.close();
		}
		return values;
	}

	/**
	 * The stored settings of one type as key to value, in the order the settings answer gave them.
	 */
	public LinkedHashMap<String, String> getSettingsByType(String type) {
		LinkedHashMap<String, String> settings = new LinkedHashMap<String, String>();
		Cursor c = getReadableDatabase().rawQuery(SELECT_SETTINGS_BY_TYPE, new String[]{type});
		try {
			while (c.moveToNext()) {
				// Column 0 is the key and column 1 the value. A repeated key keeps its first
				// position and its last value.
				settings.put(c.getString(0), c.isNull(1) ? "" : c.getString(1));
			}
		} finally {
			c.close();
		}
		return settings;
	}

	/**
	 * All the controllers, in the order the settings answer gave them.
	 */
	public CopyOnWriteArrayList<ConcurrentHashMap<String, String>> getControllers() {
		return readControllers(SELECT_CONTROLLERS, null);
	}

	/**
	 * The first controller with the given instance_id, or null.
	 */
	public ConcurrentHashMap<String, String> getControllerByInstanceId(String instance_id) {
		// String.valueOf turns null into the text "null", since a null bind argument would throw.
		return first(readControllers(SELECT_CONTROLLER_BY_INSTANCE_ID, new String[]{String.valueOf(instance_id)}));
	}

	/**
	 * The first controller whose android_controller is name (any letter case), or null.
	 */
	public ConcurrentHashMap<String, String> getControllerByName(String name) {
		return first(readControllers(SELECT_CONTROLLER_BY_NAME, new String[]{String.valueOf(name)}));
	}

	/**
	 * The stored beacon regions as JSON objects.
	 */
	public ArrayList<String> getIBeaconRegions() {
		ArrayList<String> regions = new ArrayList<String>();
		Cursor c = getReadableDatabase().rawQuery(SELECT_IBEACONS, null);
		try {
			while (c.moveToNext()) {
				regions.add(c.getString(0));
			}
		} finally {
			c.close();
		}
		return regions;
	}

	private CopyOnWriteArrayList<ConcurrentHashMap<String, String>> readControllers(String query, String[] args) {
		CopyOnWriteArrayList<ConcurrentHashMap<String, String>> controllers = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
		Cursor c = getReadableDatabase().rawQuery(query, args);
		try {
			while (c.moveToNext()) {
				ConcurrentHashMap<String, String> controller = new ConcurrentHashMap<String, String>();
				// Every known field is present, "" by default, because ConcurrentHashMap cannot
				// hold null. The stored fields then override these defaults.
				for (String field : V2_CONTROLLER_FIELDS) {
					controller.put(field, "");
				}
				try {
					// A row whose text is not a JSON object keeps only the defaults.
					JSONObject fields = new JSONObject(c.getString(0));
					for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
						String key = keys.next();
						controller.put(key, fields.optString(key));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				controllers.add(controller);
			}
		} finally {
			c.close();
		}
		return controllers;
	}

	private static ConcurrentHashMap<String, String> first(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> controllers) {
		return controllers.isEmpty() ? null : controllers.get(0);
	}

	// ---------------------------------------------------------------------------------------
	// Images kept offline

	/**
	 * The image bytes stored for url, or null.
	 */
	public byte[] getImage(String url) {
		// Binding a null argument would throw, so a null url returns early.
		if (url == null) {
			return null;
		}
		Cursor c = getReadableDatabase().rawQuery(SELECT_IMAGE, new String[]{url});
		try {
			return c.moveToFirst() ? c.getBlob(0) : null;
		} finally {
			c.close();
		}
	}

	public void putImage(String url, byte[] image) {
		ContentValues values = new ContentValues();
		values.put(COL_URL, url);
		values.put(COL_IMAGE, image);
		// Replaces the row with the same url, so each url keeps one image, the newest.
		getWritableDatabase().insertWithOnConflict(TABLE_IMAGES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	// ---------------------------------------------------------------------------------------
	// Content

	/**
	 * Stores the rows into table, replacing rows with the same uniqueid; only the keys that are
	 * columns of the table are kept, and synchro goes into its "synchronized" column. The related
	 * images of the stored items are replaced by images (an image without uniqueid belongs to the
	 * first row).
	 */
	public void createOrUpdate(List<? extends Map<String, String>> data, List<? extends Map<String, String>> images, String table, String synchro) {
		// Null data stores nothing, images included.
		if (data == null) {
			return;
		}
		SQLiteDatabase db = getWritableDatabase();
		// Read before the transaction. Keys that are not columns are dropped instead of failing
		// the insert.
		Set<String> columns = getColumns(db, table);
		Set<String> imageColumns = getColumns(db, TABLE_RELATED_IMAGES);
		db.beginTransaction();
		try {
			String firstUniqueid = null;
			for (Map<String, String> row : data) {
				ContentValues values = toValues(row, columns);
				if (columns.contains("synchronized")) {
					values.put("synchronized", synchro);
				}
				// toValues never copies "id", so the table assigns the row id.
				db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
				String uniqueid = row.get(COL_UNIQUEID);
				if (uniqueid != null) {
					if (firstUniqueid == null) {
						firstUniqueid = uniqueid;
					}
					// Old images are deleted only when images is given: null keeps them, and an
					// empty list deletes them all.
					if (images != null) {
						db.delete(TABLE_RELATED_IMAGES, COL_UNIQUEID + " = ?", new String[]{uniqueid});
					}
				}
			}
			if (images != null) {
				for (Map<String, String> image : images) {
					ContentValues values = toValues(image, imageColumns);
					// When no row carries a uniqueid, the image is stored without one.
					if (!values.containsKey(COL_UNIQUEID) && firstUniqueid != null) {
						values.put(COL_UNIQUEID, firstUniqueid);
					}
					db.insert(TABLE_RELATED_IMAGES, null, values);
				}
			}
			// Any failure rolls back all rows and images together.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * The rows of table with the given uniqueid.
	 */
	public Cursor getDetailByUniqueId(String table, String uniqueid) {
		// A table name cannot be a bound argument, so it goes into the query text; pass only table
		// names.
		return getReadableDatabase().rawQuery(String.format(SELECT_DETAIL_BY_UNIQUEID, table), new String[]{uniqueid});
	}

	private static ContentValues toValues(Map<String, String> row, Set<String> columns) {
		ContentValues values = new ContentValues();
		for (Map.Entry<String, String> entry : row.entrySet()) {
			if (!"id".equals(entry.getKey()) && columns.contains(entry.getKey())) {
				values.put(entry.getKey(), entry.getValue());
			}
		}
		return values;
	}

	private static Set<String> getColumns(SQLiteDatabase db, String table) {
		Set<String> columns = new HashSet<String>();
		Cursor c = db.rawQuery(String.format(TABLE_INFO, table), null);
		try {
			int name = c.getColumnIndex("name");
			while (c.moveToNext()) {
				columns.add(c.getString(name));
			}
		} finally {
			c.close();
		}
		return columns;
	}

	// ---------------------------------------------------------------------------------------
	// Favourites

	/**
	 * Adds the item to the favourites under type; false when it already is a favourite.
	 */
	public boolean addFavorites(String uniqueid, String type) {
		// An item that is already a favourite under any type is not added again under another
		// type.
		if (isFavorite(uniqueid)) {
			return false;
		}
		ContentValues values = new ContentValues();
		values.put(COL_UNIQUEID, uniqueid);
		values.put(COL_TYPE, type);
		// insert returns -1 on failure.
		return getWritableDatabase().insert(TABLE_FAVORITES, null, values) != -1;
	}

	public boolean isFavoriteExist(String uniqueid, String type) {
		// Unlike addFavorites, this checks the type too.
		Cursor c = getReadableDatabase().rawQuery(SELECT_FAVORITE, new String[]{uniqueid, type});
		try {
			return c.getCount() > 0;
		} finally {
			c.close();
		}
	}

	public void deleteFavorite(String uniqueid) {
		// Removes the item under every type.
		getWritableDatabase().delete(TABLE_FAVORITES, COL_UNIQUEID + " = ?", new String[]{uniqueid});
	}

	/**
	 * The favourites of one type, in the order they were added. When the items of that type are
	 * stored locally (table "app_" + type, or its plural), the rows are the stored items;
	 * otherwise the rows of the favourites table (uniqueid and type).
	 */
	public Cursor getFavorites(String type) {
		SQLiteDatabase db = getReadableDatabase();
		String contentTable = getFavoritesContentTable(db, type);
		if (contentTable != null) {
			// Only type is bound; the table name goes into the query text.
			return db.rawQuery(String.format(SELECT_FAVORITES_WITH_CONTENT, contentTable), new String[]{type});
		}
		return db.rawQuery(SELECT_FAVORITES, new String[]{type});
	}

	private boolean isFavorite(String uniqueid) {
		Cursor c = getReadableDatabase().rawQuery(SELECT_FAVORITE_ANY_TYPE, new String[]{uniqueid});
		try {
			return c.getCount() > 0;
		} finally {
			c.close();
		}
	}

	/**
	 * "videogallery" favourites are videos (app_videos); other types name their table.
	 */
	private String getFavoritesContentTable(SQLiteDatabase db, String type) {
		String[] candidates = "videogallery".equalsIgnoreCase(type)
				? new String[]{"app_videos"}
				: new String[]{"app_" + type, "app_" + type + "s"};
		for (String candidate : candidates) {
			Cursor c = db.rawQuery(SELECT_TABLE, new String[]{candidate});
			try {
				// The favourites table itself is never taken, so favourites never join onto
				// themselves.
				if (c.getCount() > 0 && !candidate.equals(TABLE_FAVORITES)) {
					return candidate;
				}
			} finally {
				c.close();
			}
		}
		// With no content table, the plain favourites rows are returned instead.
		Logger.onChannel(Channel.DEBUG, "# no content table for favourites of type " + type);
		return null;
	}
}
