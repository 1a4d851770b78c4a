package com.zentetix.framework.components.form.fields;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zentetix.framework.components.MIAFormComponent;
import com.zentetix.framework.components.MIASquid;

import org.json.JSONObject;

/**
 * Field with no view that submits a value fixed in its JSON.
 */
public class HiddenField extends FormField{


    public HiddenField(MIAFormComponent miaFormComponent, Context context, ViewGroup container, JSONObject field, boolean allows_responder_chain, boolean hidden) {
        super(miaFormComponent, context, container, field, allows_responder_chain, hidden);
    }

    /*
     * Called to retrieve the instance of the
     * component view.
     *
     * @return View
     */
    @Override
    public View getView(){

        // No view is returned, so callers must handle null.
        return null;
    }

    /*
     * Called to specify the style for a certain
     * form
     */
    @Override
    public void styleView(){

    }

    /*
     * Called to check if current value is
     * of the correct kind/value.
     */
    @Override
    public boolean checkFieldValidity(){

        return true;
    }

    /*
     * Returns value (String) to be used
     * in form submission, later on.
     *
     * @return String
     */
    @Override
    public String onGetValueRequested(){

        String value = field.optString("value");

        // A squid value is resolved through MIASquid; if that gives null, "null", an empty string
        // or another squid, the raw configured value is sent instead.
        if(MIASquid.isSquid(value)){

            value = MIASquid.get(context, value);

            if(value == null || MIASquid.isSquid(value) || value.equalsIgnoreCase("null") || value.length() == 0){

                value = field.optString("value");
            }
        }

        return value;
    }

    @Override
    public void onSetValueRequested(Object obj) {


    }

    @Override
    public void clearField() {


    }
}
