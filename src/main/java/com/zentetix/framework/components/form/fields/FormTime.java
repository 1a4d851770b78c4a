/*
 * Time-picking form field. getView binds the label and value text views from the parent view,
 * builds a dialog that shows only the time picker (the date picker is hidden), and fills the value
 * with the current time formatted by the field's "formatter_options.format" pattern. Tapping the
 * value opens the dialog. Accepting it combines the hidden date picker's date with the picked hour
 * and minute, shows the formatted result and notifies the form component. getView must run before
 * styleView, checkFieldValidity, onGetValueRequested or clearField, because they use the value
 * view and the formatter it sets.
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

import org.json.JSONObject;

public class FormTime extends FormField{

    private TextView  value, label;

    private AlertDialog alertDialog;
    private View dialogView;

    private Calendar calendar;
    private DatePicker datePicker;
    private TimePicker timePicker;

    private DateFormat timeFormat;

    private long time;

    public FormTime(MIAFormComponent miaFormComponent, Context context, ViewGroup container, JSONObject field, boolean allows_responder_chain, boolean hidden) {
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

        label        = (TextView)super.getView().findViewById(R.id.label1);
        value        = (TextView)super.getView().findViewById(R.id.value1);

        // The field must contain a "formatter_options" object, since optJSONObject returns null
        // when it is missing; the same formatter is used for display and for validation.
        timeFormat = new SimpleDateFormat(field.optJSONObject("formatter_options").optString("format"));

        dialogView = View.inflate(context, R.layout.formdatetimedialog, null);
        // The date picker is hidden but still read on accept, so the stored date is whatever it
        // holds, by default the current date.
        dialogView.findViewById(R.id.date_picker).setVisibility(View.GONE);

        datePicker       = (DatePicker) dialogView.findViewById(R.id.date_picker);
        timePicker       = (TimePicker) dialogView.findViewById(R.id.time_picker);

        dialogView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        dialogView.findViewById(R.id.accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // DatePicker months are zero-based like Calendar's, and seconds are zero, so
                // picking 14:05 gives 14:05:00 local time on the picker's date.
                calendar = new GregorianCalendar(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                        timePicker.getCurrentHour(), timePicker.getCurrentMinute());

                time =  calendar.getTimeInMillis();

                // DateFormat.format accepts a Number and treats it as epoch milliseconds.
                String formatted = timeFormat.format(time);

                value.setText(formatted);

                alertDialog.dismiss();

                //If this field is linked to to another with
                //this id, call its update method
                miaFormComponent.onUpdate();

                //If this is an interdependent field, let everyone know
                miaFormComponent.onFieldInteraction(FormTime.this);
            }
        });

        //Set placeholder if we have one and we should use it
        if(field.has("placeholder") && field.optString("placeholder").length() > 0){
            // The placeholder becomes the hint of the label view, not of the value view.
            label.setHint(StringUtils.localize(context, field.optString("placeholder")));
        }

        //Set label if there's one to set
        if(field.has("label") && field.optString("label").length()>1){

            // A label of a single character is skipped, because the check requires more than one
            // character.
            label.setText(StringUtils.localize(context, field.optString("label")));
        }

        value.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is only created further down in getView, but this listener can only
                // run after getView returns, so the dialog exists by then.
                alertDialog.show();
            }
        });

        //Lastly, instantiate a new alert dialog layout to be used
        alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setView(dialogView);

        // The field starts at the current time, so it is never blank after getView.
        time = System.currentTimeMillis();

        String formatted = timeFormat.format(time);

        value.setText(formatted);

        return super.getView();
    }

    /*
     * Called to specify the style for a certain
     * form
     */
    @Override
    public void styleView(){

        super.styleView();

        // Opaque ARGB colour for the value text, applied after the base styling.
        value.setTextColor(0xFF3498DB);
    }

    /*
     * Called to check if current value is
     * of the correct kind/value.
     */
    @Override
    public boolean checkFieldValidity(){

        // "isRequired" is read as a boolean, while "mandatory" only counts when its string equals
        // "1", ignoring case.
        boolean isValid = false, required = false, mandatory = false;

        if (this.getJSONObject().has("isRequired") && this.getJSONObject().optBoolean("isRequired")){

            required = true;
        }

        if(this.getJSONObject().has("mandatory") && this.getJSONObject().optString("mandatory").equalsIgnoreCase("1")){

            mandatory = true;
        }

        if ((!required && !mandatory) || value.getText().toString().length() != 0) {

            try {

                // The parsed date is discarded; only whether the text matches the pattern decides
                // validity.
                timeFormat.parse(value.getText().toString());

                isValid = true;

            } catch (ParseException e) {
            }
        }

        return isValid;
    }

    @Override
    public String onGetValueRequested() {

        // Submits the displayed formatted text, not the millisecond time.
        return value.getText().toString();
    }

    @Override
    public void onSetValueRequested(Object obj) {


    }

    @Override
    public void clearField() {

        // Clearing resets the field to the current time rather than blanking it, matching the
        // state getView leaves.
        time = System.currentTimeMillis();

        String formatted = timeFormat.format(time);

        value.setText(formatted);
    }
}
