package com.zentetix.framework.core.policies;

import android.content.Context;
import android.net.Uri;

import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * Keeps the last answer of each request in a file under the app's files folder ("policies/" +
 * path), for the data source to read when the network fails. An answer is filed under the url
 * without its query, plus only the query items listed in allowed_query_items, plus the language
 * when languages are listed (the device language if listed, else the first one). So a search
 * ("q", when not an allowed item) reads the full list, which is then filtered on
 * filters_on_fields.
 */
public class HttpReadOnlyPolicy extends BasePolicy {

	private final JSONArray allowedQueryItems;
	private final JSONArray languages;
	private final File directory;

	public HttpReadOnlyPolicy(Context context, JSONArray allowed_query_items, JSONArray languages, String path, boolean apply_filtering, JSONArray filters_on_fields) {
		super(context, apply_filtering, filters_on_fields);
		this.allowedQueryItems = allowed_query_items;
		this.languages = languages;
		// A null path files answers directly under "policies".
		this.directory = new File(new File(context.getFilesDir(), "policies"), path != null ? path : "");
	}

	@Override
	public void write(byte[] data, String url) {
		try {
			// writeByteArrayToFile creates missing folders and replaces an older answer. A failed
			// write is only logged.
			FileUtils.writeByteArrayToFile(getFile(url), data);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void read(String url, BasePolicyCallbacks.Reader reader) {
		byte[] data = null;
		File file = getFile(url);
		// A missing file or a read error both hand null to the reader.
		if (file.isFile()) {
			try {
				data = FileUtils.readFileToByteArray(file);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Logger.onChannel(Channel.DEBUG, "# HttpReadOnlyPolicy read " + (data != null ? data.length : 0) + " bytes for " + url);
		// The reader is called synchronously, on the caller's thread.
		reader.onDataReaded(data);
	}

	private File getFile(String url) {
		// SHA-1 of the key gives a 40-character hex name, valid as a file name for any url.
		return new File(directory, sha1(getKey(url)));
	}

	private String getKey(String url) {
		Uri uri = Uri.parse(url);
		StringBuilder key = new StringBuilder();
		key.append(uri.getScheme()).append("://").append(uri.getHost()).append(uri.getPath());

		ArrayList<String> items = new ArrayList<String>();
		for (int i = 0; allowedQueryItems != null && i < allowedQueryItems.length(); i++) {
			String name = allowedQueryItems.optString(i);
			String value = uri.getQueryParameter(name);
			if (value != null) {
				items.add(name + "=" + value);
			}
		}
		// Sorting makes the key independent of the order of allowed items.
		Collections.sort(items);
		for (String item : items) {
			key.append('&').append(item);
		}

		if (languages != null && languages.length() > 0) {
			String language = Locale.getDefault().getLanguage();
			String chosen = languages.optString(0);
			// The match ignores case, and a later match replaces an earlier one. With no match,
			// the first language is kept.
			for (int i = 0; i < languages.length(); i++) {
				if (languages.optString(i).equalsIgnoreCase(language)) {
					chosen = languages.optString(i);
				}
			}
			key.append("&lang=").append(chosen);
		}
		return key.toString();
	}

	private static String sha1(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			StringBuilder hex = new StringBuilder();
			for (byte b : digest.digest(text.getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			// Fallback names differ from SHA-1 names, so answers filed one way are not found the
			// other way.
			return String.valueOf(text.hashCode());
		}
	}
}
