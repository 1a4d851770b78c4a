package com.zentetix.framework.components;

import android.os.Bundle;

import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.junctions.Receptor;
import com.zentetix.framework.junctions.Receptors;
import com.zentetix.framework.junctions.Signal;
import com.zentetix.framework.junctions.Signals;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A component that pairs a configured key with incoming values into a map and emits it,
 * also forwarding it to the filter and the target component when a [setValue] message arrives.
 */
@Receptors({
        @Receptor({"set_key", "setKey"}),
        @Receptor({"set_value", "setValue"}),
        @Receptor({"emit", "muxEmit"}),
            @Receptor({"set_value_emit", "setValueAndEmit"})
})

@Signals({
        @Signal({"value", "onValue"})
})
public class MIAMux extends MIABaseComponent {

    //configurable properties
    private String key = null;
    private int autoclean = 0;

    //runtime variables
    private JSONObject map = null;

    @Override
    public boolean hasUI() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRetainInstance(true);

        try{
            // optString returns "" when the key is absent, so the key is then empty rather than
            // null.
            key = getComponent().optJSONObject("args").optString("key");
        }catch (Exception e){
            e.printStackTrace();
        }

        try{
            // Only an exact parsed value of 1 turns on autoclean; "1.9" truncates to 1, "0.5" to
            // 0.
            autoclean = (int)Float.parseFloat(getComponent().optJSONObject("args").optString("autoclean"));
        }catch (Exception e){
            e.printStackTrace();
        }

        /**
         * we mark the component as ready
         */
        componentIsReady();
    }

    @Override
    public void onComponentsReady() {

    }
    @Override
    public Object onMessageReceived(String componentId, String componentName, Object message) {

        /**
         * we init the message model if it is supported
         */
        MessageModel request = new MessageModel();
        if (message instanceof MessageModel){
            request = (MessageModel)message;
        }

        // A null payload is ignored, so the map and key keep their previous state.
        if (request.getTrigger_event().equalsIgnoreCase("setValue") && request.getMessage() != null){
            //we create the structure to link throw the plugs
            map = new JSONObject();

            if (key != null) {
                try {
                    // A JSON failure leaves the map empty, but it is still dispatched below.
                    map.put(key, request.getMessage());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                    /**
                     * we request the data refresh from the filter
                     */
                    MessageModel doRefresh = new MessageModel(
                            map, null, "setValue"
                    );
                    // The filter is addressed by component name, so every component with that name
                    // gets the map.
                    getDispatcher().dispatchMessageByComponentName("mia.data_source.filter",
                            doRefresh
                    );

                /**
                 * we now call the action that collect data in the collector
                 */
                MessageModel addEmitArray = new MessageModel(null, null,
                        "addEmitArray");
                addEmitArray.setMessage(map);
                // addEmitArray goes first, then dataChanged, both to the same target with the same
                // map object.
                getDispatcher().dispatchMessageByComponentId(onTargetUidRequested(),
                        addEmitArray);
                /**
                 * we order the component to append [map] to its data collected
                 */
                MessageModel setData = new MessageModel(null, null,
                        "dataChanged");
                setData.setMessage(map);
                getDispatcher().dispatchMessageByComponentId(onTargetUidRequested(),
                        setData);
            }

            // With autoclean on, a new key must be set before the next value is mapped.
            if (autoclean == 1){
                key = null;
            }
        }

        return null;
    }


    /**
     * We configure the key for the jsonObject
     * @param k the key in string format
     */
    private void setKey(Object k){
        if (k != null){

            // Null is ignored, so a key can be cleared only by autoclean.
            key = k.toString();
        }
    }

    /**
     * We put the values into the Object map
     * @param v the value to assign in
     */
    private void setValue(Object v){
        //we create the structure to link throw the plugs
        map = new JSONObject();

        if (key != null) {

            try {
                map.put(key, v);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (autoclean == 1){
            key = null;
        }
    }

    private void muxEmit(Object any){
        /**
         * emit the map when it holds a value
         */
        if (map != null && map.length() > 0) {
            fireSignal("onValue", map);

        }
    }



    private void setValueAndEmit(Object any){
        // Autoclean clears the key before the emit, but the map already holds the pair.
        setValue(any);
        muxEmit(null);
    }

}
