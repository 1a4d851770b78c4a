/*
 * Non-visual component that resolves $mia expressions sent to its mutate_data receptor and fires
 * the result as a signal that matches the input's shape: a string, an array or a dictionary.
 * Expressions containing ".context" are resolved against a JSON context taken from args.context,
 * which set_context can replace; all others go through MIASquid.get with the hosting activity.
 */
package com.zentetix.framework.components;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.zentetix.framework.junctions.Receptor;
import com.zentetix.framework.junctions.Receptors;
import com.zentetix.framework.junctions.Signal;
import com.zentetix.framework.junctions.Signals;
import com.zentetix.framework.utils.JSONUtils;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Receptors({
        @Receptor({"mutate_data", "mutateData"}),
        @Receptor({"set_context", "setContext"})
})
@Signals({
        @Signal({"value_dict", "onDictionaryValue"}),
        @Signal({"value_string", "onStringValue"}),
        @Signal({"value_array", "onArrayValue"}),
        @Signal({"error", "onError"})
})
public class MIASquidComponent extends MIABaseComponent {

    // Starts from args.context; setContext replaces it.
    private JSONObject context = null;

    @Override
    public boolean hasUI() {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            context = getComponent().optJSONObject("args").optJSONObject("context");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Retaining the fragment keeps the context across configuration changes.
        setRetainInstance(true);
        componentIsReady();
    }

    @Override
    public Object onMessageReceived(String uid, String name, Object message) {
        return null;
    }

    @Override
    public void onComponentsReady() {
        super.onComponentsReady();
    }

    // For example, the string "$mia.context.city" fires onStringValue with the context's city
    // value, while an array or object has each element or value resolved the same way, keeping
    // object keys.
    private void mutateData(Object object) {
        if(object != null) {
            if(object instanceof String) {
                String in = object.toString();
                String ret;
                if(in.contains(".context")){
                    ret = MIASquid.getContext(JSONUtils.JSONObjectToHashMap(context), in);
                } else {
                    ret = MIASquid.get(getActivity(), in);
                }
                if(ret!= null) {
                    fireSignal("onStringValue", ret);
                }
            } else if(object instanceof JSONArray) {
                JSONArray in = (JSONArray) object;
                JSONArray ret = new JSONArray();
                for(int i=0;i<in.length();i++) {
                    // optString turns non-string elements into their text, so numbers reach
                    // MIASquid as strings.
                    String val = in.optString(i);
                    if(val!= null) {
                        if(val.contains(".context")){
                            val = MIASquid.getContext(JSONUtils.JSONObjectToHashMap(context), val);
                        } else {
                            val = MIASquid.get(getActivity(), val);
                        }
                        if (val != null)
                            ret.put(val);
                    }
                }
                // An empty result, such as from an empty array, fires no signal.
                if(ret.length() > 0)
                    fireSignal("onArrayValue", ret);
            } else if(object instanceof JSONObject) {
                JSONObject in = (JSONObject) object;
                JSONObject ret = new JSONObject();
                Iterator<String> keys = in.keys();
                while(keys.hasNext()) {
                    String key = keys.next();
                    String val = in.optString(key);
                    if(val != null) {
                        if(val.contains(".context")){
                            val = MIASquid.getContext(JSONUtils.JSONObjectToHashMap(context), val);
                        } else {
                            val = MIASquid.get(getActivity(), val);
                        }
                        if (val != null)
                            try {
                                ret.put(key, val);
                            } catch (JSONException je) {
                                je.printStackTrace();
                            }
                    }
                }
                if(ret.length() > 0)
                    fireSignal("onDictionaryValue", ret);
            }
        }
    }

    private void setContext(Object object) {
        // Anything other than a JSONObject is ignored, leaving the previous context in place.
        if(object != null && object instanceof JSONObject) {
            context = (JSONObject) object;
        }
    }
}
