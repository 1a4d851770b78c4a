package com.zentetix.framework.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * Ids that tag the analytics sent to the back end: one per installation, kept in a file of the
 * app, and one per process run.
 */
public class InstallationUtils {

	private static final String INSTALLATION_FILE = "INSTALLATION";

	private static String installationId;
	private static String sessionId;

	/**
	 * Starts a new session: called once when the application is created.
	 */
	public static synchronized void initialize() {
		// Each call replaces the id, so calling initialize again starts a new session.
		sessionId = UUID.randomUUID().toString();
	}

	/**
	 * The id of the running session; a session starts here if initialize has not run yet.
	 */
	public static synchronized String getSessionId() {
		// Synchronized with initialize, so threads asking at the same time before any session get
		// the same id.
		if (sessionId == null) {
			initialize();
		}
		return sessionId;
	}

	/**
	 * The id of this installation: made once and written to the app's files, so it stays the
	 * same until the app is removed or its data cleared.
	 */
	public static synchronized String getInstallationId(Context context) {
		if (installationId == null) {
			File file = new File(context.getFilesDir(), INSTALLATION_FILE);
			try {
				// Written only when missing; the value is always read back from the file, so the
				// first run returns the same id that later runs will read.
				if (!file.exists()) {
					FileOutputStream out = new FileOutputStream(file);
					out.write(UUID.randomUUID().toString().getBytes("UTF-8"));
					out.close();
				}
				RandomAccessFile in = new RandomAccessFile(file, "r");
				byte[] bytes = new byte[(int) in.length()];
				in.readFully(bytes);
				in.close();
				installationId = new String(bytes, "UTF-8");
			} catch (IOException e) {
				// installationId stays null after a failure, so the next call tries the file
				// again.
				throw new RuntimeException(e);
			}
		}
		return installationId;
	}
}
