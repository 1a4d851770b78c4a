/*
 * Makes each of the info view's ten labels invisible when its text is empty; a null root view is
 * ignored.
 */
package com.zentetix.framework.components.transformers;

import android.view.View;
import android.widget.TextView;

import com.zentetix.framework.R;

public class MIAInfoViewTmpl0 extends BaseTransformer {

    @Override
    public void transform(View view) {
        if(view != null){
            hideIfEmpty((TextView) view.findViewById(R.id.label0));
            hideIfEmpty((TextView) view.findViewById(R.id.label1));
            hideIfEmpty((TextView) view.findViewById(R.id.label2));
            hideIfEmpty((TextView) view.findViewById(R.id.label3));
            hideIfEmpty((TextView) view.findViewById(R.id.label4));
            hideIfEmpty((TextView) view.findViewById(R.id.label5));
            hideIfEmpty((TextView) view.findViewById(R.id.label6));
            hideIfEmpty((TextView) view.findViewById(R.id.label7));
            hideIfEmpty((TextView) view.findViewById(R.id.label_top_right));
            hideIfEmpty((TextView) view.findViewById(R.id.label_bottom_right));
        }
    }
    /**
     * Uses INVISIBLE rather than GONE, so an empty label keeps its space and the layout does not
     * shift. A missing label is skipped. A label with text is never set visible here, so it keeps
     * whatever state it had.
     */
    private void hideIfEmpty(TextView view){
        if(view != null){
            if(view.getText().toString().length() <= 0){
                view.setVisibility(View.INVISIBLE);
            }
        }
    }
}
