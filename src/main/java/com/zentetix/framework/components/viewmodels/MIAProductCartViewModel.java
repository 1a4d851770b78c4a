/*
 * Shows or hides a price block on a list row. Creation makes the prices container visible. Binding
 * reads the row's item from a nested data list; when the item carries an original price, it writes
 * a formatted price and a discount percentage into two labels, and otherwise it hides the
 * container.
 */
package com.zentetix.framework.components.viewmodels;

import android.view.View;
import android.widget.TextView;

import com.zentetix.framework.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * MIAProductCartViewModel
 */
public class MIAProductCartViewModel extends MIABaseViewModel {

    @Override
    public View createView(View givenView, JSONObject options, JSONObject data, JSONArray styles, JSONArray bindings) {

        // If the view lacks the prices container, the lookup returns null and the resulting
        // exception is caught and logged, so the view comes back unchanged.
        try {
            View prices_container = givenView.findViewById(R.id.prices_container);
            prices_container.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return givenView;
    }

    @Override
    public void bindView(View view, JSONObject options, JSONObject data, JSONArray styles, JSONArray bindings) {

        JSONObject sourceData = data.optJSONObject("data");
        // Position may arrive as a decimal string such as "3.0", so it is parsed as a float and
        // truncated to 3. This parse sits outside any try, so a missing or non-numeric position
        // throws to the caller.
        int position = (int)Float.parseFloat(data.optString("position"));

        JSONArray listData = sourceData.optJSONArray("data");
        // Items live at data.data[position]; an index past the end of the list gives null, which
        // leads to the branch that hides the container.
        JSONObject item_data = listData.optJSONObject(position);

        if (item_data != null && item_data.has("original_price")) {
            try {
                JSONArray originalPrice = (JSONArray)item_data.optJSONArray("original_price");
                JSONObject originalPriceObject = originalPrice.optJSONObject(0);
                String priceText = originalPriceObject.get("value").toString();
                String percentage = originalPriceObject.get("percentage").toString();
                String currency = originalPriceObject.get("currency").toString();
                String percentSign = "%";
                String currencySign = "";
                String minusSign = "- ";

                if (currency.equalsIgnoreCase("EUR")) {
                    currencySign = "\u20AC";
                }
                else if (currency.equalsIgnoreCase("USD")) {
                    currencySign = "$";
                }
                else if (currency.equalsIgnoreCase("GBP")) {
                    currencySign = "\u00A3";
                }
                else if (currency.equalsIgnoreCase("NOK")) {
                    currencySign = "kr";
                }
                else if (currency.equalsIgnoreCase("RON")) {
                    currencySign = "L";
                }
                else if (currency.equalsIgnoreCase("WON")) {
                    currencySign = "\u20A9";
                }
                else if (currency.equalsIgnoreCase("CHF")) {
                    currencySign = "Fr.";
                }

                // For value "19.99" in EUR this gives " 19.99 € "; a currency not listed above
                // leaves the sign empty.
                String priceLabelText1 = " " + priceText + " " + currencySign + " ";
                // A percentage of "25.5" is truncated to 25, giving "- 25 %".
                String priceLabelText2 = minusSign+(int)Float.parseFloat(percentage)+" "+percentSign;

                TextView priceLabel1 = (TextView)view.findViewById(R.id.priceLabel1);
                TextView priceLabel2 = (TextView)view.findViewById(R.id.priceLabel2);

                priceLabel1.setText(priceLabelText1);
                priceLabel2.setText(priceLabelText2);
                view.findViewById(R.id.prices_container).setVisibility(View.VISIBLE);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        else {
            try {
                View prices_container = view.findViewById(R.id.prices_container);
                prices_container.setVisibility(View.GONE);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
