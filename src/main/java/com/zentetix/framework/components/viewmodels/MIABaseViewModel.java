/*
 * Contract for view models that first prepare a view from JSON options, data, styles and bindings,
 * then fill that view with data.
 */
package com.zentetix.framework.components.viewmodels;

import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * MIABaseViewModel
 */
public abstract class MIABaseViewModel {

    public abstract View createView(View givenView, JSONObject options, JSONObject data, JSONArray styles, JSONArray bindings);
    public abstract void bindView(View view, JSONObject options, JSONObject data, JSONArray styles, JSONArray bindings);
}
