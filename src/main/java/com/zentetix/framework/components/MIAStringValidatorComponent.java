/*
 * Holds one value and reports on it through signals: whether it is null, whether it is a String,
 * and whether it matches a comparison string read from args. It has no view of its own. Each
 * receptor entry pairs an incoming event name with a private method, and each signal entry pairs
 * an outgoing event with the signal name passed to fireSignal. The set receptors write
 * to_compare_string and the check, validate and compare receptors read it, so a value must be set
 * before the others report anything useful.
 */
package com.zentetix.framework.components;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.zentetix.framework.junctions.Receptor;
import com.zentetix.framework.junctions.Receptors;
import com.zentetix.framework.junctions.Signal;
import com.zentetix.framework.junctions.Signals;

@Receptors({
        @Receptor({"string_validator.compareString", "compareString"}),
        @Receptor({"string_validator.toString", "toString"}),
        @Receptor({"string_validator.validate", "validate"}),
        @Receptor({"string_validator.set_value", "setValue"}),
        @Receptor({"string_validator.check", "check"}),
        @Receptor({"string_validator.set_and_check", "setAndCheck"}),
        @Receptor({"string_validator.set_and_validate", "setAndValidate"})})
@Signals({
        @Signal({"string_validator.is_string", "onString"}),
        @Signal({"string_validator.not_string", "onNotString"}),
        @Signal({"string_validator.not_null", "onNotNull"}),
        @Signal({"string_validator.is_null", "onNull"}),
        @Signal({"string_validator.are_equals", "onEquals"}),
        @Signal({"string_validator.not_equals", "onNotEquals"}),
        @Signal({"string_validator.convertedString", "onConvertedString"})})

public class MIAStringValidatorComponent extends MIABaseComponent {

    // Keeps its initial value when args or the key is missing; a missing args object throws in
    // onCreate and the exception is caught there.
    private String comparison_string = "";
    private Object to_compare_string = "";

    @Override
    public boolean hasUI() {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Try to parse what is expected to be compared against when the string validator is created.
        try {
            this.comparison_string = getComponent().optJSONObject("args")
                    .optString("comparison_string");
        } catch (Exception e){
            e.printStackTrace();
        }

        setRetainInstance(true);
        componentIsReady();
    }

    @Override
    public void onComponentsReady() {
        super.onComponentsReady();
    }

    @Override
    public Object onMessageReceived(String sender_uid, String trigger_event, Object message) {
        return null;
    }

    private void compareString(Object message){
        // Nothing fires while the value is null; otherwise the match ignores case, so with
        // comparison_string "Yes" a stored "YES" fires onEquals.
        if(to_compare_string != null)
            if(this.comparison_string.equalsIgnoreCase(to_compare_string.toString()))
                fireSignal("onEquals", to_compare_string);
            else
                fireSignal("onNotEquals", to_compare_string);
    }

    private void toString(final Object message){
        if (to_compare_string != null && to_compare_string instanceof String)
            fireSignal("onConvertedString", to_compare_string);
    }

    private void validate(final Object message){

        if(to_compare_string != null)
            if(to_compare_string instanceof String)
                fireSignal("onString", to_compare_string);
            else
                fireSignal("onNotString", to_compare_string);

    }

    private void setValue(final Object object){

        // Stores the text form rather than the object itself, so after this call validate fires
        // onString unless the value is null.
        to_compare_string = object != null ? object.toString() : null;

    }

    private void check(final Object object){
        if(to_compare_string == null)
            fireSignal("onNull", to_compare_string);
        else
            fireSignal("onNotNull", to_compare_string);

    }

    private void setAndCheck(final Object message){

        // A null message keeps the previous value rather than clearing it, so the check reports on
        // whatever was stored before.
        if(message != null)
            to_compare_string = message;

        check(to_compare_string);
    }

    private void setAndValidate(final Object message){
        // Unlike setValue, this keeps the raw object, so passing the number 5 here makes validate
        // fire onNotString.
        if(message != null)
            to_compare_string = message;

        validate(to_compare_string);
    }

}
