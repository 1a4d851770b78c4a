/*
 * Maps a field definition's control_type, compared case-insensitively, to the matching FormField
 * subclass and passes every argument through unchanged.
 */
package com.zentetix.framework.components.form.fields;

import android.content.Context;
import android.view.ViewGroup;

import com.zentetix.framework.components.MIAFormComponent;

import org.json.JSONObject;

public class FormFieldFactory {

    public static FormField createFormField(MIAFormComponent miaFormComponent, Context context, ViewGroup container, JSONObject field, boolean allows_responder_chain, boolean hidden) {
        // A null definition or one without control_type yields null, so callers must check the
        // result; the recognised types are label, textfield, note, toggle, button, datepicker and
        // timepicker, and any other value falls back to BaseFormField. For example control_type
        // "DatePicker" matches datepicker and builds a FormDate.
        return field != null && field.has("control_type") ? (
               field.optString("control_type").equalsIgnoreCase("label") ? new FormLabel(miaFormComponent, context, container, field, allows_responder_chain, hidden) :
               field.optString("control_type").equalsIgnoreCase("textfield") ? new FormTextField(miaFormComponent, context, container, field, allows_responder_chain, hidden) :
               field.optString("control_type").equalsIgnoreCase("note") ? new FormNote(miaFormComponent, context, container, field, allows_responder_chain, hidden) :
               field.optString("control_type").equalsIgnoreCase("toggle") ? new FormToggle(miaFormComponent, context, container, field, allows_responder_chain, hidden) :
               field.optString("control_type").equalsIgnoreCase("button") ? new FormButton(miaFormComponent, context, container, field, allows_responder_chain, hidden) :
               field.optString("control_type").equalsIgnoreCase("datepicker") ? new FormDate(miaFormComponent, context, container, field, allows_responder_chain, hidden) :
               field.optString("control_type").equalsIgnoreCase("timepicker") ? new FormTime(miaFormComponent, context, container, field, allows_responder_chain, hidden) :
               new BaseFormField(miaFormComponent, context, container, field, allows_responder_chain, hidden) ) : null;
    }
}
