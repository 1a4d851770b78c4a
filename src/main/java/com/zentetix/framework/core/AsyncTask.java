package com.zentetix.framework.core;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;

import com.zentetix.framework.R;
import com.zentetix.framework.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the tasks that load a legacy REST list or detail for a screen: run(url) executes
 * doInBackground with the url built by setupRequest. It can show a progress dialog while it works,
 * and gives the subclass the helpers to query and parse the REST services.
 */
public abstract class AsyncTask extends BaseAsyncTask<String, Void, Void> implements IAsyncTask {

	protected Activity callerActivity;
	protected boolean showProgressBar;
	/**
	 * Whether the device had a connection when the task was made.
	 */
	protected boolean haveNet;
	private ProgressDialog progressDialog;

	public AsyncTask(Activity activity, boolean showProgressBar) {
		super();
		this.callerActivity = activity;
		this.showProgressBar = showProgressBar;
		// Checked once here. A connection that comes or goes later is not seen.
		this.haveNet = Utils.haveNetConnection(callerActivity);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// No dialog on a finishing activity, because a window can no longer be shown there.
		if (showProgressBar && !callerActivity.isFinishing()) {
			progressDialog = ProgressDialog.show(callerActivity, null, callerActivity.getString(R.string.loading), true);
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// Dismissed only while it shows, since the offline path may already have closed it.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * GETs url and returns the body. When no body comes back with HTTP 200, the progress dialog is
	 * dismissed, the offline view is shown and null is returned.
	 */
	@Override
	public String queryRESTurl(final Activity act, final String url, final View view, final ProgressDialog pd) {
		HTTPConnection connection = new HTTPConnection();
		ResponseObject response = connection.doGet(url);
		connection.closeGetConnection();
		// Any other code, or no body, is handled as offline.
		if (response.getInputStream() != null && response.getHttpCode().getCodeValue() == HttpCode.Code.HTTP_OK) {
			return Utils.inputStreamToString(response.getInputStream());
		}
		// Views may be changed only on the UI thread, and this method may run on the worker
		// thread.
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				if (view != null) {
					view.setVisibility(View.VISIBLE);
				}
			}
		});
		return null;
	}

	/**
	 * URL of a v2 REST service for this app, e.g. getBaseUrl("getvideos") gives
	 * BASEURL + "getvideos.php?userid=&lt;user_id&gt;"; callers append further "&amp;name=value" pairs.
	 */
	public String getBaseUrl(String api) {
		return BASEURL + api + ".php?" + APP_UNIQUEID + "=" + callerActivity.getString(R.string.user_id);
	}

	/**
	 * Currency code of the device locale, or "" when the locale names no country.
	 */
	public String getDefCurrency() {
		try {
			// Currency.getInstance throws for a locale without a country, e.g. plain "en".
			return Currency.getInstance(Locale.getDefault()).getCurrencyCode();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Parses a REST answer, either an array of items or an object with a "data" array. Each item
	 * becomes a map of its fields as strings (nested values as JSON text); the items of each
	 * item's "products" array are collected as the product list. Returns null for null or
	 * unparsable text.
	 */
	public MultiProductObject parseJSONWithMultiProducts(String jsonData) {
		if (jsonData == null) {
			return null;
		}
		try {
			String trimmed = jsonData.trim();
			// Text starting with "[" is the array itself. An object without "data" gives empty
			// lists, not null.
			JSONArray items = trimmed.startsWith("[") ? new JSONArray(trimmed) : new JSONObject(trimmed).optJSONArray("data");
			CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataArray = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
			ArrayList<HashMap<String, String>> productsArray = new ArrayList<HashMap<String, String>>();
			if (items != null) {
				for (int i = 0; i < items.length(); i++) {
					JSONObject item = items.optJSONObject(i);
					// Entries that are not objects, such as numbers, are skipped.
					if (item == null) {
						continue;
					}
					// ConcurrentHashMap takes no null values. toStringMap has already turned null
					// into "".
					dataArray.add(new ConcurrentHashMap<String, String>(toStringMap(item)));
					JSONArray products = item.optJSONArray("products");
					if (products != null) {
						for (int p = 0; p < products.length(); p++) {
							if (products.optJSONObject(p) != null) {
								// The products of all items go into one list, in item order.
								productsArray.add(toStringMap(products.optJSONObject(p)));
							}
						}
					}
				}
			}
			return new MultiProductObject(dataArray, productsArray);
		} catch (Exception e) {
			e.printStackTrace();
			// Text that is not valid JSON gives null rather than empty lists.
			return null;
		}
	}

	private static HashMap<String, String> toStringMap(JSONObject object) {
		HashMap<String, String> map = new HashMap<String, String>();
		for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
			String key = keys.next();
			Object value = object.opt(key);
			// E.g. {"a":null,"b":{"c":1}} gives a = "" and b = "{\"c\":1}".
			map.put(key, (value == null || value == JSONObject.NULL) ? "" : value.toString());
		}
		return map;
	}
}
