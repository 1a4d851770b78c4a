/*
 * Builds LinearLayout.LayoutParams from a JSON component description, reading width, height,
 * margins and weight from args.layout_params and converting plain numbers from dp to pixels with
 * the display density. getLayoutParamsByJSONObject calls getLayoutParamsWeight, which reparses the
 * same height so both agree that a match_parent height means sizing by weight. A missing context
 * or component yields match_parent by wrap_content defaults. getChildComponentByName finds a named
 * entry in a component's components array.
 */
package com.zentetix.framework.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ComponentUtils {

    public static LinearLayout.LayoutParams getLayoutParamsByJSONObject(Context context, JSONObject component) {
        LinearLayout.LayoutParams returnLayoutParams = null;

        if (context != null && component != null) {
            String toPrint = "";
            String name = "";
            // These defaults hold only when layout_params is absent; once it exists, optString
            // turns a missing width or height into an empty string.
            String width = "match_parent";
            String height = "wrap_content";
            int hasMargins = 0;
            int marginLeft = 0;
            int marginRight = 0;
            int marginTop = 0;
            int marginBottom = 0;

            int width_layout = LinearLayout.LayoutParams.MATCH_PARENT;
            int height_layout = LinearLayout.LayoutParams.WRAP_CONTENT;

            if (component.has("name")) {
                name = component.optString("name");
            }

            toPrint = "# ComponentUtils :\t\tcomponent: " + name;

            if (component.has("args") && component.optJSONObject("args") != null && component.optJSONObject("args").has("layout_params") && component.optJSONObject("args").optJSONObject("layout_params") != null) {
                JSONObject layoutParams = component.optJSONObject("args").optJSONObject("layout_params");

                if (component.has("name") && component.optString("name") != null && component.optString("name").equalsIgnoreCase("mia.ui.label")  == true) {
                    try {
                        // Labels get wrap_content height, written into the caller's JSON before
                        // this method and getLayoutParamsWeight read it, so a label's match_parent
                        // height is not turned into weight.
                        component.optJSONObject("args").optJSONObject("layout_params").put("height", "wrap_content");
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                }

                width = layoutParams.optString("width");
                height = layoutParams.optString("height");

                // Any single margin key turns margins on; the others stay 0.
                if (layoutParams.has("margin_left")) {
                    hasMargins = 1;
                    marginLeft = layoutParams.optInt("margin_left");
                }

                if (layoutParams.has("margin_right")) {
                    hasMargins = 1;
                    marginRight = layoutParams.optInt("margin_right");
                }

                if (layoutParams.has("margin_top")) {
                    hasMargins = 1;
                    marginTop = layoutParams.optInt("margin_top");
                }

                if (layoutParams.has("margin_bottom")) {
                    hasMargins = 1;
                    marginBottom = layoutParams.optInt("margin_bottom");
                }

            }

            if (width == null) {
                width = "";
            }

            if (height == null) {
                height = "";
            }

            // Keywords match case-insensitively, and "0" is read as wrap_content, not as zero
            // pixels.
            if (width.equalsIgnoreCase("match_parent") == true) {
                width_layout = LinearLayout.LayoutParams.MATCH_PARENT;

            } else if (width.equalsIgnoreCase("wrap_content") == true || width.equalsIgnoreCase("0") == true) {
                width_layout = LinearLayout.LayoutParams.WRAP_CONTENT;

            } else {
                try {
                    // Any other value is dp: "100" at density 2.0 gives 200 px, and the int cast
                    // truncates, so 10.5 at 1.5 gives 15.
                    float dimension = Float.parseFloat(width);
                    float density = context.getResources().getDisplayMetrics().density;
                    width_layout = (int) (dimension * density);

                } catch (Exception ex) {
                    // An unparsable width, including the empty string from a missing key, is
                    // printed and the width stays MATCH_PARENT.
                    ex.printStackTrace();

                }

            }

            if (height.equalsIgnoreCase("match_parent") == true) {
                height_layout = LinearLayout.LayoutParams.MATCH_PARENT;

            } else if (height.equalsIgnoreCase("wrap_content") == true || height.equalsIgnoreCase("0") == true) {
                height_layout = LinearLayout.LayoutParams.WRAP_CONTENT;

            } else {
                try {
                    float dimension = Float.parseFloat(height);
                    float density = context.getResources().getDisplayMetrics().density;
                    height_layout = (int) (dimension * density);

                } catch (Exception ex) {
                    // An unparsable height likewise leaves WRAP_CONTENT.
                    ex.printStackTrace();

                }

            }

            // Runs after the label override, so it sees the same height this method uses.
            float weight = getLayoutParamsWeight(context, component);

            // a full-height component is laid out by weight instead
            if (height_layout == LinearLayout.LayoutParams.MATCH_PARENT) {
                // For example, height match_parent with no weight gives height 0 and weight 1, so
                // the view shares the leftover space by weight.
                height = "0";
                height_layout = 0;

                if (weight == 0) {
                    weight = 1;

                }
            }

            returnLayoutParams = new LinearLayout.LayoutParams(width_layout, height_layout);

            // Zero or negative weights keep the constructor's default of 0.
            if (weight > 0) {
                returnLayoutParams.weight = weight;

            }

            if (hasMargins == 1) {
                // Margins are dp too: margin_left 8 at density 3.0 gives 24 px.
                returnLayoutParams.leftMargin = (int) (marginLeft * context.getResources().getDisplayMetrics().density);
                returnLayoutParams.rightMargin = (int) (marginRight * context.getResources().getDisplayMetrics().density);
                returnLayoutParams.topMargin = (int) (marginTop * context.getResources().getDisplayMetrics().density);
                returnLayoutParams.bottomMargin = (int) (marginBottom * context.getResources().getDisplayMetrics().density);

            }

            // Gravity is centered whatever the JSON says.
            returnLayoutParams.gravity = Gravity.CENTER;

            toPrint += (",\t\twidth: " + width);
            toPrint += (",\t\theight: " + height);
            toPrint += (",\t\tweight: " + weight);
            // The log shows height as "0" when it was turned into weight.
            Logger.onChannel(Channel.DEBUG, toPrint);

        } else {
            returnLayoutParams = getDefaults();

        }

        return returnLayoutParams;
    } // getLayoutParamsByJSONObject

    /**
     * Returns 0 for a null component and for the two search view identifiers, whatever their
     * layout params say; otherwise it parses layout_params.weight and raises a zero weight to 1
     * when the height is match_parent. For example, weight "2" stays 2, while a missing weight key
     * gives an empty string that fails to parse and leaves 0.
     */
    public static float getLayoutParamsWeight(Context context, JSONObject component) {
        float returnValue = 0;

        if (component == null) {
            returnValue = 0;

        } else if (component.has("args") && component.optJSONObject("args") != null && component.optJSONObject("args").has("ui_view_identifier") && component.optJSONObject("args").optString("ui_view_identifier").equalsIgnoreCase("mia.ui.search_view")  == true) {
            returnValue = 0;

        } else if (component.has("args") && component.optJSONObject("args") != null && component.optJSONObject("args").has("ui_view_identifier") && component.optJSONObject("args").optString("ui_view_identifier").equalsIgnoreCase("mia.ui.search_view_tmpl1")  == true) {
            returnValue = 0;

        } else {
            String height = "wrap_content";
            String weight = null;

            if (component.has("args") && component.optJSONObject("args") != null && component.optJSONObject("args").has("layout_params") && component.optJSONObject("args").optJSONObject("layout_params") != null) {
                JSONObject layoutParams = component.optJSONObject("args").optJSONObject("layout_params");

                height = layoutParams.optString("height");
                weight = layoutParams.optString("weight");
            }

            if (height == null) {
                height = "";
            }

            // Null only when layout_params is absent; a present layout_params without weight gives
            // an empty string instead.
            if (weight == null) {
                weight = "0";
            }

            int height_layout = LinearLayout.LayoutParams.WRAP_CONTENT;

            // The height is parsed only to spot match_parent; its pixel value is not used.
            if (height.equalsIgnoreCase("match_parent") == true) {
                height_layout = LinearLayout.LayoutParams.MATCH_PARENT;

            } else if (height.equalsIgnoreCase("wrap_content") == true || height.equalsIgnoreCase("0") == true) {
                height_layout = LinearLayout.LayoutParams.WRAP_CONTENT;

            } else {
                try {
                    float dimension = Float.parseFloat(height);
                    float density = context.getResources().getDisplayMetrics().density;
                    height_layout = (int) (dimension * density);

                } catch (Exception ex) {
                    ex.printStackTrace();

                }

            }

            try {
                returnValue = Float.parseFloat(weight);

            } catch (Exception ex) {
                ex.printStackTrace();

            }

            if (height_layout == LinearLayout.LayoutParams.MATCH_PARENT) {
                if (returnValue == 0) {
                    returnValue = 1;

                }
            }
        }

        return returnValue;
    } // getLayoutParamsWeight

    private static LinearLayout.LayoutParams getDefaults() {
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    } // getDefaults

    /**
     * Returns the first child whose name matches case-insensitively, or null for a null parent or
     * name, a missing components array, or no match. Entries that are not objects are skipped, and
     * since optString gives an empty string for a missing name, an empty name matches the first
     * unnamed child.
     */
    public static JSONObject getChildComponentByName(JSONObject parentComponent, String name) {
        JSONObject returnComponent = null;

        if (parentComponent == null || name == null) {
            returnComponent = null;

        } else if (parentComponent.optJSONArray("components") != null) {
            for (int i = 0; i < parentComponent.optJSONArray("components").length(); i++) {
                JSONObject tempComponent = parentComponent.optJSONArray("components").optJSONObject(i);

                if (tempComponent != null && tempComponent.optString("name") != null && tempComponent.optString("name").equalsIgnoreCase(name) == true) {
                    returnComponent = tempComponent;
                    break;
                }

            }

        }

        return returnComponent;
    } // getChildComponentByName

}
