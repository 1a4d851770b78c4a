/*
 * Fallback form renderer for any provider name without a dedicated class; updateView only clears
 * the parent container and adds nothing.
 */
package com.zentetix.framework.components.form.data;

import android.app.Activity;
import android.widget.LinearLayout;

import org.json.JSONObject;

public class MIADefaultFormData extends BaseFormData {
  public MIADefaultFormData(Activity activity, LinearLayout parentView,
      JSONObject dataModel) {
    super(activity, parentView, dataModel);
  }

  @Override
  public void updateView() {
    if (parentView != null)
      parentView.removeAllViews();
  }
}
