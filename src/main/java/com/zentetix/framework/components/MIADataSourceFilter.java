/*
 * Holds the current filter set for the datasource identified by datasource_uid from args, and
 * makes that datasource reload with it. Filters arrive through three receptors: a raw value
 * wrapped under output_filter_name, a ready JSONObject that is also emitted, or a JSONObject that
 * is only stored. onMessageReceived answers queries for the filters and the filter name. It also
 * forwards adapter selections and set values to the datasource as name/value pairs.
 */
package com.zentetix.framework.components;

import android.os.Bundle;

import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.junctions.Receptor;
import com.zentetix.framework.junctions.Receptors;
import com.zentetix.framework.junctions.Signal;
import com.zentetix.framework.junctions.Signals;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each receptor pairs an incoming junction name with the private method that handles it;
 * "filter.emitData" is tied to the onEmitData signal that carries the filters.
 */
@Receptors(
        {
                @Receptor({"filter.perform", "filterPerform"}),
                @Receptor({"filter.perform_filters", "filterPerformFilters"}),
                @Receptor({"filter.perform_from_event", "filterPerformFromEvent"})
        }
)
@Signals(
        {
                @Signal({"filter.emitData", "onEmitData"})
        }
)
public class MIADataSourceFilter extends MIABaseComponent {

    // Uid of the datasource this filter drives; every filter message is dispatched to it, and
    // reloadDataSource looks it up by this uid.
    String datasource_uid;
    String output_filter_name;
    // Stays null until one of the filter receptors runs, so getFilters returns null before then.
    JSONObject filters;

    @Override
    public boolean hasUI() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);

        datasource_uid = getComponent().optJSONObject("args").optString("datasource_uid");
        output_filter_name = getComponent().optJSONObject("args").optString("output_filter_name");

        getMiaBaseComponentContainer().getDispatcher().registerComponent(onUidRequested(), onNameRequested(), datasource_uid, this);

        componentIsReady();
    }

    @Override
    public void onComponentsReady() {

    }

    @Override
    public Object onMessageReceived(String source_ui_instance, String source_component_name, Object params) {
        Object ret = null;

        MessageModel params_message_model = new MessageModel();
        // Params that are not a MessageModel fall back to an empty MessageModel.
        if (params instanceof MessageModel) {
            params_message_model = (MessageModel) params;
        }

        String trigger_event = params_message_model.getTrigger_event();

        if (trigger_event.equalsIgnoreCase("getFilters")) {
            ret = filters;
        }
        else if (trigger_event.equalsIgnoreCase("adapter.get_filter_name")) {
            //logic for the adapter
            ret = output_filter_name;
        }
        else if (trigger_event.equalsIgnoreCase("adapter.did_perform")) {
            //logic for the adapter
            Logger.onChannel(Channel.DEBUG, "# CATEGORY FILTERED. MIADataSourceFilter, with id : " + getComponent().optString("uid") + ", will filter this request (instanceid=" + getMiaBaseComponentContainer().getInstance_id()+")");
            // Only a BasicNameValuePair message is forwarded, wrapped in a one-element list as the
            // message of filterDataWithArgs; anything else is logged and dropped.
            if (params_message_model.getMessage() != null && params_message_model.getMessage() instanceof BasicNameValuePair) {
                BasicNameValuePair param = (BasicNameValuePair) params_message_model.getMessage();
                ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
                nameValuePairs.add(param);

                MessageModel filterDataWithArgs = new MessageModel(nameValuePairs, null, "filterDataWithArgs");
                getDispatcher().dispatchMessageByComponentId(datasource_uid, filterDataWithArgs);
            }
        }
        else if (trigger_event.equalsIgnoreCase("setValue")) {
            if (params_message_model.getMessage() != null) {
                ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
                Logger.onChannel(Channel.DEBUG, "# ENCODED STRING WILL BE : " + params_message_model.getMessage().toString());
                // The message's string form becomes the value under output_filter_name; for
                // example, name "category" and message 7 give the pair category=7, sent as
                // performDismissFromContainer.
                nameValuePairs.add(new BasicNameValuePair(this.output_filter_name, params_message_model.getMessage().toString()));

                MessageModel performDismissFromContainer = new MessageModel(nameValuePairs, null, "performDismissFromContainer");
                getDispatcher().dispatchMessageByComponentId(this.datasource_uid, performDismissFromContainer);
            }
        }

        return ret;
    }

    private void filterPerform(Object params) {
        if (params != null) {

            try {
                // A fresh object replaces any earlier filters, so only the latest value is kept;
                // for example, params 5 with output_filter_name "category" gives {"category":5}.
                filters = new JSONObject();
                // JSONObject.put throws JSONException for non-finite numbers such as NaN.
                filters.put(output_filter_name, params);
            }
            catch (JSONException je) {
                je.printStackTrace();
            }

            if (filters != null)
                fireSignal("onEmitData", filters);

            //piden al MIADataSource qu'emeti noves dades amb el filtro
            reloadDataSource();
        }
    }

    /**
     * Replaces the stored filters with the given JSONObject, emits them
     * and reloads the datasource.
     *
     * @param params filters packaged into a JSONObject
     */
    private void filterPerformFilters(Object params) {
        if (params != null && params instanceof JSONObject) {
            filters = (JSONObject) params;
            fireSignal("onEmitData", filters);
            //piden al MIADataSource qu'emeti noves dades amb el filtro
            reloadDataSource();
        }
    }

    /**
     * Replaces the stored filters with the given JSONObject and reloads
     * the datasource, without emitting them.
     *
     * @param params filters packaged into a JSONObject
     */
    private void filterPerformFromEvent(Object params) {
        if (params != null && params instanceof JSONObject) {
            filters = (JSONObject) params;
            reloadDataSource();
        }
    }

    private void reloadDataSource() {
        // The datasource is looked up in this container by uid; when none is found, nothing
        // reloads.
        MIADataSource datasource = (MIADataSource) getMiaBaseComponentContainer().getComponentById(datasource_uid);
        if (datasource != null) datasource.reloadDSExternally();
    }
}
