/*
 * Without a UI, applies a view model to a View sent to it as a message. view_model_id and options
 * come from "args" in onCreate. When a message carries a View, and its extra_info holds "styles"
 * and "bindings" arrays, the work is handed to a MIAViewModelFactory created on first use. The
 * trigger decides the create and bind flags, and the factory's View is the reply; otherwise the
 * reply is null.
 */
package com.zentetix.framework.components;

import android.os.Bundle;
import android.view.View;

import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.components.viewmodels.MIAViewModelFactory;

import org.json.JSONArray;
import org.json.JSONObject;

public class MIAViewModelComponent extends MIABaseComponent {

    private String view_model_id;
    private JSONObject options;

    private MIAViewModelFactory miaViewModelFactory;

    @Override
    public boolean hasUI() {
        return false;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);

        try {
            // A missing "args" throws; the exception is caught and view_model_id stays null.
            view_model_id = this.getComponent().optJSONObject("args").optString("view_model_id");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            options = this.getComponent().optJSONObject("args").optJSONObject("options");
        } catch (Exception e) {
            e.printStackTrace();
        }

        componentIsReady();
    }


    @Override
    public void onComponentsReady(){}

    @Override
    public Object onMessageReceived(String sourceUid, String sourceName, Object message) {
        View view = null;

        MessageModel request = new MessageModel();
        if(message instanceof MessageModel){
            request = (MessageModel) message;
        }

        if(request.getMessage() instanceof View) {

            JSONArray styles;
            JSONArray bindings;
            JSONObject data;
            // Any failure here returns null: extra_info not being a JSONObject, a missing key, or
            // a value that is not a JSONArray.
            try{
                data = (JSONObject) request.getExtra_info();
                styles = (JSONArray) data.get("styles");
                bindings = (JSONArray) data.get("bindings");
            }catch (Exception e){
                return view;
            }

            // One factory is created on first use and reused for later messages.
            if (miaViewModelFactory == null) {
                miaViewModelFactory = new MIAViewModelFactory();
            }

                // The flags follow the trigger: "onCreateViewModel" sets the first,
                // "onBindViewModel" the second, and any other trigger leaves both false.
                view = miaViewModelFactory.updateViewModel(options,
                                                       data,
                                                       (View) request.getMessage(),
                                                       view_model_id,
                                                       styles,
                                                       bindings,
                                                       (request.getTrigger_event().equalsIgnoreCase("onCreateViewModel")),
                                                       (request.getTrigger_event().equalsIgnoreCase("onBindViewModel")));

        }
        return view;
    }


}
