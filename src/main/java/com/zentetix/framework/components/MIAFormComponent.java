/*
 * Builds a scrollable vertical form from the JSON configuration under args.inline_model_conf and
 * then serves it through messages, receptors and signals. When the view is created, initialize
 * reads the configuration, and each group's field names are matched against the visible and hidden
 * field definitions. The resulting FormField list, kept in formFields, is the shared state that
 * every later method walks. onViewCreated styles the built views and reports readiness, after
 * which onComponentsReady asks its target component for data. A field counts as required when
 * isRequired is true or mandatory is "1", and that rule drives the listener report in onUpdate as
 * well as the error dialogs and signals.
 */
package com.zentetix.framework.components;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.zentetix.framework.R;
import com.zentetix.framework.components.form.data.BaseFormData;
import com.zentetix.framework.components.form.data.FormManager;
import com.zentetix.framework.components.form.fields.FormField;
import com.zentetix.framework.components.form.fields.FormFieldFactory;
import com.zentetix.framework.components.form.fields.FormSerializationListener;
import com.zentetix.framework.components.form.fields.HiddenField;
import com.zentetix.framework.components.form.serialization.FormSerializationFactory;
import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.core.NavigationFactory;
import com.zentetix.framework.junctions.Receptor;
import com.zentetix.framework.junctions.Receptors;
import com.zentetix.framework.junctions.Signal;
import com.zentetix.framework.junctions.Signals;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;
import com.zentetix.framework.utils.StringUtils;
import com.zentetix.framework.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Component FormComponent
 */
@Receptors({
        // Each receptor pairs an external name with the name of the private method below that
        // handles it, for example select_field with selectField.
        @Receptor({"form.perform_data_send", "performDataSend"}),
        @Receptor({"serialize", "formSerialize"}),
        @Receptor({"deserialize", "formDeserialize"}),
        @Receptor({"field_value", "getFieldValue"}),
        @Receptor({"set_field_value", "setFieldValue"}),
        @Receptor({"select_field", "selectField"}),
        @Receptor({"fields_values", "setAllFieldValues"}),
        })
@Signals({
        // Each signal's second name is the one passed to fireSignal in this class, for example
        // onFormData for form.data.
        @Signal({"form.data", "onFormData"}),
        @Signal({"form.container_did_load", "onFormContainerDidLoad"}),
        @Signal({"validation_err_message", "onValidationErrorMessage"}),
        @Signal({"serialized_data", "onSerializedData"}),
        @Signal({"field_interaction", "onFieldInteraction"}),
        @Signal({"value", "onValue"}),
        })
public class MIAFormComponent extends MIABaseComponent {

    // Fields in display order, filled once in onCreateView. Hidden fields are kept here too, so
    // they take part in validation, serialization and value lookup, but they get no view in the
    // layout.
    private ArrayList<FormField> formFields;

    /*
    *  VARS
    */
    private JSONObject args;
    private JSONObject table_conf;
    private JSONObject actions;
    private LinearLayout form;
    private String confirm_message;
    private MIADataSenderTmpl1.UpdateListener updateListener;
    // Read from args; only the value 1 is passed to every created visible field as true, and any
    // other value as false.
    private int allows_responder_chain;
    // Outer scroll view returned by onCreateView; it holds the form layout as its only child and
    // is the view styled in onViewCreated.
    private ScrollView formContainer;

    private JSONArray groups;
    private JSONArray fields;
    private JSONArray hidden_fields;

    // Built anew from model_provider_class on each dataChanged message.
    private BaseFormData baseFormData;

