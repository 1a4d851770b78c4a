package com.zentetix.framework.components;

import android.os.Bundle;

import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.junctions.Signal;
import com.zentetix.framework.junctions.Signals;
import com.zentetix.framework.utils.JSONUtils;
import com.zentetix.framework.utils.Utils;

/**
 * a component without UI that requests data from the configured data source and forwards
 * every data change to the configured map view component.
 */
@Signals({
        @Signal({"map_manager:emit_data", "onEmitData"})
})
public class MIAMapAnnotationsManager extends MIABaseComponent{
    //configuration properties
    private int clear_previous_annotations = 0;
    private String data_source_component_id = "";
    private String map_view_component_id = "";
    private String data_uniqueness_field = "";

    @Override
    public boolean hasUI() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRetainInstance(true);


        /**
         * we initialize the properties configured
         */
        try {
            // Parsing through float accepts values like "1.0"; a missing or non-numeric arg keeps
            // 0.
            this.clear_previous_annotations =
                    (int)Float.parseFloat(getComponent().optJSONObject("args").optString("clear_previous_annotations"));
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            // A missing args object throws here and leaves the field as the empty string.
            this.data_source_component_id = getComponent().optJSONObject("args").optString("data_source_component_id");
        }catch (Exception e){
            e.printStackTrace();
        }


        try {
            this.map_view_component_id = getComponent().optJSONObject("args").optString("map_view_component_id");
        }catch (Exception e){
            e.printStackTrace();
        }



        try{
            this.data_uniqueness_field = getComponent().optJSONObject("args").optString("data_uniqueness_field");
        }catch (Exception e){
            e.printStackTrace();
        }



        /**
         * Register the component in the dispatcher together with its data source component id
         */
        getDispatcher().registerComponent(
                getComponent().optString("uid"),
                getComponent().optString("name"),
                this.data_source_component_id,
                this
        );


        /**
         * we have determined our configuration so we mark ourself as ready
         */
        componentIsReady();

    }

    @Override
    public void onComponentsReady() {
        /**
         * we request the data to the data_source_component_id
         */
        MessageModel model = new MessageModel();
        // The data source answers with "dataChanged", which onMessageReceived forwards to the map
        // view.
        model.setTrigger_event("dataRequested");
        model.setExtra_info("FALSE");

        getDispatcher().dispatchMessageByComponentId(this.data_source_component_id, model);

        /**
         * we fire the data event emission with the activity bundle values
         */
        fireSignal("onEmitData", JSONUtils.HashMapToJSONObject(
                Utils.getBundleValues(getActivity())
        ));

    }

    @Override
    public Object onMessageReceived(String componentId, String componentName, Object message) {

        MessageModel request = new MessageModel();
        // A message that is not a MessageModel falls back to an empty model, whose trigger event
        // is assumed non-null.
        if (message instanceof MessageModel){
            request = (MessageModel)message;
        }

        /**
         * we check the trigger_event to filter the messages received
         */
        if (request.getTrigger_event().equalsIgnoreCase("dataChanged")){
            /**
             * we send the message to the map_view_component_id so the map refresh their data
             */
            getDispatcher().dispatchMessageByComponentId(this.map_view_component_id, request);
        }




        return null;
    }
}
