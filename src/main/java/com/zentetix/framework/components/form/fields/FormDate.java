/*
 * Date field that shows a date formatted with the definition's formatter_options.format pattern
 * and lets the user pick a new one in a dialog whose time picker is hidden. getView builds the
 * label, the dialog and its buttons and shows the current time; accepting the dialog writes the
 * picked date into the value text and notifies the form component. Validation and serialization
 * both re-parse the shown text with the display pattern and re-format it as yyyy-MM-dd, so the
 * displayed string is the only state they read.
 */
package com.zentetix.framework.components.form.fields;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zentetix.framework.R;
import com.zentetix.framework.components.MIAFormComponent;
import com.zentetix.framework.utils.StringUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.json.JSONObject;

public class FormDate extends FormField {

    private TextView label;
    private TextView value;

    private DateFormat dateFormat;
    /**
     * Fixed yyyy-MM-dd pattern in the US locale for the serialized value, so the output depends on
     * neither the device locale nor the display pattern.
     */
    private DateFormat valueRetrievementFormat;

    private View dialogView;
    private DatePicker datePicker;
    private TimePicker timePicker;
    private AlertDialog alertDialog;

    /**
     * Milliseconds of the value last written to the display; set on accept, on build and on clear.
     */
    private long time;
    private Calendar calendar;

    public FormDate(MIAFormComponent miaFormComponent, Context context, ViewGroup container, JSONObject field, boolean allows_responder_chain, boolean hidden) {
        super(miaFormComponent, context, container, field, allows_responder_chain, hidden);
    }

    @Override
    public View getView() {
        label = (TextView)super.getView().findViewById(R.id.label1);
        value = (TextView)super.getView().findViewById(R.id.value1);

        // Every getView call rebuilds the formats, dialog and listeners; formatter_options must be
        // an object in the definition, because the result of optJSONObject is dereferenced
        // directly.
        dateFormat = new SimpleDateFormat(field.optJSONObject("formatter_options").optString("format"));
        valueRetrievementFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        dialogView = View.inflate(context, R.layout.formdatetimedialog, null);
        // Only the date is picked, yet the hidden time picker is still read on accept for the hour
        // and minute.
        dialogView.findViewById(R.id.time_picker).setVisibility(View.GONE);

        datePicker = (DatePicker)dialogView.findViewById(R.id.date_picker);
        timePicker = (TimePicker)dialogView.findViewById(R.id.time_picker);
        dialogView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // alertDialog is assigned further down in getView; these listeners only run after
                // the dialog exists and has been shown.
                alertDialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DatePicker months are zero-based like GregorianCalendar's, so they pass through
                // unchanged.
                calendar = new GregorianCalendar(
                        datePicker.getYear(),
                        datePicker.getMonth(),
                        datePicker.getDayOfMonth(),
                        timePicker.getCurrentHour(),
                        timePicker.getCurrentMinute()
                );
                time = calendar.getTimeInMillis();
                String formatted = dateFormat.format(time);
                value.setText(formatted);
                alertDialog.dismiss();
                // The text is set before both notifications, so either callback can read the new
                // value.
                miaFormComponent.onUpdate();
                miaFormComponent.onFieldInteraction(FormDate.this);
            }
        });

        // The placeholder becomes the hint of the label view, not of the value view.
        if(field.has("placeholder") && field.optString("placeholder").length() > 0)
            label.setHint(StringUtils.localize(context, field.optString("placeholder")));

        // A label longer than one character replaces the label text; a one-character label is
        // ignored.
        if(field.has("label") && field.optString("label").length() > 1)
            label.setText(StringUtils.localize(context, field.optString("label")));

        value.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.show();
            }
        });

        alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setView(dialogView);

        // A freshly built field shows the current time in the display pattern.
        time = System.currentTimeMillis();
        String formatted = dateFormat.format(time);
        value.setText(formatted);

        return super.getView();
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void styleView() {
        super.styleView();
        // Fixed opaque ARGB colour set after the shared styles, so it replaces any text colour
        // they gave the value view.
        value.setTextColor(0xFF3498DB);
    }

    @Override
    public boolean checkFieldValidity() {
        boolean retVal = true;

        boolean is_required, mandatory;

        is_required = getJSONObject().has("isRequired") && getJSONObject().optBoolean("isRequired");
        //check if content is available if required or mandatory
        mandatory = getJSONObject().has("mandatory") && getJSONObject().optString("mandatory").equalsIgnoreCase("1");
        //if required or mandatory and no text, then form is invalid
        if ((is_required || mandatory) && value.getText().toString().length() == 0) retVal = false;
        else {
            //otherwise, check if the shown text can be parsed as a date
            try {
                // The re-formatted string is discarded; only whether the shown text parses with
                // the display pattern decides validity.
                valueRetrievementFormat.format(dateFormat.parse(value.getText().toString())); // Test
                retVal = true;
            } catch (ParseException e) {
                retVal = false;
            }
        }
        return retVal;
    }

    @Override
    public String onGetValueRequested() {
        String ret = null;
        try {
            // Returns the shown date as yyyy-MM-dd, or null when the text does not parse with the
            // display pattern.
            ret = valueRetrievementFormat.format(dateFormat.parse(value.getText().toString())); // Test before return
        } catch (ParseException e) {
        }
        return ret;
    }

    @Override
    public void onSetValueRequested(Object value) {

    }

    @Override
    public void clearField() {
        // Clearing resets the value to the current time rather than to empty text.
        time = System.currentTimeMillis();
        String formatted = dateFormat.format(time);
        value.setText(formatted);
    }
}
