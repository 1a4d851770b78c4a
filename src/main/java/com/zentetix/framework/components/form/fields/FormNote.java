/*
 * Multi-line free-text field backed by an ElevationEditText template root. getView configures
 * wrapping and input type, seeds hint and text from the definition, caps the line count from
 * max_chars and forwards every text change to the form component. Validation enforces required
 * content and, for email data, the address format; the value is the raw text and clearing empties
 * it.
 */
package com.zentetix.framework.components.form.fields;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import com.zentetix.framework.components.MIAFormComponent;
import com.zentetix.framework.core.ElevationEditText;
import com.zentetix.framework.utils.EmailUtils;
import com.zentetix.framework.utils.StringUtils;

import org.json.JSONObject;

public class FormNote extends FormField {

    private ElevationEditText editText;

    public FormNote(MIAFormComponent miaFormComponent, Context context, ViewGroup container, JSONObject field, boolean allows_responder_chain, boolean hidden) {
        super(miaFormComponent, context, container, field, allows_responder_chain, hidden);
    }

    @Override
    public View getView() {
        // The template root must be an ElevationEditText; any other root, including the blank View
        // made when control_template is absent, fails this cast.
        editText = (ElevationEditText) super.getView();
        // Horizontal scrolling is off so long lines wrap onto new lines.
        editText.setHorizontallyScrolling(false);
        editText.setImeOptions(EditorInfo.IME_NULL);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);

        if(field.has("placeholder") && field.optString("placeholder").length() > 0)
            editText.setHint(StringUtils.localize(context, field.optString("placeholder")));
        // The label becomes the initial text, set before the watcher is attached so seeding it
        // does not fire the update or interaction callbacks.
        if(field.has("label") && field.optString("label").length() > 1)
            editText.setText(StringUtils.localize(context, field.optString("label")));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each text change calls onUpdate and then onFieldInteraction.
                miaFormComponent.onUpdate();
                miaFormComponent.onFieldInteraction(FormNote.this);
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });
        // Default cap kept when max_chars is missing or not numeric: an absent key gives an empty
        // string, parseFloat throws, and the catch leaves 300.
        int maxChars = 300;
        try {
            // Parsing through float accepts values such as "150.5", which truncate to 150.
            maxChars = (int) Float.parseFloat(field.optString("max_chars"));
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        // One line per 25 characters, at least one: 300 gives 12 lines, 60 gives 2, and 20 gives
        // 0, raised to 1.
        int maxLines = Math.max(1, maxChars / 25);

        editText.setMaxLines(maxLines);

        return editText;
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
        if ((is_required || mandatory) && editText.getText().toString().length() == 0) retVal = false;
        else {
            //otherwise, check if there is something written otherwise and check if we accept it
            if(field.optString("data_type").equalsIgnoreCase("email") && editText.getText().toString().length() > 0) {
                // The address format is checked only for non-empty email text, so an optional
                // empty email field passes.
                retVal = EmailUtils.isValidAddress(editText.getEditableText().toString());
            }
        }
        return retVal;
    }

    @Override
    public String onGetValueRequested() {
        return editText.getText().toString();
    }

    @Override
    public void onSetValueRequested(Object value) {

    }

    @Override
    public void clearField() {
        // Setting empty text fires the watcher, so clearing also calls onUpdate and
        // onFieldInteraction.
        editText.setText("");
    }
}
