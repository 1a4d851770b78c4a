/*
 * Keeps a single shared manager that makes sure the app's SQLite file, db.sqlite in the folder
 * given by PathManager, exists and matches the installed app version. checkDBFiles copies the
 * bundled asset when the file is absent, and replaces it when the stored "dbversion" preference is
 * lower than the current version code. copyDBFileFromAssets and forceDeleteAndRecopyDB do the file
 * work. terminateManager drops the shared instance so the next getInstance builds it again.
 */
package com.zentetix.framework.core;

import android.annotation.SuppressLint;
import android.content.Context;

import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;
import com.zentetix.framework.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.FileUtils;

/**
 * Base DB file manager
 *
 */
@SuppressLint("SdCardPath")
public final class DbManager {

	//crea riferimento alla cartella contenente il dbfile
	private final File mDbFileDirectory;
	private final File mDbFile;

	private final Context mContext;

	private static DbManager dataBaseFileManager;

	/**
	 * The Context given on the first call is kept; later calls return that instance and ignore
	 * their argument until terminateManager clears it.
	 */
	public static DbManager getInstance(Context mContext) {

		if (dataBaseFileManager == null)
			dataBaseFileManager = new DbManager(mContext);

		return dataBaseFileManager;

	}

	private DbManager(Context mContext) {

		String db_folder_path = PathManager.getInstance(mContext).getDBPath();

		this.mContext = mContext;
		mDbFileDirectory = new File(db_folder_path);
		mDbFile = new File(mDbFileDirectory, "db.sqlite");

	}

	/**
	 * Check DB files for current application instance
	 * 
	 * @return true if the DB file is ready, false otherwise
	 */
	public boolean checkDBFiles() {

		boolean result = false;
		try {

			// Returns true when the file was absent, the versions match or a replacement was
			// attempted. A stored version higher than the current one throws inside the try, so
			// the method returns false. Copy errors are only printed inside the helpers and do not
			// make the result false.
			if (!mDbFile.exists()) // se non esiste copia il file dall'asset
				copyDBFileFromAssets();
			else {
				//esiste già ma voglio controllare se la versione e' cambiata oppure no
				int olddbversion = AppPreference.getInstance(mContext).getInt("dbversion");
				int newdbversion = Utils.getVersionCode(mContext);

				if(olddbversion!=newdbversion) {
					if(olddbversion< newdbversion) {
						// If the plain delete fails, the fallback empties the whole database
						// folder before copying.
						if (FileUtils.deleteQuietly(mDbFile)) {
							Logger.onChannel(Channel.DEBUG, "# OLD DB DELETED SUCCESSFULLY");
							copyDBFileFromAssets();		
						} else {
							forceDeleteAndRecopyDB();
						}
					} else
						throw new Exception("Database version exception");
				}
			}
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Copy the DB File from the asset
	 */
	public void copyDBFileFromAssets() {

		OutputStream appDB = null;
		try {

			// Opening with append false creates missing parent folders and truncates any existing
			// file, so when no asset named db.sqlite matches, the target is left empty.
			appDB = FileUtils.openOutputStream(mDbFile, false);
			byte[] buffer = new byte[1024];

			Logger.onChannel(Channel.DEBUG, "# Copying SQLite db...");

			String[] files = mContext.getApplicationContext()
					.getResources().getAssets().list("databases");
			for (String file : files) {
				// Asset names are matched ignoring case, and the match is copied in 1 KB chunks.
				if (file.equalsIgnoreCase("db.sqlite")) {
					InputStream assestDB = mContext.getAssets().open(
							"databases/" + file);
					int read;
					while ((read = assestDB.read(buffer)) > 0) {
						appDB.write(buffer, 0, read);
					}
				}
			}

			appDB.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IoUtils.closeStream(appDB);
		}

	}

	public void forceDeleteAndRecopyDB() {
		
		try {
			// cleanDirectory removes every entry in the database folder, not only db.sqlite.
			FileUtils.cleanDirectory(mDbFileDirectory);
			FileUtils.deleteDirectory(mDbFile);
			Logger.onChannel(Channel.DEBUG, "# OLD DB FORCE DELETED SUCCESSFULLY");
			copyDBFileFromAssets();	
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public synchronized void terminateManager() {
		dataBaseFileManager = null;
	}

}
