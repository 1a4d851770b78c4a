package com.zentetix.framework.core;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The parts of a container configuration to build: the configuration it comes from, and the
 * components, junctions, styles and layout to put into the new one.
 */
public class BuildingConfiguration {

	private final JSONObject configuration;
	private final JSONArray components;
	private final JSONArray junctions;
	private final JSONArray styles;
	private final JSONObject layout;

	/**
	 * The objects are held as given, and the getters return these same instances, so a change made
	 * through one holder is seen by all.
	 */
	public BuildingConfiguration(JSONObject configuration, JSONArray components, JSONArray junctions, JSONArray styles, JSONObject layout) {
		this.configuration = configuration;
		this.components = components;
		this.junctions = junctions;
		this.styles = styles;
		this.layout = layout;
	}

	public JSONObject getConfiguration() {
		return configuration;
	}

	public JSONArray getComponents() {
		return components;
	}

	public JSONArray getJunctions() {
		return junctions;
	}

	public JSONArray getStyles() {
		return styles;
	}

	public JSONObject getLayout() {
		return layout;
	}
}
