package com.zentetix.framework.core.policies;

import android.content.Context;

import org.json.JSONArray;

/**
 * A caching policy of a data source: keeps the answers of its requests by url, and gives them back
 * when the request cannot be made. With filtering active, a search answered from the cache is
 * filtered on the fields listed in getFiltersOnFields().
 */
public abstract class BasePolicy {

	protected Context context;
	protected boolean filteringActive;
	protected JSONArray filtersOnFields;

	/**
	 * The arrays are stored as given, not copied, so later changes to them show through the
	 * getters. filtersOnFields may be null.
	 */
	public BasePolicy(Context context, boolean filteringActive, JSONArray filtersOnFields) {
		this.context = context;
		this.filteringActive = filteringActive;
		this.filtersOnFields = filtersOnFields;
	}

	/**
	 * Keeps data as the answer for url.
	 */
	public abstract void write(byte[] data, String url);

	/**
	 * Hands the answer kept for url (or null) to reader.
	 */
	public abstract void read(String url, BasePolicyCallbacks.Reader reader);

	public boolean isFilteringActive() {
		return filteringActive;
	}

	public JSONArray getFiltersOnFields() {
		return filtersOnFields;
	}
}
