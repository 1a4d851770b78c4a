package com.zentetix.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.google.android.gcm.GCMRegistrar;
import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.R;
import com.zentetix.framework.core.IAsyncTask;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;
import com.zentetix.framework.objectstore.ObjectStore;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * General helpers shared by the screens and components: intent extras, display metrics, strings,
 * streams, icons and styles, push registration and analytics.
 */
public class Utils {

	/**
	 * Push registration end points: the device token is posted here with the user id.
	 */
	private static final String PUSH_REGISTER_URL = IAsyncTask.BASEURL + "registerdevice.php";
	/**
	 * Unlike registration, the unregister post carries no user id.
	 */
	private static final String PUSH_UNREGISTER_URL = IAsyncTask.BASEURL + "unregisterdevice.php";

	/**
	 * ObjectStore keys that hold data meant for the next screen only.
	 */
	private static final String[] STORED_DATA_KEYS = { "storedNavigationClassForPostLogin", "storedNavigationBundleForPostLogin", "ds_data", "dismissSegueData" };

	/**
	 * Set once the agent has been built, so later activities only start a session.
	 */
	private static boolean flurryInitialized = false;

	// ---------------------------------------------------------------------------------------------
	// Intent extras
	// ---------------------------------------------------------------------------------------------

	/**
	 * Puts value into the intent extras under key. Strings, booleans and numbers keep their type;
	 * JSON objects and arrays, maps and collections travel as JSON text; other serializable values
	 * as they are, anything else as its toString.
	 */
	public static void copyBundleValue(String key, Object value, Intent intent) {
		// Null and JSON null both become a null String extra: hasBundleValue is then true and
		// getBundleValue returns null.
		if (value == null || value == JSONObject.NULL) {
			intent.putExtra(key, (String) null);
		} else if (value instanceof String) {
			intent.putExtra(key, (String) value);
		} else if (value instanceof Boolean) {
			intent.putExtra(key, ((Boolean) value).booleanValue());
		} else if (value instanceof Integer) {
			// The primitive type is kept, so readers must use the matching getter: an int read
			// with getLongExtra gives the default.
			intent.putExtra(key, ((Integer) value).intValue());
		} else if (value instanceof Long) {
			intent.putExtra(key, ((Long) value).longValue());
		} else if (value instanceof Double) {
			intent.putExtra(key, ((Double) value).doubleValue());
		} else if (value instanceof Float) {
			intent.putExtra(key, ((Float) value).floatValue());
		} else if (value instanceof JSONObject || value instanceof JSONArray) {
			// Sent as JSON text; the reading side parses it back with new JSONObject or new
			// JSONArray.
			intent.putExtra(key, value.toString());
		} else if (value instanceof Map) {
			// Strings, numbers, maps and collections such as HashMap and ArrayList are
			// Serializable. They are checked first, so they travel typed or as JSON text, not as
			// serialized objects.
			intent.putExtra(key, new JSONObject((Map) value).toString());
		} else if (value instanceof Collection) {
			intent.putExtra(key, new JSONArray((Collection) value).toString());
		} else if (value instanceof Serializable) {
			intent.putExtra(key, (Serializable) value);
		} else {
			// The type is lost here; the reading side gets a String.
			intent.putExtra(key, value.toString());
		}
	}

	/**
	 * Copies every entry of the map into the intent extras, see copyBundleValue.
	 */
	public static void copyBundleValues(Map<String, ?> values, Intent intent) {
		for (Map.Entry<String, ?> entry : values.entrySet()) {
			copyBundleValue(entry.getKey(), entry.getValue(), intent);
		}
	}

	/**
	 * The extra stored under key, or null when the intent has no such extra.
	 */
	public static Object getBundleValue(Intent intent, String key) {
		Bundle extras = intent.getExtras();
		// Bundle.get returns the stored object whatever its type.
		return extras != null ? extras.get(key) : null;
	}

