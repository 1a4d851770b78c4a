/*
 * Translates error codes into messages taken from a decoding map in the component's configuration
 * and emits the result as a signal. At creation it reads the HTTP request error domain entry of
 * args.decoding_map and reports ready. Afterwards, onDecode, paired with the error.decode receptor
 * by the class annotation, looks a code up in that map and fires onDidDecode with the matching
 * text or the default entry. Messages arriving through the dispatcher are not handled and yield
 * null.
 */
package com.zentetix.framework.components;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.zentetix.framework.junctions.Receptor;
import com.zentetix.framework.junctions.Receptors;
import com.zentetix.framework.junctions.Signal;
import com.zentetix.framework.junctions.Signals;

import org.json.JSONObject;

@Receptors(@Receptor(value = {"error.decode", "onDecode"}))
@Signals(@Signal(value = {"error.did_decode", "onDidDecode"}))
public class MIAErrorDecoder extends MIABaseComponent {

    // Maps code strings to messages; stays null if args or decoding_map is missing, and then
    // onDecode fires nothing.
    private JSONObject mia_errordomain_http_request;

    @Override
    public boolean hasUI() {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRetainInstance(true);

        // Any missing level in this chain makes optJSONObject return null and the next call throw;
        // the catch leaves the map null so that creation and the ready report still go ahead.
        try {
            mia_errordomain_http_request = getComponent().optJSONObject("args").optJSONObject("decoding_map").optJSONObject("mia.errordomain.http_request");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // comunicare al controller che il componente e' pronto
        componentIsReady();
    }

    @Override
    public void onComponentsReady() {
        super.onComponentsReady();
    }

    // Direct dispatcher messages always get null; decoding is reached only through onDecode.
    @Override
    public Object onMessageReceived(String componentUID, String componentName, Object trigger) {
        return null;
    }

    // A null or non-JSONObject trigger does nothing.
    private void onDecode(Object trigger) {
        // The code falls back to the key default when the trigger carries none; optString returns
        // an empty string for a missing key, which the length check treats as absent.
        String code = "default";
        if (trigger != null) {

            if (trigger instanceof JSONObject) {
                JSONObject triggerJSON = (JSONObject) trigger;

                if (triggerJSON.optString("code") != null && triggerJSON.optString("code").length() > 0) {
                    code = triggerJSON.optString("code");
                }

                // codici numerici ricevuti come "404.0" diventano "404"
                if (code.endsWith(".0")) {
                    // Example: "404.0" parses to 404.0, is cast to 404 and becomes the key "404".
                    code = "" + (int)Float.parseFloat(code);
                }

                // A code absent from the map uses the map's default entry; if that entry is also
                // missing, optString sends an empty string.
                if (mia_errordomain_http_request != null && mia_errordomain_http_request.has(code)) {
                    fireSignal("onDidDecode", mia_errordomain_http_request.optString(code));
                } else if (mia_errordomain_http_request != null) {
                    // fallback on default
                    fireSignal("onDidDecode", mia_errordomain_http_request.optString("default"));
                }

            }
        }
    }
}
