/*
 * Starts the controller registered under a configured instance id and carries user data along to
 * it. A "dispatch_segue" message or any of the three perform receptors runs dispatch. dispatch
 * builds the detail data from the payload, the "search" component's filters and values from the
 * current activity's intent, copies it into the instance's intent and starts it after permission
 * requests. The instance id comes from args.ctrl_instance_id and can be replaced by a
 * "dispatchInstance" message or the set-instance receptor. The loading view is shown inside
 * dispatch and dismissed by each caller afterwards.
 */
package com.zentetix.framework.components;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.core.GenericTabActivity;
import com.zentetix.framework.core.NavigationFactory;
import com.zentetix.framework.junctions.Receptor;
import com.zentetix.framework.junctions.Receptors;
import com.zentetix.framework.junctions.Signal;
import com.zentetix.framework.junctions.Signals;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;
import com.zentetix.framework.utils.JSONUtils;
import com.zentetix.framework.utils.Utils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

@Receptors({
        @Receptor({"segue.perform_with_data", "seguePerformWithData"}),
        @Receptor({"segue.perform", "seguePerform"}),
        @Receptor({"segue.perform_with_event", "seguePerformWithEvent"}),
        @Receptor({"segue.set_instance_id", "setInstanceId"}),
})
@Signals({
        @Signal({"segue.performed", "onPerformed"})
})
public class MIASegueToInstanceComponent extends MIABaseComponent {
    // * Here goes all the vars & consts
    private String instance_id = "";
    // Holds the last detail data. dispatch replaces it only when given a JSONObject, so a dispatch
    // without one keeps adding to the same object.
    private JSONObject detailData = new JSONObject();

    public boolean hasUI() {
        // * The MIASegueToInstanceComponent DOES NOT create any UI
        return false;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);

