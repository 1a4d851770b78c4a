/*
 * Fallback field for a definition whose control type matches no specific field: it renders an
 * empty View, always passes validation, reports a null value and ignores set and clear requests.
 */
package com.zentetix.framework.components.form.fields;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zentetix.framework.components.MIAFormComponent;

import org.json.JSONObject;

public class BaseFormField extends FormField {

    public BaseFormField(MIAFormComponent miaFormComponent, Context context, ViewGroup container, JSONObject field, boolean allows_responder_chain, boolean hidden) {
        super(miaFormComponent, context, container, field, allows_responder_chain, hidden);
    }

    @Override
    public View getView() {
        return new View(context);
    }

    @Override
    public boolean checkFieldValidity() {
        return true;
    }

    @Override
    public String onGetValueRequested() {
        // Callers of onGetValueRequested receive null for every unknown control type, so these
        // fields contribute no content.
        return null;
    }

    @Override
    public void onSetValueRequested(Object value) {

    }

    @Override
    public void clearField() {

    }
}
