/*
 * Button field that takes its view from the template inflated by FormField, shows the localized
 * placeholder as its caption and reports each tap to the form component through
 * onFieldInteraction. Its value is the caption text, or null when the template root is not an
 * AppCompatTextView. Styling applies the shared per-tag styles first and then binds the
 * style.button object to the root view.
 */
package com.zentetix.framework.components.form.fields;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.view.ViewGroup;

import com.zentetix.framework.components.MIAFormComponent;
import com.zentetix.framework.components.MIAStyler;
import com.zentetix.framework.utils.StringUtils;

import org.json.JSONObject;

public class FormButton extends FormField {

    private AppCompatTextView button;

    public FormButton(MIAFormComponent miaFormComponent, Context context, ViewGroup container, JSONObject field, boolean allows_responder_chain, boolean hidden) {
        super(miaFormComponent, context, container, field, allows_responder_chain, hidden);
    }

    @Override
    public View getView() {
        // The button is cached on the first call whose template root is an AppCompatTextView;
        // later calls reuse it and set its text and listener again.
        if(button == null && super.getView() instanceof AppCompatTextView) button = (AppCompatTextView) super.getView();
        if(button != null) {
            // Only a placeholder longer than one character replaces the template's caption text.
            if (field.has("placeholder") && field.optString("placeholder").length() > 1)
                button.setText(StringUtils.localize(context, field.optString("placeholder")));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    miaFormComponent.onFieldInteraction(FormButton.this);
                }
            });
            return button;
        }
        // When the root is not an AppCompatTextView, a plain empty View from the component's
        // context is returned and the value stays null.
        return new View(miaFormComponent.getContext());
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void styleView() {
        super.styleView();
        try {
            // A missing style object makes optJSONObject return null and the chained call throw;
            // the catch prints the trace and keeps the shared styling already applied by
            // super.styleView.
            JSONObject buttonStyle = field.optJSONObject("style").optJSONObject("button");
            MIAStyler.bindStyle(getView().getContext(), getView(),buttonStyle);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean checkFieldValidity() {
        return true;
    }

    @Override
    public String onGetValueRequested() {
        return button != null ? button.getText().toString() : null;
    }

    @Override
    public void onSetValueRequested(Object value) {

    }

    @Override
    public void clearField() {

    }
}
