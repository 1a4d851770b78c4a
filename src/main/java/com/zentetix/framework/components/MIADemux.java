/*
 * Picks one value out of a JSON structure by a configured key and passes it on. Through receptors
 * it stores the structure and key and fires onValue with the selected value. Through messages it
 * answers getValue by asking the "mia.context" component and replays saved dismiss data on resume.
 * It also forwards the keyed value of changed data as setValue to every component targeting its
 * uid.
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
import com.zentetix.framework.objectstore.ObjectStore;

import org.json.JSONObject;

@Receptors(
        {
                @Receptor({"structure", "setStructure"}),
                @Receptor({"key", "setKey"}),
                @Receptor({"emit", "demuxEmit"}),
                @Receptor({"structure_emit", "setStructureAndEmit"})
        }
)
@Signals(
        {
                @Signal({"value", "onValue"})
        }
)
public class MIADemux extends MIABaseComponent {
    private JSONObject map = null;
    // Replaced by the "args" key on create or by the key receptor; setKey ignores null and
    // optString never returns null, so this stays non-null.
    private String key = "";
    // Read on container resume to replay data stored under "dismissSegueData".
    private ObjectStore objectStore;

    @Override
    public boolean hasUI() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);

        //init objectstore
        objectStore = new ObjectStore(getContext());

        try {
            key = getComponent().optJSONObject("args").optString("key");
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        componentIsReady();
    }

    @Override
    public void onComponentsReady() {
        MessageModel dataRequested = new MessageModel();
        dataRequested.setTrigger_event("dataRequested");
        dataRequested.setExtra_info("FALSE");
        // Once every component is ready, asks the target component for its data, passing "FALSE"
        // as extra info.
        getDispatcher().dispatchMessageByComponentId(onTargetUidRequested(), dataRequested);
    }


    @Override
    public Object onMessageReceived(String source_ui_instance, String source_component_name, Object params) {
        Object ret = null;

        MessageModel params_message_model = new MessageModel();
        if (params instanceof MessageModel) {
            params_message_model = (MessageModel) params;
        }

        String trigger_event = params_message_model.getTrigger_event();

        if (trigger_event.equalsIgnoreCase("getValue")) {
            MessageModel messageModel = new MessageModel();
            messageModel.setTrigger_event("getValueOfKey");
            messageModel.setExtra_info(key);
            ret = getDispatcher().dispatchMessageByComponentName("mia.context", messageModel);
            Logger.onChannel(Channel.DEBUG, "# getValue : returning " + ret + " from mia.demux");
        }
        else if (trigger_event.compareToIgnoreCase("container.on_resume") == 0) {
            // Resume replays data only when the store holds "dismissSegueData"; its entry under
            // key, or null when the entry is missing, becomes the onResumed message.
            if (objectStore.contains("dismissSegueData") && key != null) {
                MessageModel onResumed = new MessageModel(null, null, "onResumed");
                onResumed.setMessage(objectStore.get("dismissSegueData", JSONObject.class).opt(key));
                getDispatcher().dispatchMessageByComponentId(onTargetUidRequested(), onResumed);
            }
        }
        else if (trigger_event.equalsIgnoreCase("dataChanged")) {
            if (params_message_model.getMessage() instanceof JSONObject) {

                JSONObject data = (JSONObject) params_message_model.getMessage();
                if (data != null) {
                    Object valueData = null;
                    // A missing key still sends setValue, with a null value; for example, data
                    // {"a":1} and key "b" send null.
                    if (data.has(this.key))
                        valueData = data.opt(this.key);

                    //sends the value to all components targeting this uid
                    MessageModel setValueMessageModel = new MessageModel(valueData, null, "setValue");
                    // The message goes to every component that targets this uid, not only to
                    // onTargetUidRequested().
                    getDispatcher().dispatchMessageToAllTargeting(getComponent().optString("uid"), setValueMessageModel);
                }
            }
        }

        return ret;
    }

    private void setStructure(Object structure) {
        if (structure instanceof JSONObject)
            map = (JSONObject) structure;
    }

    private void setKey(Object key) {
        if (key != null)
            this.key = key.toString();
    }

    /**
     * Fires onValue with the value stored under the key, or with the whole
     * map when there is no such value.
     */
    private void demuxEmit(Object params) {
        // With map {"a":1,"b":2}, key "b" emits 2 and key "c" emits the whole map; a null map
        // emits null.
        if (map != null && key != null && map.opt(key) != null)
            fireSignal("onValue", map.opt(key));
        else
            fireSignal("onValue", map);
    }

    // A param that is not a JSONObject leaves the previous map in place, and the map is still
    // emitted.
    private void setStructureAndEmit(Object param) {
        setStructure(param);
        demuxEmit(null);
    }
}
