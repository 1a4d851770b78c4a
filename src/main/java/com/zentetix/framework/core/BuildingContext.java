package com.zentetix.framework.core;

import org.json.JSONObject;

/**
 * The data a container is built with, passed on as its intent extras.
 */
public class BuildingContext {

	private final JSONObject data;

	public BuildingContext(JSONObject data) {
		this.data = data;
	}

	/**
	 * Returns the held object itself, not a copy.
	 */
	public JSONObject getData() {
		return data;
	}
}