    @Override
    public boolean hasUI() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container_, Bundle savedInstanceState) {
        super.onCreateView(inflater, container_, savedInstanceState);

        /* creo il ScrollView */
        formContainer = new ScrollView(getContext());
        formContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        formContainer.setVerticalScrollBarEnabled(false);
        formContainer.setHorizontalScrollBarEnabled(false);
        formContainer.setFillViewport(true);


        /* creo il Main Container */
        form = new LinearLayout(getContext());
        form.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        form.setOrientation(LinearLayout.VERTICAL);
        form.setGravity(Gravity.TOP);

        try {
            // table_insets is read as [top, left, bottom, right] in dp and converted to pixels;
            // for example "8" at density 2.0 gives 16 px. A missing array, a non-numeric entry or
            // fewer than four entries throws here, and since the exception is only printed the
            // form gets no padding.
            JSONArray table_insets_array = getComponent().optJSONObject("args").optJSONArray("table_insets");
            int[] table_insets = new int[table_insets_array.length()];

            for (int i = 0; i < table_insets_array.length(); i++) {
                table_insets[i] = (int) (getResources().getDisplayMetrics().density * Float.parseFloat(table_insets_array.optString(i)));
            }
            // setPadding takes left, top, right, bottom, hence the reordered indexes.
            form.setPadding(table_insets[1], table_insets[0], table_insets[3], table_insets[2]);
            form.setClipToPadding(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Must run before the loops below, since they read groups, fields and hidden_fields, which
        // are set there.
        initialize();

        formFields = new ArrayList<>();

        /* build fields */
        /* create form fields */
        for (int i = 0; i < groups.length(); i++) {

            ArrayList<FormField> arr_group = new ArrayList<>();

            try {
                // Group order and the order of names inside each group set the display order. A
                // name that matches no definition adds nothing, and a name matching several
                // definitions adds one field per match.
                for (int j = 0; j < groups.optJSONObject(i).optJSONArray("fields").length(); j++) {

                    for (int k = 0; k < fields.length(); k++) {

                        // Names are compared ignoring case. put writes group_name into the
                        // definition object held in the fields array itself, so the created field
                        // carries the name of its group.
                        if (fields.optJSONObject(k).optString("name").equalsIgnoreCase(groups.optJSONObject(i).optJSONArray("fields").optString(j))) {

                            arr_group.add(
                                    FormFieldFactory.createFormField(
                                            this,
                                            getContext(),
                                            form,
                                            fields
                                                    .optJSONObject(k)
                                                    .put("group_name", groups.optJSONObject(i).optString("name")),
                                            allows_responder_chain == 1,
                                            false));
                        }
                    }

                    // Hidden definitions are matched the same way but always become HiddenField
                    // instances, built with false and true as the final two arguments.
                    for (int k = 0; k < hidden_fields.length(); k++) {

                        if (hidden_fields.optJSONObject(k).optString("name").equalsIgnoreCase(groups.optJSONObject(i).optJSONArray("fields").optString(j))) {

                            arr_group.add(new HiddenField(
                                    this,
                                    getContext(),
                                    form,
                                    hidden_fields.optJSONObject(k)
                                            .put("group_name", groups.optJSONObject(i).optString("name")),
                                    false,
                                    true));
                        }
                    }

                }
            } catch (JSONException e) {
                // Only a JSONException from put lands here; the fields gathered so far for this
                // group are still kept.
                e.printStackTrace();
            }

            // Toggles are moved after the other fields of the group, and removeAll followed by
            // addAll keeps their relative order. Example: [text, toggle, button, email] becomes
            // [text, button, email, toggle] here and [text, email, toggle, button] after the
            // button pass.
            ArrayList<FormField> toggleGoesDown = new ArrayList<>();

            /* cerco i togglecontrol nel gruppo e li piazzo back */
            for (FormField formField : arr_group) {
                if (formField.getJSONObject().optString("control_type").equalsIgnoreCase("toggle")) {
                    toggleGoesDown.add(formField);
                }
            }

            arr_group.removeAll(toggleGoesDown);
            arr_group.addAll(toggleGoesDown);


            /* riporto in fondo il pulsante */
            ArrayList<FormField> buttonGoesDown = new ArrayList<>();

            /* cerco i pulsanti nel gruppo e li piazzo back */
            for (FormField formField : arr_group) {
                if (formField.getJSONObject().optString("control_type").equalsIgnoreCase("button")) {
                    buttonGoesDown.add(formField);
                }
            }

            arr_group.removeAll(buttonGoesDown);
            arr_group.addAll(buttonGoesDown);


            // Groups are appended in sequence, so formFields holds each group's fields one group
            // after another.
            formFields.addAll(arr_group);
        }

        /* add fields to the container */
        for (FormField formField : formFields) {
            // Hidden fields stay in formFields but get no view.
            if (!formField.isHidden()) {

                /* get the preformatted View by the field */
                View view = formField.getView();
                form.addView(view);
            }
        }

        formContainer.addView(form);

        // formContainer was assigned above, so the plain View fallback is not reached here.
        return (formContainer != null ? formContainer : new View(getContext()));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        /* StyleView */
        for (FormField formField : formFields) {
            // Only visible fields are styled, matching the views added in onCreateView.
            if (!formField.isHidden()) {
                formField.styleView();
            }
        }

        styleComponent(formContainer);

        // Readiness is reported only after every visible field and the container have been styled.
        componentIsReady();
    }

    @Override
    public void onPostResume() {
        super.onPostResume();

        // Fires on every resume, not just the first, with no payload.
        fireSignal("onFormContainerDidLoad", null);
    }

    @Override
    public Object onMessageReceived(String componentId, String componentName, Object message) {

        // A message that is not a MessageModel is handled as an empty MessageModel.
        MessageModel request = new MessageModel();

        if (message instanceof MessageModel) {
            request = (MessageModel) message;
        }

        String trigger_event = request.getTrigger_event();

        // Trigger events are compared ignoring case; an unknown event falls through and returns
        // null.
        if (trigger_event.equalsIgnoreCase("onUpdateListenerGiven")) {

            if (request.getExtra_info() instanceof MIADataSenderTmpl1.UpdateListener) {
                // An extra_info of another type leaves any earlier listener in place, yet onUpdate
                // still runs and reports to that listener.
                updateListener = (MIADataSenderTmpl1.UpdateListener) request.getExtra_info();
            }

            onUpdate();

        } else if (trigger_event.equalsIgnoreCase("showDialog")) {

            // Only an extra_info whose text is forRequiredFields, in any case, limits the dialog
            // to required fields; anything else, including null, checks every field.
            showDialog(
                    (request.getExtra_info() != null &&
                    request.getExtra_info().toString().equalsIgnoreCase("forRequiredFields")));

        } else if (trigger_event.equalsIgnoreCase("getFormData")) {

            ArrayList<FormSerializationListener> formSerializationListeners = new ArrayList<FormSerializationListener>();

            for (FormField formField : formFields) {
                formSerializationListeners.add(formField);
            }

            // The text of extra_info is handed to the serializer as its first argument, so
            // getFormData needs a non-null extra_info or toString throws.
            Object object = FormSerializationFactory.serializeForm(request.getExtra_info().toString(), formSerializationListeners);

            Logger.onChannel(Channel.DEBUG, "# FORMDATA : " + object);

            // Fields are cleared after serializing, so each getFormData returns the current values
            // and leaves the form empty.
            clearAllFields();

            return object;

        } else if (trigger_event.equalsIgnoreCase("dataChanged")) {

            JSONObject data = (JSONObject) request.getMessage();

            // The message must be a JSONObject or the cast throws. The model provider class named
            // in args builds a form-data object over the form layout, which then updates the view.
            baseFormData = FormManager.getFormView(getComponent().optJSONObject("args").optString("model_provider_class"), getActivity(), form, data);

            baseFormData.updateView();

        }


        return null;
    }

    @Override
    public void onComponentsReady() {
        // Once all components are ready, asks the component given by onTargetUidRequested for its
        // data, sending extra_info "FALSE".
        MessageModel dataRequested = new MessageModel();
        dataRequested.setTrigger_event("dataRequested");
        dataRequested.setExtra_info("FALSE");
        getDispatcher().dispatchMessageByComponentId(onTargetUidRequested(), dataRequested);
    }

    /**
     * Initialize data
     */
    private void initialize() {
        /* format JSON object */
        try {
            // Every value below falls back to an empty object, empty array, empty string or 0 when
            // its key is missing or the lookup fails, so later code can read groups, fields and
            // hidden_fields without null checks.
            args = getComponent().optJSONObject("args");
        } catch (Exception e) {
            args = new JSONObject();
        }

        if (args == null) {
            args = new JSONObject();
        }

        ///////////////////////////////
        try { // args
            allows_responder_chain = args.optInt("allows_responder_chain");
        } catch (Exception e) {
            allows_responder_chain = 0;
        }

        try { // args.table_conf
            table_conf = args.optJSONObject("table_conf");
        } catch (Exception e) {
            table_conf = new JSONObject();
        }

        if (table_conf == null) {
            table_conf = new JSONObject();
        }

        ///////////////////////////////
        try { // args.inline_model_conf.confirm_message
            // A missing inline_model_conf makes optJSONObject return null, and the call on that
            // null throws; the catch turns this into the default value.
            confirm_message = args.optJSONObject("inline_model_conf").optString("confirm_message");
        } catch (Exception e) {
            confirm_message = "";
        }

        try { // args.inline_model_conf.actions
            actions = args.optJSONObject("inline_model_conf").optJSONObject("actions");
        } catch (Exception e) {
            actions = new JSONObject();
        }

        if (actions == null) {
            actions = new JSONObject();
        }

        ///////////////////////////////
        try { // args.inline_model_conf.groups
            groups = args.optJSONObject("inline_model_conf").optJSONArray("groups");
        } catch (Exception e) {
            groups = new JSONArray();
        }

        if (groups == null) {
            groups = new JSONArray();
        }

        try { // args.inline_model_conf.fields
            fields = args.optJSONObject("inline_model_conf").optJSONArray("fields");
        } catch (Exception e) {
            fields = new JSONArray();
        }

        if (fields == null) {
            fields = new JSONArray();
        }

        try { // args.inline_model_conf.hidden_fields
            hidden_fields = args.optJSONObject("inline_model_conf").optJSONArray("hidden_fields");
        } catch (Exception e) {
            hidden_fields = new JSONArray();
        }

        if (hidden_fields == null) {
            hidden_fields = new JSONArray();
        }
    }

    /*
    *
    *  ############################
    *  ### NAVIGATION FUNCTIONS ###
    *  ############################ */

    /**
     * Opens the controller of the given instance as a child.
     */
    public void loadControllerByInstanceId(String instance_id) {
        // isChild is set to true on the intent through Utils before the activity is started, after
        // any permission requests.
        Intent intent = NavigationFactory.getInstance().getIntentByInstance(getContext(), instance_id);

        Utils.copyBundleValue("isChild", true, intent);

        NavigationFactory.getInstance().startActivityAfterPermissionRequests(getActivity(), intent);
    }

    // Computes two results for the stored update listener. areRequiredFieldsValid checks only
    // required fields, while areAllFieldsValid checks every field, hidden ones included. With no
    // fields both stay true, and nothing is reported when no listener has been given.
    public void onUpdate() {

        HashMap<String, Boolean> validation = new HashMap<>();
        Boolean areRequiredFieldsValid = true;
        Boolean areAllFieldsValid = true;

        for (FormField formField : formFields) {

            Boolean isRequired = false;
            Boolean mandatory = false;

            // isRequired is read as a boolean, while mandatory must be the string "1"; either one
            // marks the field as required.
            if (formField.getJSONObject().has("isRequired")) {
                if (formField.getJSONObject().optBoolean("isRequired")) {
                    isRequired = true;
                }
            }

            if (formField.getJSONObject().has("mandatory")) {
                if (formField.getJSONObject().optString("mandatory").equalsIgnoreCase("1")) {
                    mandatory = true;
                }
            }

            if (!isRequired && !mandatory) {
                continue;
            }

            if (!formField.checkFieldValidity()) {
                areRequiredFieldsValid = false;
            }

        }

        // Stops at the first invalid field, since one is enough to make the result false.
        for (FormField formField : formFields) {
            if (!formField.checkFieldValidity()) {
                areAllFieldsValid = false;
                break;
            }
        }

        validation.put("areRequiredFieldsValid", areRequiredFieldsValid);
        validation.put("areAllFieldsValid", areAllFieldsValid);

        if (updateListener != null) {
            updateListener.onUpdated(validation);
        }
    }

    // Null-safe, so it can run before onCreateView has built the list.
    public void clearAllFields() {
        if (formFields != null) {
            for (FormField formField : formFields) {
                if (formField != null) {
                    formField.clearField();
                }
            }
        }
    }

    // Shows an alert for the first failing field and returns true, or shows nothing and returns
    // false. With forRequiredFields true, a field fails only if it is required and invalid; with
    // false, any invalid field fails. Example: an invalid optional field is skipped in the first
    // mode but raises the dialog in the second.
    public boolean showDialog(boolean forRequiredFields) {

        boolean ret = true;

        for (FormField formField : formFields) {

            Boolean isRequired = false;
            Boolean mandatory = false;

            if (formField.getJSONObject().has("isRequired")) {
                if (formField.getJSONObject().optBoolean("isRequired")) {
                    isRequired = true;
                }
            }

            if (formField.getJSONObject().has("mandatory")) {
                if (formField.getJSONObject().optString("mandatory").equalsIgnoreCase("1")) {
                    mandatory = true;
                }
            }

            // The condition is true when the field passes for the chosen mode, so the loop moves
            // on to the next field.
            if (
                    (!forRequiredFields || (!isRequired && !mandatory) || formField.checkFieldValidity())
                            &&
                            (forRequiredFields || formField.checkFieldValidity())
                    ) {
                continue;
            }

            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());

            String message = formField.getJSONObject().optString("validation_error");

            // optString returns an empty string for a missing key, so missing messages reach the
            // fallback below, as does localized text that comes back empty or null.
            if (message != null) {
                message = StringUtils.localize(getContext(), message);
            }

            if (message == null || message.equalsIgnoreCase("") || message.length() == 0) {
                // Default text comes from the string resource accept_privacy.
                message = getContext().getResources().getString(R.string.accept_privacy);
            }

            dialog.setMessage(message);

            dialog.setPositiveButton(getActivity().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            dialog.show();

            // At most one dialog is shown per call.
            return ret;
        }

        return !ret;
    }

    // Returns null when every required field is valid. Otherwise it returns the validation_error
    // of the last invalid required field, since later failures overwrite earlier ones. A failing
    // field with no validation_error yields an empty string, which callers still treat as an error
    // because it is not null.
    private String isFormValid() {

        String errorMessage = null;

        for (FormField formField : formFields) {

            Boolean isRequired = false;
            Boolean mandatory = false;

            if (formField.getJSONObject().has("isRequired")) {
                if (formField.getJSONObject().optBoolean("isRequired")) {
                    isRequired = true;
                }
            }

            if (formField.getJSONObject().has("mandatory")) {
                if (formField.getJSONObject().optString("mandatory").equalsIgnoreCase("1")) {
                    mandatory = true;
                }
            }

            if (!isRequired && !mandatory) {
                continue;
            }

            if (!formField.checkFieldValidity()) {
                errorMessage = formField.getJSONObject().optString("validation_error");
            }
        }

        return errorMessage;
    }

    // Called with a field; fires onFieldInteraction with that field's name from onFieldRequested,
    // or with null if that call throws.
    public void onFieldInteraction(FormField formField) {

        String ret = null;
        try {
            ret = formField.onFieldRequested();
        } catch (Exception e) {
            e.printStackTrace();
        }

        fireSignal("onFieldInteraction", ret);
    }

    /* RECEPTORS METHODS */

    private void performDataSend(Object object) {
        // form.data carries no payload; receivers only learn that the required fields passed
        // validation.
        String formError = isFormValid();

        if (formError != null) {
            fireSignal("onValidationErrorMessage", formError);
        } else {
            fireSignal("onFormData", null);
        }
    }

    private void formSerialize(Object object) {
        String formError = isFormValid();

        if (formError != null) {
            fireSignal("onValidationErrorMessage", formError);
        } else {
            ArrayList<FormSerializationListener> formSerializationListeners = new ArrayList<FormSerializationListener>();

            for (FormField formField : formFields) {
                formSerializationListeners.add(formField);
            }

            // null is passed where getFormData passes its extra_info text.
            Object serializedFormData = FormSerializationFactory.serializeForm(null, formSerializationListeners);

            fireSignal("onSerializedData", serializedFormData);
        }
    }

    // Expects {group: {field: value}}; top-level entries that are not JSON objects are ignored.
    private void formDeserialize(Object object) {
        if (object != null && object instanceof JSONObject) {
            JSONObject deserializedFormData = (JSONObject) object;

            Iterator<String> iter = deserializedFormData.keys();

            while (iter.hasNext()) {
                String groupKey     = iter.next();
                Object groupValue   = deserializedFormData.opt(groupKey);

                if (groupValue != null && groupValue instanceof JSONObject) {
                    deserializeGroup(groupKey, (JSONObject) groupValue);
                }
            }
        }
    }

    private void deserializeGroup(String groupKey, JSONObject group) {
        Iterator<String> iter = group.keys();

        while (iter.hasNext()) {
            String fieldKey     = iter.next();
            Object fieldValue   = group.opt(fieldKey);

            // Entries whose value is null are skipped.
            if (fieldValue != null) {
                deserializeField(groupKey, fieldKey, fieldValue);
            }
        }
    }

    // Group and field names both match ignoring case, and every matching field gets the value, so
    // duplicate names are all set.
    private void deserializeField(String groupKey, String fieldKey, Object fieldValue) {
        for (FormField formField : formFields) {
            if (groupKey.equalsIgnoreCase(formField.onGroupRequested()) &&
                    fieldKey.equalsIgnoreCase(formField.onFieldRequested())) {
                formField.onSetValueRequested(fieldValue);
            }
        }
    }

    // Fires onValue once per field whose name matches, so an unknown name fires nothing and a
    // repeated name fires several times.
    private void getFieldValue(Object object) {
        if (object != null && object instanceof String) {
            String stringObject = object.toString();

            for (FormField formField : formFields) {
                if (formField.onFieldRequested().equalsIgnoreCase(stringObject)) {
                    fireSignal("onValue", formField.onGetValueRequested());
                }
            }
        }
    }

    // Works only after select_field has stored a name; the received string is set as the value of
    // every field matching that name.
    private void setFieldValue(Object object) {
        if (object != null && object instanceof String && selectedFieldName != null) {
            String stringObject = object.toString();

            for (FormField formField : formFields) {
                if (formField.onFieldRequested().equalsIgnoreCase(selectedFieldName)) {
                    formField.onSetValueRequested(object);
                }
            }
        }
    }

    // Set by selectField and kept until the next selection, so several set_field_value calls can
    // target the same field.
    private String selectedFieldName;

    private void selectField(Object object) {
        if (object != null && object instanceof String) {
            selectedFieldName = object.toString();
        }
    }

    // Keys are plain field names, unlike formDeserialize, so a name present in more than one group
    // sets all of those fields.
    private void setAllFieldValues(Object object) {
        if (object != null && object instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) object;

            Iterator<String> iter = jsonObject.keys();

            while (iter.hasNext()) {
                String key  = iter.next();
                Object obj  = jsonObject.opt(key);

                for (FormField formField : formFields) {
                    if (formField.onFieldRequested().equalsIgnoreCase(key)) {
                        formField.onSetValueRequested(obj);
                    }
                }
            }
        }
    }
}
