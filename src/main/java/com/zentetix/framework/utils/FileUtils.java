package com.zentetix.framework.utils;

import android.content.Context;
import android.content.res.AssetManager;

import com.zentetix.framework.cache.MIACacheError;
import com.zentetix.framework.core.IAsyncTask;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;
import com.zentetix.framework.storage.Storage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Fills the offline cache storage from a zip on the back end or from the app's assets.
 */
public class FileUtils {

	/**
	 * Downloads the zip at url and writes its entries under directory in the storage, keeping the
	 * folders of the zip. OK when every entry was written; the HTTP status as the error when the
	 * server refuses (e.g. NOT_FOUND for 404), INTERNAL_ERROR when the download or a write fails
	 * or the answer holds no entry (not a zip).
	 */
	public static MIACacheError downloadFileAndUnzip(Storage storage, String directory, String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(IAsyncTask.CONNECTION_TIMEOUT);
			connection.setReadTimeout(IAsyncTask.WAIT_RESPONSE_TIMEOUT);

			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				Logger.onChannel(Channel.DEBUG, "# cache download " + url + " answered " + code);
				MIACacheError error = new MIACacheError(code);
				// A status that MIACacheError does not map gives NULL, which is reported as
				// INTERNAL_ERROR instead.
				return error.getCodeValue() != MIACacheError.Code.NULL ? error : new MIACacheError(MIACacheError.Code.INTERNAL_ERROR);
			}

			storage.createDirectory(directory);
			ZipInputStream zip = new ZipInputStream(connection.getInputStream());
			boolean written = true;
			int entries = 0;
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				String name = entry.getName();
				// An entry with a ".." segment is not written, and the whole result becomes
				// INTERNAL_ERROR.
				if (leavesDirectory(name)) {
					written = false;
				} else if (entry.isDirectory()) {
					storage.createDirectory(directory + File.separator + name);
				} else {
					int slash = name.lastIndexOf('/');
					// Zip names use "/"; "img/a.png" is written to directory/img as a.png.
					String folder = slash == -1 ? directory : directory + File.separator + name.substring(0, slash);
					storage.createDirectory(folder);
					// A failed write does not stop the loop; later entries are still written.
					written &= storage.createFile(folder, name.substring(slash + 1), readEntry(zip));
				}
				zip.closeEntry();
				// Skipped and directory entries are counted too, so only a stream with no entries
				// is taken as not a zip.
				entries++;
			}
			zip.close();

			return new MIACacheError(written && entries > 0 ? MIACacheError.Code.OK : MIACacheError.Code.INTERNAL_ERROR);
		} catch (IOException e) {
			e.printStackTrace();
			return new MIACacheError(MIACacheError.Code.INTERNAL_ERROR);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Copies the asset into baseFolder of the storage under the asset's own name: a folder with
	 * all its files and subfolders, a file as that file. True when something was copied.
	 */
	public static boolean copyAssetTo(Context context, String asset, Storage storage, String baseFolder) {
		AssetManager assets = context.getAssets();
		try {
			String[] children = assets.list(asset);
			// A file, or a name that lists nothing, has no children and is copied as a file below.
			if (children != null && children.length > 0) {
				boolean copied = true;
				// baseFolder is prefixed as it is, so "cache/" with "www" gives "cache/www".
				storage.createDirectory(baseFolder + asset);
				for (String child : children) {
					// Copying goes on after a failed child, and copied reports whether every child
					// succeeded.
					copied &= copyAssetTo(context, asset + "/" + child, storage, baseFolder);
				}
				return copied;
			}

			int slash = asset.lastIndexOf('/');
			String folder = slash == -1 ? baseFolder : baseFolder + asset.substring(0, slash);
			// A missing asset throws here and gives false.
			InputStream in = assets.open(asset);
			return storage.createFile(folder, asset.substring(slash + 1), Utils.wrapToByteArray(in));
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * True when the entry name holds a parent-directory segment.
	 */
	private static boolean leavesDirectory(String name) {
		// Splits on both kinds of slash, so "a\..\b" is caught as well as "a/../b".
		for (String part : name.split("[/\\\\]")) {
			if (part.equals("..")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The bytes of the current zip entry; the zip stream stays open for the next entry.
	 */
	private static byte[] readEntry(ZipInputStream zip) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		int read;
		// read returns -1 at the end of the current entry, not at the end of the whole stream.
		while ((read = zip.read(chunk)) != -1) {
			buffer.write(chunk, 0, read);
		}
		return buffer.toByteArray();
	}
}
