package com.zentetix.framework.core;

import android.content.Context;
import android.util.DisplayMetrics;

import com.zentetix.framework.R;
import com.zentetix.framework.cache.MIAOfflineCacheService;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;
import com.zentetix.framework.services.MIAServiceLocator;
import com.zentetix.framework.utils.Utils;

import org.json.JSONObject;

import java.util.Map;

/**
 * Loads the app settings: asks the back end for them (UrlsFactory.getSettingsUpdateUrl), stores
 * the answer (see IV2JSONKeys) in the database, and reads the stored settings into memory
 * (SettingsManager.load), so the last stored settings are used when the back end cannot be
 * reached. Then it downloads the images named by "image" settings for offline use and warms the
 * offline cache channels named by "offline_cache" settings.
 * The OnSettingsListener hears, from the working thread, onSettingsLoadingComplete (or onError
 * when no settings are stored at all) and then onResourcesDescriptorLoaded; the callbacks hear
 * onSettingsTaskLoaded at the end, on the main thread when run() was called there.
 */
public class SettingsTaskLoader extends BaseAsyncTask<Void, Void, Boolean> implements IAppSettingsLoader {

	/**
	 * Called from the working thread, so implementations must not touch views directly.
	 */
	public interface OnSettingsListener {

		void onSettingsLoadingComplete();

		void onResourcesDescriptorLoaded();

		void onError();
	}

	private static final String SETTINGS_TIMESTAMP = "settings_timestamp";
	private static final String OFFLINE_CACHE = "offline_cache";

	private final Context context;
	private final OnSettingsListener onSettingsListener;
	private final SettingsTaskLoaderCallbacks callbacks;

	public SettingsTaskLoader(Context context, OnBaseAsyncTaskListener onBaseAsyncTaskListener,
			OnSettingsListener onSettingsListener, SettingsTaskLoaderCallbacks callbacks) {
		super(onBaseAsyncTaskListener);
		this.context = context;
		this.onSettingsListener = onSettingsListener;
		this.callbacks = callbacks;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		SQLiteHelper helper = AppSettingsLoader.getAppLife(context);
		SettingsManager.createInstance(context);
		AppPreference preference = AppPreference.getInstance(context);
		int versionCode = Utils.getVersionCode(context);

		// The time of the stored settings; 0 asks for all of them.
		long timestamp = 0;
		// Without stored settings the timestamp stays 0, so the full set is asked for even if an
		// old timestamp is remembered.
		if (!helper.getSettings().isEmpty()) {
			try {
				// A missing or unreadable timestamp also falls back to 0.
				timestamp = Long.parseLong(preference.getString(SETTINGS_TIMESTAMP));
			} catch (NumberFormatException e) {
				timestamp = 0;
			}
		}
		String url = UrlsFactory.getSettingsUpdateUrl(context.getString(R.string.user_id), timestamp, getDensity(), String.valueOf(versionCode));
		Logger.onChannel(Channel.DEBUG, "# SETTINGS URL : " + url);

		JSONObject answer = download(url);
		// Only an answer holding the settings array is stored. On failure the settings already
		// stored stay in place.
		if (answer != null && answer.optJSONArray(IV2JSONKeys.V2_SETTINGS) != null) {
			helper.storeSettings(answer);
			// Kept in seconds, not milliseconds. For example, 12345678 ms is stored as 12345.
			preference.putString(SETTINGS_TIMESTAMP, String.valueOf(System.currentTimeMillis() / 1000));
			// The database now matches this app version, so DbManager keeps it.
			preference.putInt("dbversion", versionCode);
		}

		// Runs even when the download failed, so the last stored settings are still used.
		SettingsManager.getInstance().load();

		// Nothing stored and nothing downloaded, so images and offline caches are skipped.
		if (IPConstants.app_settings == null) {
			if (onSettingsListener != null) {
				onSettingsListener.onError();
			}
			return false;
		}
		if (onSettingsListener != null) {
			onSettingsListener.onSettingsLoadingComplete();
		}

		// These downloads come after onSettingsLoadingComplete, so the listener hears of the
		// settings before they start.
		storeImages(helper);
		warmUpOfflineCaches(helper);
		if (onSettingsListener != null) {
			onSettingsListener.onResourcesDescriptorLoaded();
		}
		return true;
	}

	@Override
	protected void onPostExecute(Boolean loaded) {
		// The callbacks run whether loaded is true or false.
		super.onPostExecute(loaded);
		if (callbacks != null) {
			callbacks.onSettingsTaskLoaded();
		}
	}

	/**
	 * The settings answer, or null when the request or the JSON fails.
	 */
	private JSONObject download(String url) {
		HTTPConnection connection = new HTTPConnection();
		try {
			ResponseObject response = connection.doGet(url);
			// Anything other than HTTP 200 with a body counts as a failure.
			if (response.getInputStream() == null || response.getHttpCode().getCodeValue() != HttpCode.Code.HTTP_OK) {
				Logger.onChannel(Channel.DEBUG, "# SETTINGS NOT LOADED : " + response.getHttpCode());
				return null;
			}
			return new JSONObject(Utils.inputStreamToString(response.getInputStream()));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Closed on every path, including after an exception.
			connection.closeGetConnection();
		}
	}

	/**
	 * Downloads each image setting given as an http(s) URL that the database does not hold yet.
	 */
	private void storeImages(SQLiteHelper helper) {
		for (String imageUrl : helper.getSettingValuesByType(IMAGE)) {
			// Skips values that are not URLs and images the database already holds, so each image
			// is fetched only once.
			if (!imageUrl.startsWith("http") || helper.getImage(imageUrl) != null) {
				continue;
			}
			HTTPConnection connection = new HTTPConnection();
			try {
				ResponseObject response = connection.doGet(imageUrl);
				if (response.getInputStream() != null && response.getHttpCode().getCodeValue() == HttpCode.Code.HTTP_OK) {
					helper.putImage(imageUrl, Utils.wrapToByteArray(response.getInputStream()));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				connection.closeGetConnection();
			}
		}
	}

	/**
	 * Warms the offline cache channels that the "offline_cache" settings name: the key is the
	 * channel, the value the URL of the zip of its contents.
	 */
	private void warmUpOfflineCaches(SQLiteHelper helper) {
		MIAOfflineCacheService service = MIAServiceLocator.getInstance(context).getMIAOfflineCacheService();
		for (Map.Entry<String, String> cache : helper.getSettingsByType(OFFLINE_CACHE).entrySet()) {
			service.warmUp(cache.getKey(), new SettingsModel.OfflineCache(cache.getValue()));
		}
	}

	/**
	 * The density name the settings use for per-density images: ldpi, mdpi, hdpi, xdpi or xxdpi.
	 */
	private String getDensity() {
		int dpi = context.getResources().getDisplayMetrics().densityDpi;
		String suffix;
		// Each bound is inclusive, so 160 dpi gives the medium name and 161 dpi the high one.
		if (dpi <= DisplayMetrics.DENSITY_LOW) {
			suffix = LDPI;
		} else if (dpi <= DisplayMetrics.DENSITY_MEDIUM) {
			suffix = MDPI;
		} else if (dpi <= DisplayMetrics.DENSITY_HIGH) {
			suffix = HDPI;
		} else if (dpi <= DisplayMetrics.DENSITY_XHIGH) {
			suffix = XDPI;
		} else {
			suffix = XXDPI;
		}
		// Drops the constant's first character, so the name is sent without it.
		return suffix.substring(1);
	}

}
