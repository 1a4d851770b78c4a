/*
 * Hides the points value and key labels when their text is empty. It then makes the points
 * background square and offsets it from the top-left by the default margin.
 */
package com.zentetix.framework.components.transformers;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentetix.framework.R;

public class CollectionTmplV0 extends BaseTransformer{

	@Override
	public void transform(View view) {
		// The instanceof test also skips a missing view, because null is never an instance.
		if (view.findViewById(R.id.points_value_lbl) instanceof TextView) {
			if(((TextView)view.findViewById(R.id.points_value_lbl)).getText().length()==0) {
				view.findViewById(R.id.points_value_lbl).setVisibility(View.GONE);
			}
		}
		if (view.findViewById(R.id.points_key_lbl) instanceof TextView) {
			if(((TextView)view.findViewById(R.id.points_key_lbl)).getText().length()==0) {
				view.findViewById(R.id.points_key_lbl).setVisibility(View.GONE);
			}
		}
		// Assumes points_bg exists. The larger of width and height is used for both sides, so
		// 40x60 becomes 60x60.
		int w = view.findViewById(R.id.points_bg).getLayoutParams().width;
		int h = view.findViewById(R.id.points_bg).getLayoutParams().height;
		int px = view.getResources().getDimensionPixelOffset(R.dimen.default_margin);
		// New RelativeLayout params replace the old ones, so any layout rules set in XML for
		// points_bg are dropped.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Math.max(w,h),Math.max(w,h));
		layoutParams.leftMargin = px;
		layoutParams.topMargin = px;
		view.findViewById(R.id.points_bg).setLayoutParams(layoutParams);	
	}
}
