package com.zentetix.framework.components.form.fields;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zentetix.framework.R;
import com.zentetix.framework.components.MIAFormComponent;
import com.zentetix.framework.utils.StringUtils;

import org.json.JSONObject;

/**
 * Checkbox field whose submitted value is "1" or "0".
 */
public class FormToggle extends FormField {

    private CheckBox toggle;
    private TextView label;

    public FormToggle(MIAFormComponent miaFormComponent, Context context, ViewGroup container, JSONObject field, boolean allows_responder_chain, boolean hidden) {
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

        super.getView();

        label = (TextView)view.findViewById(R.id.label);
        toggle  = (CheckBox)view.findViewById(R.id.toggle);

        label.setText(StringUtils.localize(context, field.optString("placeholder")));
        // Only a "default" of exactly 1 starts checked; a missing or other value leaves it
        // unchecked.
        toggle.setChecked(field.optInt("default") == 1);

        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                //Call update on linked FormPicker up the
                //responder chain (if there's any)
                miaFormComponent.onUpdate();

                //If this is an interdependent field, let everyone know
                miaFormComponent.onFieldInteraction(FormToggle.this);
            }
        });

        // Tapping the label opens another controller; this requires an "args" object holding
        // "ctrl_instance_id" in the field JSON.
        view.findViewById(R.id.label).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                JSONObject args = field.optJSONObject("args");
                if (args == null) {
                    return;
                }

                String instance_id = args.optString("ctrl_instance_id");

                miaFormComponent.loadControllerByInstanceId(instance_id);
            }
        });

        return view;
    }

    /*
     * Called to specify the style for a certain
     * form
     */
    @Override
    public void styleView(){

        super.styleView();
    }

    /*
     * Called to check if current value is
     * of the correct kind/value.
     */
    @Override
    public boolean checkFieldValidity(){

        // A checkbox always has one of its two values, so it is always valid.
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

        return this.toggle.isChecked() ? "1" : "0";
    }

    @Override
    public void onSetValueRequested(Object obj) {


    }

    @Override
    public void clearField() {

        // Clearing restores the configured default rather than unchecking.
        toggle.setChecked(field.optInt("default") == 1);
    }
}
