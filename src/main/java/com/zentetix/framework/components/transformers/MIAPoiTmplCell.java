/*
 * Shows the icon label and its caption only when both have text, and hides both otherwise. If
 * either view is missing, the cell is left unchanged.
 */
package com.zentetix.framework.components.transformers;

import android.view.View;
import android.widget.TextView;

import com.zentetix.framework.R;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;

public class MIAPoiTmplCell extends BaseTransformer{

	@Override
	public void transform(View view) {
        Logger.onChannel(Channel.DEBUG, "# MIAPoiTmplCell is transforming...");
		TextView iconLabel = (TextView)view.findViewById(R.id.iconLabel);
		TextView iconCaption = (TextView)view.findViewById(R.id.iconCaption);
		if(iconLabel == null || iconCaption == null){
			return;
		}
		// Visibility is set both ways, so a view bound again with both texts shows the pair again.
		if(iconLabel.getText().toString().length() == 0 || iconCaption.getText().toString().length() == 0){
			iconLabel.setVisibility(View.GONE);
			iconCaption.setVisibility(View.GONE);
		}else{
			iconLabel.setVisibility(View.VISIBLE);
			iconCaption.setVisibility(View.VISIBLE);
		}
	}
	
}