	/**
	 * All the intent extras as a map; empty when the intent has none.
	 */
	public static HashMap<String, Object> getBundleValues(Intent intent) {
		HashMap<String, Object> values = new HashMap<String, Object>();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			for (String key : extras.keySet()) {
				// Keys holding null are kept, with a null value.
				values.put(key, extras.get(key));
			}
		}
		return values;
	}

	public static HashMap<String, Object> getBundleValues(Activity activity) {
		return getBundleValues(activity.getIntent());
	}

	/**
	 * True when the intent carries an extra under key, even a null one.
	 */
	public static boolean hasBundleValue(Intent intent, String key) {
		Bundle extras = intent.getExtras();
		return extras != null && extras.containsKey(key);
	}

	public static void removeBundleValue(Intent intent, String key) {
		intent.removeExtra(key);
	}

	/**
	 * Drops the data left in the ObjectStore for a following screen: the navigation saved for
	 * after the login and the list data handed to a detail screen.
	 */
	public static void removeStoredData(Context context) {
		// contains is checked first, so only keys that are present get removed.
		ObjectStore objectStore = new ObjectStore(context);
		for (String key : STORED_DATA_KEYS) {
			if (objectStore.contains(key)) {
				objectStore.remove(key);
			}
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Maps, cursors and parameters
	// ---------------------------------------------------------------------------------------------

	public static HashMap<String, Object> parseLinkedTreeMapToHashMap(LinkedTreeMap<String, Object> map) {
		return HashMapUtils.linkedTreeMapToHashMap(map);
	}

	/**
	 * Every row of the cursor as a JSON object keyed by column name, in cursor order.
	 */
	public static JSONArray JSONConverter(Cursor cursor) {
		JSONArray rows = new JSONArray();
		// An empty cursor gives an empty array.
		if (cursor.moveToFirst()) {
			do {
				JSONObject row = new JSONObject();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					try {
						// Every value is read as text, so 42 comes back as "42". SQL NULL becomes
						// JSON null, so the key stays in the row. A column whose read fails is
						// logged and left out.
						row.put(cursor.getColumnName(i), cursor.isNull(i) ? JSONObject.NULL : cursor.getString(i));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				rows.put(row);
			} while (cursor.moveToNext());
		}
		// The cursor is closed here, so callers must not use it afterwards.
		cursor.close();
		return rows;
	}

	/**
	 * Closes the cursor unless it is closed already.
	 */
	public static void manageCursor(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

	/**
	 * The query parameters of the url, values left encoded; empty when the url has no query.
	 */
	public static HashMap<String, String> deserializeUrl(String url) {
		HashMap<String, String> parameters = new HashMap<String, String>();
		// Everything after the first '?' is parsed. For example, "x?a=1&b&c=2" gives a to "1", b
		// to "" and c to "2"; a repeated key keeps its last value.
		int start = url.indexOf('?');
		if (start != -1) {
			for (String pair : url.substring(start + 1).split("&")) {
				if (pair.length() > 0) {
					int equal = pair.indexOf('=');
					if (equal == -1) {
						parameters.put(pair, "");
					} else {
						// The split is at the first '=', so "t=a=b" gives t to "a=b".
						parameters.put(pair.substring(0, equal), pair.substring(equal + 1));
					}
				}
			}
		}
		return parameters;
	}

	/**
	 * Position of the controller whose android_controller is sectionName (ignoring case), or -1.
	 */
	public static int getControllerIndexInArray(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> controllers, String sectionName) {
		if (controllers != null && sectionName != null) {
			for (int i = 0; i < controllers.size(); i++) {
				// Controllers without android_controller never match; the first match wins.
				if (sectionName.equalsIgnoreCase(controllers.get(i).get("android_controller"))) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * The style item of the cell template inside the component: the item whose id is
	 * "uid.template", or just "template", in any of the styles.
	 */
	public static JSONObject getStyle(String uid, String template, JSONArray styles) {
		for (int i = 0; i < styles.length(); i++) {
			// Styles and items are searched in order, and the first item with either id wins. For
			// uid "home" and template "cell", a "cell" item found earlier beats a later
			// "home.cell".
			JSONArray items = styles.optJSONObject(i).optJSONArray("items");
			if (items != null) {
				for (int j = 0; j < items.length(); j++) {
					String id = items.optJSONObject(j).optString("id");
					if (id.equalsIgnoreCase(uid + "." + template) || id.equalsIgnoreCase(template)) {
						return items.optJSONObject(j);
					}
				}
			}
		}
		return null;
	}

	// ---------------------------------------------------------------------------------------------
	// Strings and streams
	// ---------------------------------------------------------------------------------------------

	public static boolean isEmpty(String string) {
		return string == null || string.length() == 0;
	}

	public static boolean isNotEmpty(String string) {
		return !isEmpty(string);
	}

	/**
	 * The object's text, or an empty string for null.
	 */
	public static String parseObjectToString(Object object) {
		return object != null ? object.toString() : "";
	}

	/**
	 * Gives the url a scheme when it has none ("www.site.com" becomes "http://www.site.com");
	 * null or empty urls give null.
	 */
	public static String urlBuilder(String url) {
		// A url of only whitespace counts as empty.
		if (url == null || url.trim().length() == 0) {
			return null;
		}
		url = url.trim();
		return url.contains("://") ? url : "http://" + url;
	}

	/**
	 * Sum of the character codes of the string, e.g. "ab" gives 97 + 98 = 195.
	 */
	public static int getCharsSum(String string) {
		int sum = 0;
		for (int i = 0; i < string.length(); i++) {
			// Each char adds its UTF-16 code; the int sum wraps past Integer.MAX_VALUE on very
			// long strings.
			sum += string.charAt(i);
		}
		return sum;
	}

	/**
	 * A notification id for the action id: the number itself when it is numeric, else its hash.
	 */
	public static int transformStringId(String id) {
		try {
			// "42" gives 42 and "-7" gives -7. Other ids use their hash, which can equal the id of
			// a numeric one.
			return Integer.parseInt(id);
		} catch (NumberFormatException e) {
			return id.hashCode();
		}
	}

	/**
	 * Reads the whole stream as UTF-8 text and closes it.
	 */
	public static String inputStreamToString(InputStream inputStream) {
		// wrapToByteArray closes the stream; after a read error, only the bytes read so far are
		// decoded.
		byte[] bytes = wrapToByteArray(inputStream);
		try {
			// UnsupportedEncodingException is an IOException; UTF-8 is a standard charset.
			return new String(bytes, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Reads the whole stream into an array and closes it.
	 */
	public static byte[] wrapToByteArray(InputStream inputStream) {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		try {
			byte[] chunk = new byte[4096];
			int read;
			// read returns -1 at the end; only the count it returns is written, since a chunk may
			// be partly filled.
			while ((read = inputStream.read(chunk)) != -1) {
				buffer.write(chunk, 0, read);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return buffer.toByteArray();
	}

	// ---------------------------------------------------------------------------------------------
	// Icons
	// ---------------------------------------------------------------------------------------------

	/**
	 * A three digit hex glyph code ("e61") as an HTML character reference ("&#xe61;").
	 */
	public static String getIconChars(String code) {
		return "&#x" + code + ";";
	}

	/**
	 * A four digit hex glyph code ("f0a1") as an HTML character reference ("&#xf0a1;").
	 */
	public static String getIconCharacter(String code) {
		return "&#x" + code + ";";
	}

	/**
	 * A glyph code written with a two character prefix ("\\uf0a1" or "0xf0a1") as an HTML
	 * character reference ("&#xf0a1;").
	 */
	public static String getIconChar(String code) {
		// The first two characters are dropped whatever they are; a code shorter than two
		// characters throws.
		return "&#x" + code.substring(2) + ";";
	}

	// ---------------------------------------------------------------------------------------------
	// Display and drawables
	// ---------------------------------------------------------------------------------------------

	public static float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	public static int getDisplayWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getDisplayHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * Long side over short side of the display, e.g. 1920x1080 gives 1.78.
	 */
	public static double getDisplayRatio(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		double longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
		double shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
		// The sides are ordered first, so portrait and landscape give the same ratio.
		return longSide / shortSide;
	}

	/**
	 * Converts a size in dp to pixels for the display.
	 */
	public static int pxToDP(int dp, Context context) {
		// Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 +
		// 0.5, so 5.
		return (int) (dp * getDensity(context) + 0.5f);
	}

	/**
	 * Image width for a scale pattern "W:H": the display width.
	 */
	public static int getScaleWidth(Context context, String pattern) {
		return getDisplayWidth(context);
	}

	/**
	 * Image height for a scale pattern "W:H" (e.g. "16:9"): the display width times H / W; a
	 * missing or unreadable pattern gives a square image.
	 */
	public static int getScaleHeight(Context context, String pattern) {
		int width = getScaleWidth(context, pattern);
		String[] sides = pattern != null ? pattern.split(":") : new String[0];
		if (sides.length == 2) {
			try {
				float w = Float.parseFloat(sides[0].trim());
				float h = Float.parseFloat(sides[1].trim());
				// Zero or negative sides fall back to a square. "16:9" at a width of 1080 gives
				// 1080 * 9 / 16 = 607.5, rounded to 608.
				if (w > 0 && h > 0) {
					return Math.round(width * h / w);
				}
			} catch (NumberFormatException e) {
				// An unreadable side such as "a:9" is logged and gives a square; "4:3:1" has three
				// parts and also gives a square.
				e.printStackTrace();
			}
		}
		return width;
	}

	/**
	 * A rounded rectangle filled with a top to bottom gradient from startColor to endColor, with
	 * a stroke of strokeWidth pixels in strokeColor (dashed when strokeDash is above 0). Sizes are
	 * in pixels.
	 */
	public static Drawable getCustomDrawable(Context context, int startColor, int endColor, int strokeColor, float strokeWidth, float cornerRadius, float strokeDash) {
		GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { startColor, endColor });
		drawable.setShape(GradientDrawable.RECTANGLE);
		drawable.setCornerRadius(cornerRadius);
		// The width is truncated, so 1.7 gives 1. strokeDash is both the dash width and the gap,
		// and 0 gives a solid line.
		drawable.setStroke((int) strokeWidth, strokeColor, strokeDash, strokeDash);
		return drawable;
	}

	public static int generateViewId() {
		// View.generateViewId needs API 17; the ids it gives never clash with ids from the
		// resources.
		return View.generateViewId();
	}

	// ---------------------------------------------------------------------------------------------
	// Device and application
	// ---------------------------------------------------------------------------------------------

	public static int getAPILevel() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * The installed version code, or 0 when the package cannot be read.
	 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}

	public static boolean haveNetConnection(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No connectivity manager or no active network counts as offline.
		NetworkInfo networkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * From Android 6 external storage needs a runtime permission, so it is not used there.
	 */
	public static boolean isVersionUnsafeForExternalStorage() {
		// M is API 23.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

	/**
	 * Currency code of the user's locale (e.g. "EUR" for it_IT), or null when the locale has no
	 * country.
	 */
	public static String getCurrencyCode(Context context) {
		try {
			// Currency.getInstance throws for a locale with no country, such as one made from
			// default_locale.
			return Currency.getInstance(LocaleUtils.getInstance().getLocale(context)).getCurrencyCode();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Label of a loyalty code status: 1 is redeemable, anything else not redeemable.
	 */
	public static String getLoyaltyLabelByStatus(Context context, int status) {
		// 0 and every status other than 1 give the not redeemable label.
		return context.getString(status == 1 ? R.string.redeemable : R.string.not_redeemable);
	}

	/**
	 * Starts the Flurry session of the activity; the agent is set up with the flurry_key of the
	 * build the first time, and not at all when the build has no key.
	 */
	public static void registerFlurryAgent(Activity activity) {
		String key = activity.getString(R.string.flurry_key);
		// A build with an empty key never builds the agent and never starts a session.
		if (key.length() > 0) {
			if (!flurryInitialized) {
				// The agent is built with the application context, so it holds no reference to the
				// activity.
				new FlurryAgent.Builder().build(activity.getApplicationContext(), key);
				flurryInitialized = true;
			}
			FlurryAgent.onStartSession(activity);
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Push registration
	// ---------------------------------------------------------------------------------------------

	/**
	 * Posts the push registration id with the user id to the back end; once the back end accepts
	 * it (an answer with no "code" or code 200) the device counts as registered on the server.
	 * Runs the request on the calling thread.
	 */
	public static void register(Context context, String userid, String registrationId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", userid);
		params.put("dtoken", registrationId);
		params.put("platform", "android");
		params.put("app_package", context.getPackageName());

		// The request runs on this thread, so call this off the main thread.
		HashMap answer = ConnectionUtils.post(PUSH_REGISTER_URL, params);
		Logger.onChannel(Channel.DEBUG, "@ PUSH register on server : " + answer);
		// A null answer leaves the registered flag as it was.
		if (answer != null && (answer.get("code") == null || answer.get("code").toString().equalsIgnoreCase("200"))) {
			GCMRegistrar.setRegisteredOnServer(context, true);
		}
	}

	/**
	 * Tells the back end that the registration id is no longer valid; the device no longer counts
	 * as registered on the server. Runs the request on the calling thread.
	 */
	public static void unregister(Context context, String registrationId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("dtoken", registrationId);
		params.put("platform", "android");
		params.put("app_package", context.getPackageName());

		HashMap answer = ConnectionUtils.post(PUSH_UNREGISTER_URL, params);
		Logger.onChannel(Channel.DEBUG, "@ PUSH unregister on server : " + answer);
		// The flag is cleared whatever the answer, even when the post fails.
		GCMRegistrar.setRegisteredOnServer(context, false);
	}
}
