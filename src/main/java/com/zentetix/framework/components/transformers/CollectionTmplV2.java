/*
 * Shows the price box only when both the points value label and the points description have text.
 * If either is empty, the box is hidden. When both have text, the box gets even padding from the
 * small default margin.
 */
package com.zentetix.framework.components.transformers;

import android.view.View;
import android.widget.TextView;

import com.zentetix.framework.R;

public class CollectionTmplV2 extends BaseTransformer {
	@Override
	public void transform(View view) {
        TextView pointsLabel = (TextView) view.findViewById(R.id.points_value_lbl);
        TextView pointsDesc = (TextView) view.findViewById(R.id.points_desc);
        View priceBox = view.findViewById(R.id.priceBox);

        // Without either label the view is left untouched, including the price box.
        if(pointsLabel==null || pointsDesc == null) {
            return;
        }

        // equalsIgnoreCase("") works here as a plain emptiness test.
        boolean pointsLabelIsEmpty = pointsLabel.getText().toString().equalsIgnoreCase("");
        boolean pointsDescIsEmpty = pointsDesc.getText().toString().equalsIgnoreCase("");
        if(pointsLabelIsEmpty || pointsDescIsEmpty) {
            priceBox.setVisibility(View.GONE);
            return;
        }

        // This path only pads the box. It does not set it visible again if an earlier call hid it.
        priceBox.setPadding(
                view.getResources().getDimensionPixelOffset(R.dimen.default_margin_small),
                view.getResources().getDimensionPixelOffset(R.dimen.default_margin_small),
                view.getResources().getDimensionPixelOffset(R.dimen.default_margin_small),
                view.getResources().getDimensionPixelOffset(R.dimen.default_margin_small));
	}
}
