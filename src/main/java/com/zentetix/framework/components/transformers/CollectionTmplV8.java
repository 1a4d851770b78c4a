/*
 * Sizes a collection cell to the full width and a height of three quarters of the screen width. It
 * makes image0 fill the cell with center crop. It shows label2Box only when both dd_label and
 * mm_label have text.
 */
package com.zentetix.framework.components.transformers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentetix.framework.R;
import com.zentetix.framework.core.MIAImageView;

public class CollectionTmplV8 extends BaseTransformer{

	@Override
	public void transform(View view) {
		float widthPixels = view.getResources().getDisplayMetrics().widthPixels;
		// For example, a 1080px-wide screen gives an 810px-tall cell.
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (widthPixels*.75f));
		view.setLayoutParams(layoutParams);
		if(view.findViewById(R.id.image0) != null){
			// The cast assumes image0 is a MIAImageView; its new params assume a RelativeLayout
			// parent.
			MIAImageView img = (MIAImageView) view.findViewById(R.id.image0);
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			img.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		}
		TextView dd_label = (TextView) view.findViewById(R.id.dd_label);
		TextView mm_label = (TextView) view.findViewById(R.id.mm_label);
		View label2Box = view.findViewById(R.id.label2Box);
		// If either label is missing, label2Box keeps its current visibility.
		if(dd_label == null || mm_label == null){
			return;
		}
		// Visibility is set both ways, so a view bound again with full text shows the box again.
		if((dd_label.getText().toString().length() == 0) || (mm_label.getText().toString().length() == 0)){
			label2Box.setVisibility(View.GONE);
		}else{
			label2Box.setVisibility(View.VISIBLE);
		}
	}
	
}
