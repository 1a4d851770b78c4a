/*
 * Wraps each incoming value under one configured key and emits the result as a single-entry JSON
 * object. The key is read from args.key at creation. adaptContext puts the data under that key,
 * fires onEmit when the object is non-empty, then replaces it with a fresh one, so each call emits
 * only its own value.
 */
package com.zentetix.framework.components;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.zentetix.framework.junctions.Receptor;
import com.zentetix.framework.junctions.Receptors;
import com.zentetix.framework.junctions.Signal;
import com.zentetix.framework.junctions.Signals;

import org.json.JSONException;
import org.json.JSONObject;

@Signals({
        @Signal({"emit", "onEmit"})
})
@Receptors({
        @Receptor({"adapt", "adaptContext"}),
})
public class MIAContextAdapterComponent extends MIABaseComponent {

    private JSONObject dictionary;
    private String key;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        dictionary = new JSONObject();
        try {
            // If "args" is absent, optJSONObject returns null and the chained call throws, so key
            // stays null. A missing "key" gives an empty string. Both cases disable adapting.
            key = getComponent().optJSONObject("args").optString("key");
        } catch (Exception e) {
            key = null;
        }
        componentIsReady();
    }

    @Override
    public boolean hasUI() {
        return false;
    }

    @Override
    public Object onMessageReceived(String componentId, String componentName, Object data) {
        return null;
    }

    private void adaptContext(Object data) {
        if (key != null && key.length() > 0) {
            if (!dictionary.has(key)) {
                try {
                    // In org.json, putting a null value removes the key, so null data leaves the
                    // dictionary empty and nothing is emitted.
                    dictionary.put(key, data);

                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }
        }
        if (dictionary.length() > 0) {
            fireSignal("onEmit", dictionary);
        }
        dictionary = new JSONObject();
    }
}
