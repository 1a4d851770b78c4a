/*
 * Renders an award summary into the parent container as a header cell bound through
 * MIADataProvider, followed by labelled rows for status, dates, redeem place, redeem time and
 * other infos. updateView builds the form and header once and keeps them in fields, so later calls
 * rebind the header and rebuild only the rows. Header data merges the intent extras with award
 * fields from dataModel. Before binding, updateView writes the merged record and a binding
 * descriptor built in code back into dataModel. getDataNeeded supplies the rows, buildFormEntry
 * builds each one with labels localized through string resources, and buildSeparator divides them.
 */
package com.zentetix.framework.components.form.data;

import android.app.Activity;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.zentetix.framework.R;
import com.zentetix.framework.components.MIADataProvider;
import com.zentetix.framework.components.MIAStyler;
import com.zentetix.framework.core.ColorParser;
import com.zentetix.framework.core.FontManager;
import com.zentetix.framework.core.IPConstants;
import com.zentetix.framework.utils.JSONUtils;
import com.zentetix.framework.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MIAAwardSummaryFormData extends BaseFormData {
  /**
   * Root of the rendered page, created on the first updateView call and reused afterwards; its
   * child 0 is topCell.
   */
  private LinearLayout form = null;
  /**
   * Header cell inflated from headertmpl1 on the first call and bound again on every call.
   */
  private FrameLayout topCell = null;

  /**
   * Mutable key/value row entry; updateView replaces the status value with a resource name before
   * the row is built.
   */
  class Pair {
    private String key;
    private Object value;

    public Pair(String key, Object value) {
      this.key = key;
      this.value = value;
    }

    public void setKey(String key) {
      this.key = key;
    }

    public void setValue(Object value) {
      this.value = value;
    }

    public String getKey() {
      return key;
    }

    public Object getValue() {
      return value;
    }
  }

  public MIAAwardSummaryFormData(Activity activity, LinearLayout parentView,
      JSONObject dataModel) {
    super(activity, parentView, dataModel);
  }

  @Override
  public void updateView() {
    if (parentView != null)
      parentView.removeAllViews();
    // Created only once, so the same form instance is detached from and re-added to parentView on
    // each call.
    if (form == null) {
      form = new LinearLayout(activity);
      form.setOrientation(LinearLayout.VERTICAL);
      form.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
          LayoutParams.WRAP_CONTENT));
      form.setGravity(Gravity.LEFT | Gravity.TOP);
      form.setBackgroundColor(0xffffffff);
    }
    if (topCell == null) {
      // Passing parentView with attachToRoot false supplies layout params without attaching; the
      // cell is attached to form instead.
      topCell = (FrameLayout) LayoutInflater.from(activity).inflate(
          R.layout.headertmpl1, parentView, false);
      topCell.setPadding(0, 0, 0, 0);
      // Padding moves from the cell onto its bg_view child, default_margin on all four sides.
      topCell.findViewById(R.id.bg_view).setPadding(
          activity.getResources().getDimensionPixelOffset(
              R.dimen.default_margin),
          activity.getResources().getDimensionPixelOffset(
              R.dimen.default_margin),
          activity.getResources().getDimensionPixelOffset(
              R.dimen.default_margin),
          activity.getResources().getDimensionPixelOffset(
              R.dimen.default_margin));
      form.addView(topCell);
    }

    // Binding data
    try {
      // Starts from all intent extras, with the award fields from dataModel merged over them
      // below. A shared key such as award_name takes the dataModel value, even an empty one,
      // because optString yields an empty string for a missing field.
      JSONObject data = JSONUtils.HashMapToJSONObject(Utils
          .getBundleValues(activity.getIntent()));
      // Set proper field names
      JSONObject entries = new JSONObject();
      try {
        entries.put("uniqueid", dataModel.optString("uniqueid"));
        entries.put("award_name", dataModel.optString("award_name"));
        entries.put("award_image", dataModel.optString("award_image"));
        entries.put("award_points", dataModel.optString("award_points"));
        entries.put("award_id", dataModel.optString("award_id"));
        entries.put("bar_code_type", dataModel.optString("bar_code_type"));
        entries.put("status", dataModel.optString("status"));
        entries.put("creation_date", dataModel.optString("creation_date"));
        entries.put("redeem_place", dataModel.optString("redeem_place"));
        entries.put("redeem_time", dataModel.optString("redeem_time"));
        entries.put("other_infos", dataModel.optString("other_infos"));
        entries.put("date", dataModel.optString("date"));
        entries.put("expiration_date", dataModel.optString("expiration_date"));
      } catch (JSONException je) {
        je.printStackTrace();
      }

      // merge to data.
      Iterator<String> keys = entries.keys();
      while (keys.hasNext()) {
        String key = keys.next();
        Object value = entries.opt(key);
        data.put(key, value);
      }
      // binder_name ties this record to the binding named headertmpl1 that is created below.
      data.put("binder_name", "headertmpl1");
      // The data array is replaced by a one-element array on every call, so repeated updates do
      // not pile up records, and the header binds position 0.
      dataModel.put("data", new JSONArray());
      dataModel.optJSONArray("data").put(data);
    } catch (Exception e) {
      e.printStackTrace();
    }
    // binding cfg
    try {
      // Builds the binding config in code: one binding named headertmpl1 whose descriptor maps
      // award_image, award_points and award_name to imageView, label2 and label1, each with its
      // type and format.
      JSONArray binderModels = new JSONArray();
      JSONObject binderModel = new JSONObject();
      binderModel.put("name", "headertmpl1");
      binderModel.put("template", "headertmpl1");
      JSONArray descriptor = new JSONArray();

      JSONObject image = new JSONObject();
      image.put("field", "award_image");
      image.put("target", "imageView");
      image.put("type", "image_cdn");
      image.put("format", "");
      image.put("args", new JSONObject());
      descriptor.put(image);

      JSONObject points = new JSONObject();
      points.put("field", "award_points");
      points.put("target", "label2");
      points.put("type", "number");
      points.put("format", "loyalty_points_used_format");
      JSONObject pointsArgs = new JSONObject();
      pointsArgs.put("localize", 1);
      points.put("args", pointsArgs);
      descriptor.put(points);

      JSONObject title = new JSONObject();
      title.put("field", "award_name");
      title.put("target", "label1");
      title.put("type", "string");
      title.put("format", "");
      title.put("args", new JSONObject());
      descriptor.put(title);

      // The disclosure entry has no source field and carries only a default argument; the
      // disclosure view itself is set to GONE after binding.
      JSONObject disclosure = new JSONObject();
      disclosure.put("field", "");
      disclosure.put("target", "disclosure");
      disclosure.put("type", "string");
      disclosure.put("format", "");
      JSONObject disclosureArgs = new JSONObject();
      disclosureArgs.put("default", "\uf054");
      disclosure.put("args", disclosureArgs);
      descriptor.put(disclosure);

      binderModel.put("descriptor", descriptor);
      binderModels.put(binderModel);
      dataModel.put("bindings", binderModels);
    } catch (JSONException je) {
      je.printStackTrace();
    }

    // Only the model and its bindings are passed, and the remaining arguments are null and false;
    // topCell is bound as row 0, matching the single record placed in data above.
    MIADataProvider miaDataProvider = new MIADataProvider(activity, dataModel,
        dataModel.optJSONArray("bindings"), null, null, null, null, false);
    miaDataProvider.bindViewHolder(topCell, 0);

    // Header styling specific to the award summary page.
    topCell.setBackgroundColor(ColorParser.parseColor(
        IPConstants.getKeySafely("loyalty_award_summary_header_bg_color"),
        0xff333333));
    ((TextView) (topCell.findViewById(R.id.label1))).setTypeface(
        FontManager.getInstance(activity).getFont("Default"), Typeface.BOLD);
    ((TextView) (topCell.findViewById(R.id.label2))).setTypeface(
        FontManager.getInstance(activity).getFont("Default"), Typeface.ITALIC);
    ((TextView) (topCell.findViewById(R.id.label3))).setTypeface(
        FontManager.getInstance(activity).getFont("Default"), Typeface.ITALIC);
    ((TextView) (topCell.findViewById(R.id.label1))).setTextSize(
        TypedValue.COMPLEX_UNIT_SP, 18);
    ((TextView) (topCell.findViewById(R.id.label2))).setTextSize(
        TypedValue.COMPLEX_UNIT_SP, 18);
    ((TextView) (topCell.findViewById(R.id.label3))).setTextSize(
        TypedValue.COMPLEX_UNIT_SP, 18);
    ((TextView) (topCell.findViewById(R.id.label1))).setTextColor(0xffffffff);
    ((TextView) (topCell.findViewById(R.id.label2))).setTextColor(0xffffffff);
    ((TextView) (topCell.findViewById(R.id.label3))).setTextColor(0xffffffff);
    // Like the header fonts, sizes and colors above, this runs after bindViewHolder, so these are
    // the last values set on the header views.
    topCell.findViewById(R.id.disclosure).setVisibility(View.GONE);

    try {
      // addView throws if form already has a parent; removing it from parentView first lets the
      // cached form be attached again on each call.
      parentView.removeView(form);
    } catch (Exception e) {
      e.printStackTrace();
    }
    try {
      parentView.addView(form);
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Rebuilt from dataModel alone for the row list; unlike the header record it leaves out the
    // intent extras.
    JSONObject entries = new JSONObject();
    try {
      entries.put("uniqueid", dataModel.optString("uniqueid"));
      entries.put("award_name", dataModel.optString("award_name"));
      entries.put("award_image", dataModel.optString("award_image"));
      entries.put("award_points", dataModel.optString("award_points"));
      entries.put("award_id", dataModel.optString("award_id"));
      entries.put("bar_code_type", dataModel.optString("bar_code_type"));
      entries.put("status", dataModel.optString("status"));
      entries.put("creation_date", dataModel.optString("creation_date"));
      entries.put("redeem_place", dataModel.optString("redeem_place"));
      entries.put("redeem_time", dataModel.optString("redeem_time"));
      entries.put("other_infos", dataModel.optString("other_infos"));
      entries.put("date", dataModel.optString("date"));
      entries.put("expiration_date", dataModel.optString("expiration_date"));
    } catch (JSONException je) {
      je.printStackTrace();
    }

    // Every key was put with a string from optString, so has() is true for all six row keys; six
    // rows are built in a fixed order with five separators between them.
    ArrayList<Pair> loyalty_data = getDataNeeded(entries);

    // Keep only the header cell at index 0; rows from an earlier call are dropped.
    form.removeViews(1, form.getChildCount() - 1);

    for (int i = 0; i < loyalty_data.size(); ++i) {
      Pair entry = loyalty_data.get(i);
      boolean oneLine = false;
      JSONObject keyStyle = new JSONObject();
      JSONObject valueStyle = new JSONObject();
      // Status, creation_date and expiration_date render key and value on one line; the other rows
      // stack the value below the key.
      if (entry.getKey().equalsIgnoreCase("status")) {
        oneLine = true;
        float status = 0;
        try {
          // Example: "1" parses to 1.0 and becomes redeemable, while "" throws, leaves status at 0
          // and becomes not_redeemable.
          status = Float.parseFloat(entry.getValue() != null ? entry
              .getValue().toString() : "0");
        } catch (NumberFormatException nfe) {
          // Missing or malformed status is treated as not redeemable
          nfe.printStackTrace();
        }
        // The value becomes a resource name, which transformValueToLabelString then resolves to
        // localized text.
        entry.setValue(status == 1 ? "redeemable" : "not_redeemable");

        try {
          // These color strings reach MIAStyler through valueStyle and override the default value
          // color set in buildFormEntry.
          valueStyle.put("color", status == 1 ? "4fcf44" : "9a9a9a");
        } catch (JSONException je) {
          je.printStackTrace();
        }
      } else if (entry.getKey().equalsIgnoreCase("creation_date")) {
        oneLine = true;
      } else if (entry.getKey().equalsIgnoreCase("expiration_date")) {
        oneLine = true;
      }
      // Rows are appended below the header cell of the cached form.
      form.addView(buildFormEntry(transformKeyToLabelString(entry.getKey()),
          transformValueToLabelString(entry.getValue() != null ? entry
              .getValue().toString() : ""), keyStyle, valueStyle, oneLine));
      // A separator goes only between rows, never after the last one.
      if (i < loyalty_data.size() - 1) {
        form.addView(buildSeparator());
      }
    }
  }

  /**
   * Builds one row as a key label and a value label in a LinearLayout, horizontal when oneLine and
   * vertical otherwise. Defaults are set first: default_margin padding, the Default font, 18sp, a
   * grey key and a dark value. keyStyle and valueStyle, applied through MIAStyler, then override
   * them, and the text is set last.
   */
  private View buildFormEntry(String key, String value, JSONObject keyStyle,
      JSONObject valueStyle, boolean oneLine) {
    LinearLayout view = new LinearLayout(activity);
    view.setOrientation(oneLine ? LinearLayout.HORIZONTAL
        : LinearLayout.VERTICAL);
    LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(
        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    view.setGravity(Gravity.LEFT | Gravity.TOP);
    view.setLayoutParams(viewParams);

    TextView keyText = new TextView(activity);
    LinearLayout.LayoutParams keyTextParams = new LinearLayout.LayoutParams(
        oneLine ? LayoutParams.WRAP_CONTENT : LayoutParams.MATCH_PARENT,
        LayoutParams.WRAP_CONTENT);
    keyText.setLayoutParams(keyTextParams);
    keyText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
    keyText.setSingleLine(true);
    keyText.setMaxLines(1);
    keyText.setPadding(activity.getResources().getDimensionPixelOffset(
        R.dimen.default_margin), activity.getResources()
        .getDimensionPixelOffset(R.dimen.default_margin), activity
        .getResources().getDimensionPixelOffset(R.dimen.default_margin),
        activity.getResources().getDimensionPixelOffset(R.dimen.default_margin));
    keyText.setTypeface(
        FontManager.getInstance(activity).getFont("Default"), Typeface.NORMAL);
    keyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
    keyText.setTextColor(0xff9a9a9a);

    if (keyStyle != null) {
      MIAStyler.bindStyle(activity, keyText, keyStyle);
    }
    keyText.setText(key);

    TextView valueText = new TextView(activity);
    // On one line the value gets width 0 with weight 1, so it fills the space the wrapped key
    // leaves and its text aligns right; stacked, it spans the full width and may wrap to five
    // lines.
    LinearLayout.LayoutParams valueTextParams = new LinearLayout.LayoutParams(
        oneLine ? 0 : LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    valueTextParams.weight = 1.0f;
    valueText.setLayoutParams(valueTextParams);
    valueText.setGravity(oneLine ? Gravity.CENTER_VERTICAL | Gravity.RIGHT
        : Gravity.CENTER_VERTICAL | Gravity.LEFT);
    valueText.setSingleLine(oneLine);
    valueText.setMaxLines(oneLine ? 1 : 5);
    valueText.setPadding(activity.getResources().getDimensionPixelOffset(
        R.dimen.default_margin), activity.getResources()
        .getDimensionPixelOffset(R.dimen.default_margin), activity
        .getResources().getDimensionPixelOffset(R.dimen.default_margin),
        activity.getResources().getDimensionPixelOffset(R.dimen.default_margin));
    valueText.setTypeface(FontManager.getInstance(activity).getFont("Default"),
        Typeface.NORMAL);
    valueText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
    valueText.setTextColor(0xff333333);

    if (valueStyle != null) {
      MIAStyler.bindStyle(activity, valueText, valueStyle);
    }

    valueText.setText(value);

    view.addView(keyText);
    view.addView(valueText);

    return view;
  }

  /**
   * Thin grey divider inset by default_margin on both sides.
   */
  private View buildSeparator() {
    LinearLayout view = new LinearLayout(activity);
    view.setOrientation(LinearLayout.HORIZONTAL);
    LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(
        LayoutParams.MATCH_PARENT,
        (int) activity.getResources().getDisplayMetrics().density);
    viewParams.leftMargin = activity.getResources().getDimensionPixelOffset(
        R.dimen.default_margin);
    viewParams.rightMargin = activity.getResources().getDimensionPixelOffset(
        R.dimen.default_margin);
    view.setLayoutParams(viewParams);
    view.setBackgroundColor(0xff9a9a9a);
    return view;
  }

  /**
   * Picks the row keys in a fixed display order and skips any key absent from data. Award name,
   * image, points, ids, bar code type and date never become rows, and null data yields an empty
   * list.
   */
  private ArrayList<Pair> getDataNeeded(JSONObject data) {
    ArrayList<Pair> ret = new ArrayList<Pair>();
    if (data != null) {
      if (data.has("status"))
        ret.add(new Pair("status", data.optString("status")));
      if (data.has("creation_date"))
        ret.add(new Pair("creation_date", data.optString("creation_date")));
      if (data.has("expiration_date"))
        ret.add(new Pair("expiration_date", data.optString("expiration_date")));
      if (data.has("redeem_place"))
        ret.add(new Pair("redeem_place", data.optString("redeem_place")));
      if (data.has("redeem_time"))
        ret.add(new Pair("redeem_time", data.optString("redeem_time")));
      if (data.has("other_infos"))
        ret.add(new Pair("other_infos", data.optString("other_infos")));
    }

    return ret;
  }

  /**
   * The key is lowercased only for the lookup, so creation_date resolves the string resource
   * creation_date in the app package. When no such resource exists, getIdentifier returns 0 and
   * getString throws, so the original key comes back unlowercased.
   */
  private String transformKeyToLabelString(String key) {
    // Assumes the key is defined in string resources; otherwise the key is kept.
    try {
      key = activity.getResources().getString(
          activity
              .getApplicationContext()
              .getResources()
              .getIdentifier(key.toLowerCase(), "string",
                  activity.getPackageName()));
    } catch (Exception e) {
      e.printStackTrace();
    }
    return key;
  }

  /**
   * Uses the same resource lookup as for keys, so redeemable or not_redeemable from the status row
   * become localized text, while values with no matching resource, such as dates, are returned
   * unchanged.
   */
  private String transformValueToLabelString(String value) {
    try {
      value = activity.getResources().getString(
          activity
              .getApplicationContext()
              .getResources()
              .getIdentifier(value.toLowerCase(), "string",
                  activity.getPackageName()));
    } catch (Exception e) {
      e.printStackTrace();
    }
    return value;
  }
}
