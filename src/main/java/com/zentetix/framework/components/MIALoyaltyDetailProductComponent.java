package com.zentetix.framework.components;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zentetix.framework.R;
import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.utils.JSONUtils;
import com.zentetix.framework.utils.Utils;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Componente con vista de detalle de producto. Pide los datos a su componente destino y, al recibirlos,
 * mezcla la primera entrada con los extras del intent de la actividad antes de enlazarlos a la vista.
 */
public class MIALoyaltyDetailProductComponent extends  MIABaseComponent{

    private View view;

    @Override
    public boolean hasUI() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        /**
         * we inflate the view
         */
        this.view = inflater.inflate(R.layout.miadetailproductview, container, false);


        styleComponent(this.view);

        return this.view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        /**
         * we mark the end of the fragment creation
         */
        componentIsReady();


    }


    @Override
    public Object onMessageReceived(String componentId, String componentName, Object message) {
        /**
         * we initialize the messageModel in case of some null msg
         */
       MessageModel request = new MessageModel();
       if (message instanceof MessageModel){
           request = (MessageModel)message;
       }

        String trigger_event = request.getTrigger_event();

        /**
         * we check the triggered events
         */
        if (trigger_event.equalsIgnoreCase("dataChanged")){

            /**
             * we take the data and update it
             */
            JSONObject dataModel = (JSONObject) request.getMessage();
            // Entry 0 becomes the intent extras merged with the first data entry; entries 1 and up
            // are copied after it unchanged.
            JSONArray dataArray = new JSONArray();
            // Extra info must be non-null here; any string other than "true" (ignoring case) gives
            // false.
            Boolean extra = Boolean.valueOf(request.getExtra_info().toString());

            //we add the bundle arguments to the dataArray
            try{
                // A failure anywhere in this block, such as an empty data array, leaves entry 0
                // out, so index 0 then holds the original second entry.
                JSONObject bundleArgs = JSONUtils.HashMapToJSONObject(
                    Utils.getBundleValues(getActivity().getIntent())
                );

                //we iterate over the dataModel entry
                JSONObject dataEntry = dataModel.optJSONArray("data").optJSONObject(0);
                Iterator<String> keys = dataEntry.keys();
                //we add it
                while(keys.hasNext()){
                    String key = keys.next();
                    Object val = dataEntry.opt(key);

                    // Keys from the data entry overwrite intent extras with the same name.
                    bundleArgs.put(key, val);
                }

                dataArray.put(bundleArgs);
            }catch (Exception e){
                e.printStackTrace();
            }
            //we add other entries
            for(int b=1;b<dataModel.optJSONArray("data").length();b++) {
                // This loop runs outside the try, so a missing data array throws here even if the
                // merge failed quietly.
                JSONObject dataItem = dataModel.optJSONArray("data").optJSONObject(b);

                dataArray.put(dataItem);
            }

            /**
             * we put the new values appended to the original data value
             */
            try {
                // The data array is replaced in place, so the received message object now holds
                // the merged array.
                dataModel.put("data", dataArray);
            }catch (JSONException e){
                e.printStackTrace();
            }

            /**
             * we instantiate a new dataprovider
             */
            MIADataProvider miaDataProvider = new MIADataProvider(
                    getActivity(), dataModel, dataModel.optJSONArray("bindings"),
                    getComponent(), null, null, null, false);

            // Only position 0 is bound, so the view shows the merged first entry and ignores the
            // rest.
            miaDataProvider.bindViewHolder(view, 0);
        }

        return null;
    }

    @Override
    public void onComponentsReady() {
        /**
         * we request the data from the target component
         */
        MessageModel dataRequested = new MessageModel(null, "FALSE",
                "dataRequested"
        );
        // Extra info "FALSE" is sent as a string, matching how replies parse it with
        // Boolean.valueOf.
        getDispatcher().dispatchMessageByComponentId(onTargetUidRequested(),
                dataRequested);
    }
}
