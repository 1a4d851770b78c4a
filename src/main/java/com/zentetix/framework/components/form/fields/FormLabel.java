/*
 * Read-only label field whose view is the inflated template; when that root is an
 * AppCompatTextView it shows the localized label and reports that text as its value, otherwise the
 * value is null. It always passes validation and ignores set and clear requests.
 */
package com.zentetix.framework.components.form.fields;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.view.ViewGroup;

import com.zentetix.framework.components.MIAFormComponent;
import com.zentetix.framework.utils.StringUtils;

import org.json.JSONObject;

public class FormLabel extends FormField {

    private AppCompatTextView label;

    public FormLabel(MIAFormComponent miaFormComponent, Context context, ViewGroup container, JSONObject field, boolean allows_responder_chain, boolean hidden) {
        super(miaFormComponent, context, container, field, allows_responder_chain, hidden);
    }

    @Override
    public View getView() {
        View view = super.getView();
        // Only a template whose root is an AppCompatTextView gets the label text; any other root
        // is returned untouched.
        if(view instanceof AppCompatTextView) label = (AppCompatTextView)view;
        if(label != null) {
            if(field.has("label") && field.optString("label").length() > 1) label.setText(StringUtils.localize(context, field.optString("label")));
        }
        return view;
    }

    @Override
    public void styleView() {
        super.styleView();
    }

    @Override
    public boolean checkFieldValidity() {
        return true;
    }

    @Override
    public String onGetValueRequested() {
        return label != null ? label.getText().toString() : null;
    }

    @Override
    public void onSetValueRequested(Object value) {

    }

    @Override
    public void clearField() {

    }
}