        // optString gives an empty id when ctrl_instance_id is missing.
        instance_id = this.getComponent().optJSONObject("args").optString("ctrl_instance_id");
        componentIsReady();
    }

    public Object onMessageReceived(String component_id, String component_n, Object event) {

        // * [MSG_MODEL]
        if (event instanceof MessageModel) {
            MessageModel msg_model = (MessageModel) event;

            String the_event_tmp = msg_model.getTrigger_event();
            Object event_message = msg_model.getMessage();

            // * Check for "dispatch_segue" event
            if (the_event_tmp.compareToIgnoreCase("dispatch_segue") == 0) {

                Logger.onChannel(Channel.DEBUG, "# SegueToInstance RECEIVED DISPATCH");
                boolean dispatch_response = this.dispatch(event_message);
                // * dismiss the progress bar
                this.dismissLoadingView();
                // The Boolean is true when the activity start was requested and false when
                // dispatch failed. The loading view is dismissed either way.
                return dispatch_response;

            } else if (msg_model.getTrigger_event().equalsIgnoreCase("dispatchInstance")) {
                // Only a String payload changes the id, and this branch returns null.
                if (msg_model.getMessage() != null && msg_model.getMessage() instanceof String) {
                    instance_id = msg_model.getMessage().toString();
                }

            }
        }


        return null;
    }

    public void onComponentsReady() {

    }

    // The raw value is stored. When the lookup gives null, org.json's put removes the key, so a
    // parameter absent from the current intent clears any earlier value in detailData.
    private void copyParameter(JSONObject detailData, String parameter) {
        try {
            Intent main_intent = this.getActivity().getIntent();

            // * here I must go back to the main intent from the activity (new one)
            Object lat = Utils.getBundleValue(main_intent, parameter);
            detailData.put(parameter, lat);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Both loading helpers send a one-key JSON message to the component named "loading_view",
    // keyed "loading" here and "dismiss" below.
    private void showLoadingView() {
        // * 1--- DISPATCH THE LOADING VIEW
        JSONObject loading_ratio_map = new JSONObject();
        try {
            loading_ratio_map.put("loading", "loading");
        } catch (JSONException je1) {
            je1.printStackTrace();
        }
        this.getDispatcher().dispatchMessageByComponentName("loading_view", loading_ratio_map);
    }

    private void dismissLoadingView() {
        // * 1--- DISMISS THE LOADING VIEW
        JSONObject loading_ratio_map = new JSONObject();
        try {
            loading_ratio_map.put("dismiss", "dismiss");
        } catch (JSONException je1) {
            je1.printStackTrace();
        }
        this.getDispatcher().dispatchMessageByComponentName("loading_view", loading_ratio_map);
    }

    /**
     * *
     * * This is the main segue method
     */
    private boolean dispatch(Object event_message) {
        boolean rt = false;

        try {
            Logger.onChannel(Channel.DEBUG, "# SegueToInstance: INSTANCE ID : " + instance_id);

            // * set the detail data object with the passed event message
            if (event_message != null && event_message instanceof JSONObject) {
                detailData = (JSONObject) event_message;
            }

            // * Here we manage the passage of an User state/input to the intent that will be raised
            if (detailData == null) {
                detailData = new JSONObject();
            }

            // The search component's getFilters reply is merged first, overwriting payload keys
            // with the same name. If the reply is missing or fails, the data is left as it was.
            try {
                MessageModel msgModel = new MessageModel();
                msgModel.setTrigger_event("getFilters");
                JSONObject response = (JSONObject) this.getDispatcher().dispatchMessageByComponentName("search", msgModel);

                if (response != null) {
                    Iterator<String> response_keys = response.keys();

                    while (response_keys.hasNext()) {
                        String key__ = response_keys.next();
                        Object value_ = response.opt(key__);

                        detailData.put(key__, value_);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Intent values are copied after the filters, so they take precedence over filter
            // values with the same key.
            copyParameter(detailData, "legacy_args");
            copyParameter(detailData, "lat");
            copyParameter(detailData, "lng");
            copyParameter(detailData, "context_args");
            copyParameter(detailData, "request_type");

            this.showLoadingView();

            // * 2--- GET THE INTENT RELATED TO INSTANCE ID
            Intent ii = NavigationFactory.getInstance().getIntentByInstance(this.getContext(), instance_id);

            JSONObject ii_values = JSONUtils.HashMapToJSONObject(Utils.getBundleValues(ii));

            // controller_args is parsed from its string form, and its legacy_args replaces the one
            // copied above. If the extra is absent or not valid JSON, the exception is only
            // printed and the earlier legacy_args stays.
            try {
                Object needed_args = ii_values.opt("controller_args");
                JSONObject needed_args_JSON = new JSONObject(needed_args.toString());
                Object real_needed_args = needed_args_JSON.opt("legacy_args");
                detailData.put("legacy_args", real_needed_args);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Removing the payload's controller_args stops it from overwriting the intent's own
            // when detailData is copied into the extras below.
            if (ii_values != null && ii_values.has("controller_args") && detailData != null && detailData.has("controller_args")) {
                detailData.remove("controller_args");
            }

            try {
                // * here we check if the detailData object contains a "uniqueid" key
                String uniqueid_gid = detailData.optString("uniqueid");
                if (uniqueid_gid != null && uniqueid_gid.length() > 0 && !uniqueid_gid.equals("")) {
                    detailData.put("gid", uniqueid_gid);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            Utils.copyBundleValues(JSONUtils.JSONObjectToHashMap(detailData), ii);
            Utils.copyBundleValue("isChild", true, ii);

            Logger.onChannel(Channel.DEBUG, "# ASKING PERMISSIONS FROM SEGUE TO INSTANCE");

            // * here we fire a signal to "let the bubble know"
            this.fireSignal("onPerformed", detailData);

            // A tab host activity from GenericTabActivity is preferred for starting the intent,
            // and the component's own activity is used only when that returns null.
            Activity main_activity = GenericTabActivity.getActivity();
            if (main_activity == null) {
                main_activity = this.getActivity();
            }

            NavigationFactory.getInstance().startActivityAfterPermissionRequests(main_activity, ii);
            rt = true;

        } catch (Exception e) {
            // Any exception makes dispatch return false. rt becomes true only after the start
            // request returns without throwing.
            e.printStackTrace();
            try {
                return false;
            } catch (Exception ep) {
                ep.printStackTrace();
            }
        }

        return rt;
    }

    // Dispatches with the event as the payload. seguePerform and seguePerformWithEvent pass null
    // instead, so they reuse the current detailData and ignore their event.
    private void seguePerformWithData(Object event) {
        this.dispatch(event);
        this.dismissLoadingView();
    }

    private void seguePerform(Object event) {
        this.dispatch(null);
        this.dismissLoadingView();
    }

    private void seguePerformWithEvent(Object event) {
        this.dispatch(null);
        this.dismissLoadingView();
    }

    private void setInstanceId(Object event) {
        if (event == null) {
            return;
        }
        // A null event is ignored. Any other event is stored in its string form, so the number 42
        // becomes "42".
        instance_id = "" + event;
    }
}
