/*
 * Picks the form renderer for a provider name. A case-insensitive match on MIAAwardSummaryFormData
 * yields the award summary form. Any other name yields the default form, and so does null, whose
 * exception is caught and printed.
 */
package com.zentetix.framework.components.form.data;

import android.app.Activity;
import android.widget.LinearLayout;

import org.json.JSONObject;

public class FormManager {
  public static BaseFormData getFormView(String modelProviderClass,
      Activity activity, LinearLayout parentView, JSONObject dataModel) {
    try {
      if (modelProviderClass.equalsIgnoreCase("MIAAwardSummaryFormData")) {
        return new MIAAwardSummaryFormData(activity, parentView, dataModel);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return new MIADefaultFormData(activity, parentView, dataModel);
  }
}
