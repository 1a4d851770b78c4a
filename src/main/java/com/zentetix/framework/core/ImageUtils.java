package com.zentetix.framework.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Base64;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.FileUtils;

/**
 * Where image bytes come from: the app's image folder, inline base64 data of a setting, the
 * database, or the network.
 */
public class ImageUtils {

	/**
	 * Reads an image held on the device: the file the uri names (an absolute path, or its last
	 * segment inside the image folder of {@link PathManager}), else the uri read as base64 image
	 * data (optionally a "data:image/...;base64," uri).
	 * @return the encoded image bytes, or null when the image is not on the device
	 */
	public static byte[] getImageFromLocal(Context context, String uri) {
		File file = new File(uri);
		// A relative path, or an absolute one with no file, is looked for in the image folder. A
		// URL ending in /a/logo.png looks for logo.png.
		if (!file.isAbsolute() || !file.isFile()) {
			String name = Uri.parse(uri).getLastPathSegment();
			// Without a last path segment, the whole string is tried as the file name.
			file = new File(PathManager.getInstance(context).getImgDir(), name != null ? name : uri);
		}
		if (file.isFile()) {
			try {
				// A read error falls through to the base64 attempt below.
				return FileUtils.readFileToByteArray(file);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// For "data:image/png;base64,<data>" only the part after the first comma is decoded.
		String data = uri.startsWith("data:") ? uri.substring(uri.indexOf(',') + 1) : uri;
		// Android's decoder skips characters outside the alphabet, so a URL would decode to garbage
		if (!data.matches("[A-Za-z0-9+/=\\s]+")) {
			return null;
		}
		try {
			byte[] bytes = Base64.decode(data, Base64.DEFAULT);
			// Data that decodes to nothing counts as not on the device.
			return bytes.length > 0 ? bytes : null;
		} catch (IllegalArgumentException e) {
			// not base64: the image is not on the device
			return null;
		}
	}

	/**
	 * @return the image bytes the database keeps for the url, or null
	 */
	public static byte[] getImageFromDB(SQLiteHelper helper, String uri) {
		return helper.getImage(uri);
	}

	/**
	 * Downloads and decodes an image.
	 * @return the bitmap, or null when the answer is not a decodable image
	 */
	public static Bitmap downloadBitmap(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Redirects between http and https are still not followed; their 3xx code gives null.
			connection.setInstanceFollowRedirects(true);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = connection.getInputStream();
			try {
				// decodeStream returns null for data it cannot decode.
				return BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * @return the launcher icon of the application
	 */
	public static Drawable getAppIcon(Context context) {
		return context.getPackageManager().getApplicationIcon(context.getApplicationInfo());
	}
}
