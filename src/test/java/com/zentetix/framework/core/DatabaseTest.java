package com.zentetix.framework.core;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zentetix.framework.AppRun;
import com.zentetix.framework.cache.OfflineCacheTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app database: DbManager copies assets/databases/db.sqlite (a row "bundled-1" in app_news) into the
 * database folder on the first start and copies it again when the app's version code is newer than the stored
 * "dbversion".
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

	private Application app;
	private File db;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// DbManager keeps the context of its first use, as in a process; each test is a new process here.
		DbManager.getInstance(app).terminateManager();
		// The file checked here is the one DbManager copies into. The tests read it directly, not
		// through the manager.
		db = new File(PathManager.getInstance(app).getDBPath(), IDataBase.DATABASE_NAME);
		AppRun.backEnd("offline");
	}

	@After
	public void tearDown() throws Exception {
		AppRun.endProcess();
	}

	@Test
	public void copiedFromTheAssetsOnTheFirstStartAndKeptWhileTheVersionIsTheSame() {
		// Each test starts with an empty data folder, so the first start has no database yet and
		// must copy the asset.
		assertFalse(db.exists());

		new AppRun().launch(1500);

		assertEquals("Bundled news", value("SELECT title FROM app_news WHERE uniqueid = 'bundled-1'"));
		// The stored dbversion becomes the version code of the start that copied the file.
		assertEquals(1, AppPreference.getInstance(app).getInt("dbversion"));

		SQLiteHelper.getInstance(app).addFavorites("v1", "videogallery");
		// Closing the manager and checking the files again at the same version must not recopy the
		// asset over the favourite just added.
		DbManager.getInstance(app).terminateManager();
		assertTrue(DbManager.getInstance(app).checkDBFiles());
		assertEquals("v1", value("SELECT uniqueid FROM app_favorites"));
	}

	@Test
	public void recopiedOnTheStartAfterAnUpdate() {
		// This sets up an earlier install: a database holding only an old row, dbversion 1, and
		// the package raised to version code 2.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(db, null);
		old.execSQL(IDataBase.CREATE_NEWS_TABLE);
		old.execSQL("INSERT INTO app_news (uniqueid, title) VALUES ('old-1', 'Old news')");
		old.close();
		AppPreference.getInstance(app).putInt("dbversion", 1);
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;

		new AppRun().launch(1500);

		// The old row is gone because the file was replaced, not merged.
		assertNull(value("SELECT title FROM app_news WHERE uniqueid = 'old-1'"));
		assertEquals("Bundled news", value("SELECT title FROM app_news WHERE uniqueid = 'bundled-1'"));
		assertEquals(2, AppPreference.getInstance(app).getInt("dbversion"));
	}

	/** The first column of the first row, read from the file as it is now, or null. */
	private String value(String query) {
		// The file is opened read-only and closed on every call, so the test never keeps it open
		// while the app copies or writes it.
		SQLiteDatabase database = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try (Cursor cursor = database.rawQuery(query, null)) {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			database.close();
		}
	}
}
