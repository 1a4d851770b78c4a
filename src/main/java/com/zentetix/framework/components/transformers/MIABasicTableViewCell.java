/*
 * Styles a table cell. It sets FontManager typefaces on the remove and cancel labels. It shows the
 * first and second property rows and the support label only when they have text. Each icon and
 * caption pair is shown or hidden together, so one never appears without the other. Missing views
 * are skipped. Visibility is set both ways, so a cell bound again with new text shows its labels
 * again.
 */
package com.zentetix.framework.components.transformers;

import android.view.View;
import android.widget.TextView;

import com.zentetix.framework.R;
import com.zentetix.framework.core.FontManager;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;

public class MIABasicTableViewCell extends BaseTransformer {
	@Override
	public void transform(View view) {
        Logger.onChannel(Channel.DEBUG, "# MIABasicTableViewCell is transforming...");
        // ICONE
        TextView remove_icon = (TextView) view.findViewById(R.id.remove_lbl);
        // Fonts are looked up by file name through FontManager for the view's context.
        if(remove_icon != null){
            remove_icon.setTypeface(FontManager.getInstance(view.getContext()).getFont("webfont.ttf"));
        }
        TextView cancel_label = (TextView) view.findViewById(R.id.cancel_lbl);
        if(cancel_label != null){
            cancel_label.setTypeface(FontManager.getInstance(view.getContext()).getFont("Roboto-Regular.ttf"));
        }

        // PROPETIES
        TextView firstPropertyIconLabel = (TextView)view.findViewById(R.id.firstPropertyIconLabel);
        TextView firstPropertyCaptionLabel = (TextView)view.findViewById(R.id.firstPropertyCaptionLabel);
        // Both views must exist; if either is absent, neither is touched.
        if(firstPropertyIconLabel != null && firstPropertyCaptionLabel != null){
            // An empty icon or an empty caption hides both. For example, icon text with no caption
            // still hides the whole row.
            if(firstPropertyIconLabel.getText().toString().length() == 0 || firstPropertyCaptionLabel.getText().toString().length() == 0){
                firstPropertyIconLabel.setVisibility(View.GONE);
                firstPropertyCaptionLabel.setVisibility(View.GONE);
            }else{
                firstPropertyIconLabel.setVisibility(View.VISIBLE);
                firstPropertyCaptionLabel.setVisibility(View.VISIBLE);
            }
        }
		
		
        // Same rule as the first property, applied to the second pair.
        TextView secondPropertyIconLabel = (TextView)view.findViewById(R.id.secondPropertyIconLabel);
        TextView secondPropertyCaptionLabel = (TextView)view.findViewById(R.id.secondPropertyCaptionLabel);
        if(secondPropertyIconLabel != null && secondPropertyCaptionLabel != null){
            if(secondPropertyIconLabel.getText().toString().length() == 0 || secondPropertyCaptionLabel.getText().toString().length() == 0){
                secondPropertyIconLabel.setVisibility(View.GONE);
                secondPropertyCaptionLabel.setVisibility(View.GONE);
            }else{
                secondPropertyIconLabel.setVisibility(View.VISIBLE);
                secondPropertyCaptionLabel.setVisibility(View.VISIBLE);
            }
        }
		
		TextView supportLabel = (TextView) view.findViewById(R.id.supportLabel);
		// The null check is repeated in the else branch, so a missing support label is skipped on
		// both paths.
		if(supportLabel != null && supportLabel.getText().toString().length() == 0){
			supportLabel.setVisibility(View.GONE);
		}else if(supportLabel != null){
			supportLabel.setVisibility(View.VISIBLE);
		}
	}
}
