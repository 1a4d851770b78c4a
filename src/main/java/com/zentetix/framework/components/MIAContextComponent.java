/*
 * Exposes the host activity's launch-intent extras as a shared key-value context. All reads and
 * writes go through the Utils bundle helpers on getActivity().getIntent(). onMessageReceived
 * answers synchronous requests chosen by the message's trigger event. The receptors emit the whole
 * context, merge a JSON object into it, change the default lookup key, or emit one value.
 * context_key is set from args.context_key at creation or later by setContextKey.
 */
package com.zentetix.framework.components;

import android.content.Intent;
import android.os.Bundle;

import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.junctions.Receptor;
import com.zentetix.framework.junctions.Receptors;
import com.zentetix.framework.junctions.Signal;
import com.zentetix.framework.junctions.Signals;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;
import com.zentetix.framework.utils.JSONUtils;
import com.zentetix.framework.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@Receptors({
        @Receptor({"emit", "contextEmit"}),
        @Receptor({"add_item_context", "addToContext"}),
        @Receptor({"set_context_key", "setContextKey"}),
        @Receptor({"object_from_key", "objectFromKey"}),
})
@Signals({
        @Signal({"context", "onContext"}),
        @Signal({"value", "onValue"})
})
public class MIAContextComponent extends MIABaseComponent {

    public MIAContextComponent() {
    }

    // Default lookup key. An empty string means there is no default, so objectFromKey falls back
    // to the key it is given.
    private String context_key = "";

    @Override
    public boolean hasUI() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        try {
            JSONObject args = getComponent().optJSONObject("args");
            // If "args" is absent, args is null and optString throws. The catch then leaves
            // context_key at its empty default.
            context_key = args.optString("context_key");
        } catch (Exception e) {
            e.printStackTrace();
        }
        componentIsReady();
    }

    @Override
    public void onComponentsReady() {

    }

    @Override
    public Object onMessageReceived(String componentId, String componentName, Object data) {
        Object objectValue = null;
        MessageModel request = new MessageModel();
        if (data instanceof MessageModel) {
            request = (MessageModel) data;
        }
        String event = request.getTrigger_event();
        String key = "";
        // The message's extra info, turned into a string, is the key used by the "getValueOfKey"
        // request.
        if (request.getExtra_info() != null) {
            key = request.getExtra_info().toString();
        }

        // Events are matched ignoring case. "getValue" looks up the configured context_key, and
        // "getValueOfKey" looks up the key taken from the message.
        if (event.equalsIgnoreCase("getValue")) {
            Intent extras = getActivity().getIntent();
            Object value = Utils.getBundleValue(extras, context_key);
            objectValue = value;
            Logger.onChannel(Channel.DEBUG, "# getValue : returning " + objectValue + " from mia.context");
        } else if (event.equalsIgnoreCase("getValueOfKey")) {
            Intent extras = getActivity().getIntent();
            Object value = Utils.getBundleValue(extras, key);
            objectValue = value;
            Logger.onChannel(Channel.DEBUG, "# getValueOfKey : returning " + objectValue + " from mia.context");
        } else if (event.equalsIgnoreCase("getContext")) {
            Intent extras = getActivity().getIntent();
            HashMap<String, Object> value = Utils.getBundleValues(extras);
            JSONObject json = new JSONObject();
            for (Map.Entry<String, Object> entry : value.entrySet()) {
                // Each put has its own catch, so one entry that fails is skipped without losing
                // the rest.
                try {
                    json.put(entry.getKey(), entry.getValue());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The caller receives the HashMap of all extras.
            objectValue = value;
        } else if (event.equalsIgnoreCase("dataRequested")) {
            Intent extras = getActivity().getIntent();
            HashMap<String, Object> value = Utils.getBundleValues(extras);
            JSONObject json = new JSONObject();
            for (Map.Entry<String, Object> entry : value.entrySet()) {
                try {
                    json.put(entry.getKey(), entry.getValue());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            MessageModel m_changed = new MessageModel(json, null, "dataChanged");
            getDispatcher().dispatchMessageToAllTargeting(getComponent().optString("uid"), m_changed);
        }

        return objectValue;
    }

    private void contextEmit(Object data) {
        Intent extras = getActivity().getIntent();
        HashMap<String, Object> bundleMap = Utils.getBundleValues(extras);
        JSONObject json = JSONUtils.HashMapToJSONObject(bundleMap);
        fireSignal("onContext", json);
    }

    // Only a JSONObject payload is merged; other types are ignored. The values go into the
    // activity's intent, so later reads of that intent by this or any other component see them.
    private void addToContext(Object data) {
        if (data instanceof JSONObject) {
            JSONObject json = (JSONObject) data;
            HashMap<String, Object> map = JSONUtils.JSONObjectToHashMap(json);
            Intent intentBundle = getActivity().getIntent();
            Utils.copyBundleValues(map, intentBundle);
        }
    }

    private void setContextKey(Object key) {
        // A null key resets the default to empty, which lets objectFromKey use caller-supplied
        // keys again.
        this.context_key = (key != null ? key.toString() : "");
    }

    private void objectFromKey(Object key) {
        // A non-empty context_key takes precedence and the argument is ignored. With neither a
        // default nor an argument, no signal fires.
        if (context_key != null && !context_key.isEmpty()) {
            Intent extras = getActivity().getIntent();
            Object value = Utils.getBundleValue(extras, context_key);
            fireSignal("onValue", value);
        } else if (key != null) {
            Intent extras = getActivity().getIntent();
            Object value = Utils.getBundleValue(extras, key.toString());
            fireSignal("onValue", value);
        }
    }
}
