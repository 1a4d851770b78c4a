/*
 * Single-line text input field built on the inflated template, which is either an
 * ElevationEditText itself or a layout holding a text input, an optional button and an optional
 * label. getView sets the keyboard action and input type from the definition, seeds hint and
 * label, and forwards text changes and button taps to the form component. Validation requires text
 * when the field is required or mandatory and checks the address when data_type is email; the
 * value is the raw text and clearing empties it.
 */
package com.zentetix.framework.components.form.fields;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.zentetix.framework.R;
import com.zentetix.framework.components.MIAFormComponent;
import com.zentetix.framework.core.ElevationEditText;
import com.zentetix.framework.utils.EmailUtils;
import com.zentetix.framework.utils.StringUtils;

import org.json.JSONObject;

public class FormTextField extends FormField {

    /**
     * Taken from the root or from the R.id.text child; stays null if neither exists.
     */
    private AppCompatEditText text;
    /**
     * Present only in compound templates; when it exists, interaction is reported on taps instead
     * of on typing.
     */
    private AppCompatTextView button;

    public FormTextField(MIAFormComponent miaFormComponent, Context context, ViewGroup container, JSONObject field, boolean allows_responder_chain, boolean hidden) {
        super(miaFormComponent, context, container, field, allows_responder_chain, hidden);
    }

    @Override
    public View getView() {
        View view = super.getView();

        // ElevationEditText is assignable to the AppCompatEditText field, so a bare edit-text
        // template is used directly and has no button.
        if(view instanceof ElevationEditText) text = (ElevationEditText)view;
        else {
            text = (AppCompatEditText)view.findViewById(R.id.text);
            button = (AppCompatTextView)view.findViewById(R.id.button);
        }

        if(text != null) {
            // IME_ACTION_NEXT offers a keyboard action to move focus onward when the form allows a
            // responder chain; otherwise no keyboard action is offered.
            if(allows_responder_chain) text.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            else text.setImeOptions(EditorInfo.IME_ACTION_NONE);
            // data_type picks the keyboard: email gives the email variation, number uses the phone
            // class for a dial-style keypad, password masks input, and anything else, including an
            // absent data_type, gets plain text with auto-complete.
            text.setInputType(
                    field.optString("data_type").equalsIgnoreCase("email") ?
                            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS :
                            field.optString("data_type").equalsIgnoreCase("number") ?
                                    InputType.TYPE_CLASS_PHONE :
                                    field.optString("data_type").equalsIgnoreCase("password") ?
                                    InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD :
                                        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);

            if(field.has("placeholder") && field.optString("placeholder").length() > 0)
                text.setHint(StringUtils.localize(context, field.optString("placeholder")));

            // A label longer than one character goes into an R.id.label TextView if the layout has
            // one, or else becomes the initial text; the else pairs with the inner if.
            if (field.has("label") && field.optString("label").length() > 1)
                if (view.findViewById(R.id.label) != null && view.findViewById(R.id.label) instanceof TextView)
                    ((TextView)view.findViewById(R.id.label)).setText(StringUtils.localize(context, field.optString("label")));
                else text.setText(StringUtils.localize(context, field.optString("label")));

            // Attached after the initial text is set, so seeding the label does not fire these
            // callbacks.
            text.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    miaFormComponent.onUpdate();
                    // With a button, typing only signals onUpdate, and the interaction is reported
                    // when the button is tapped.
                    if (button == null)
                        miaFormComponent.onFieldInteraction(FormTextField.this);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }

        if(button != null) {
            // optString yields empty text when button_title is absent.
            button.setText(field.optString("button_title"));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    miaFormComponent.onFieldInteraction(FormTextField.this);
                }
            });
        }
        else {
            // Without a button, R.id.label gets the localized label text.
            View label = view.findViewById(R.id.label);
            // This branch has no length check, so a one-character or absent label is also passed
            // through localize and set here.
            if (label instanceof TextView)
            ((TextView)label).setText(StringUtils.localize(context, field.optString("label")));
        }
        return view;
    }

    @Override
    public void styleView() {
        super.styleView();
    }

    @Override
    public boolean checkFieldValidity() {
        boolean retVal = true;

        boolean is_required, mandatory;

        is_required = getJSONObject().has("isRequired") && getJSONObject().optBoolean("isRequired");

        mandatory = getJSONObject().has("mandatory") && getJSONObject().optString("mandatory").equalsIgnoreCase("1");

        //if required or mandatory and no text, then form is invalid
        if ((is_required || mandatory) && text.getText().toString().length() == 0) retVal = false;
        else {
            //otherwise, check if there is something written otherwise and check if we accept it
            if(field.optString("data_type").equalsIgnoreCase("email") && text.getText().toString().length() > 0) {
                // The address format is checked only for non-empty email text, so an optional
                // empty email field passes.
                retVal = EmailUtils.isValidAddress(text.getEditableText().toString());
            }
        }
        return retVal;
    }

    @Override
    public String onGetValueRequested() {
        return text.getText().toString();
    }

    @Override
    public void onSetValueRequested(Object value) {

    }

    @Override
    public void clearField() {
        // Setting empty text fires the watcher, which calls onUpdate and, when there is no button,
        // onFieldInteraction.
        text.setText("");
    }
}
