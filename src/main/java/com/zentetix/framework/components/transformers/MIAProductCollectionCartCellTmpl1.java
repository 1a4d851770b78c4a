/*
 * Hides the title, subtitle and price label, each one when it exists and its text is empty. A
 * label with text keeps whatever visibility it already had.
 */
package com.zentetix.framework.components.transformers;

import android.view.View;
import android.widget.TextView;

import com.zentetix.framework.R;

public class MIAProductCollectionCartCellTmpl1 extends BaseTransformer {

	@Override
	public void transform(View view) {
		// Each found view is cast to TextView, so the layout must use TextViews for these ids.
		if(view.findViewById(R.id.title) != null && ((TextView)view.findViewById(R.id.title)).getText().length()<1){
			view.findViewById(R.id.title).setVisibility(View.GONE);
		}
		if(view.findViewById(R.id.subtitle) != null && ((TextView)view.findViewById(R.id.subtitle)).getText().length()<1){
			view.findViewById(R.id.subtitle).setVisibility(View.GONE);
		}
		if(view.findViewById(R.id.priceLabel) != null && ((TextView)view.findViewById(R.id.priceLabel)).getText().length()<1){
			view.findViewById(R.id.priceLabel).setVisibility(View.GONE);
		}
	}
	
}
