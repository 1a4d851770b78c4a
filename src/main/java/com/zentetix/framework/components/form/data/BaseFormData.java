/*
 * Base type for form renderers: it holds the activity, the container to draw into and the JSON
 * model, and each subclass fills that container in updateView.
 */
package com.zentetix.framework.components.form.data;

import android.app.Activity;
import android.widget.LinearLayout;

import org.json.JSONObject;

abstract public class BaseFormData {
  protected Activity activity;
  protected LinearLayout parentView;
  protected JSONObject dataModel;

  public BaseFormData(Activity activity, LinearLayout parentView,
      JSONObject dataModel) {
    this.activity = activity;
    this.parentView = parentView;
    this.dataModel = dataModel;
  }

  abstract public void updateView();
}
