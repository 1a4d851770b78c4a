/*
 * Receives a JSON payload, reads a numeric status code from it and fires signals that name the
 * code and say whether it was a success. The key holding the code is "code" unless args.code_key
 * overrides it in onCreate. Each entry of the codes map becomes a runtime signal named by the
 * code's text, so onPayload can fire it by that text alongside the fixed not_success and no_code
 * signals.
 */
package com.zentetix.framework.components;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.zentetix.framework.junctions.Receptor;
import com.zentetix.framework.junctions.Receptors;
import com.zentetix.framework.junctions.Signal;
import com.zentetix.framework.junctions.Signals;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Component HTTPCodeComponent
 */
@Receptors({
        @Receptor({"payload", "onPayload"}),
        })
@Signals({
        @Signal({"not_success", "notSuccess"}),
        @Signal({"no_code", "notCode"}),
        })
public class MIAHTTPCodeComponent extends MIABaseComponent {

    private final int NOCODE = 0;

    private final int CONTINUE = 100;
    private final int SWITCHING_PROTOCOLS = 101;
    private final int PROCESSING = 102;

    private final int SUCCESS_OK = 200;
    private final int SUCCESS_CREATED = 201;
    private final int SUCCESS_ACCEPTED = 202;
    private final int SUCCESS_NON_AUTHORITATIVE = 203;
    private final int SUCCESS_NO_CONTENT = 204;
    private final int SUCCESS_RESET_CONTENT = 205;
    private final int SUCCESS_PARTIAL_CONTENT = 206;
    private final int SUCCESS_MULTI_STATUS = 207;
    private final int SUCCESS_ALREADY_REPORTED = 208;
    private final int SUCCESS_IM_USED = 226;

    private final int MULTIPLE_CHOISE = 300;
    private final int MOVED_PERMANENTLY = 301;
    private final int FOUND = 302;
    private final int SEE_OTHER = 303;
    private final int NOT_MODIFIED = 304;
    private final int USE_PROXY = 305;
    private final int SWITCH_PROXY = 306;
    private final int TEMPORARY_REDIRECT = 307;
    private final int PERMANENT_REDIRECT = 308;

    private final int BAD_REQUEST = 400;
    private final int UNAUTHORIZED = 401;
    private final int PAYMENT_REQUIRED = 402;
    private final int FORBIDDEN = 403;
    private final int NOT_FOUND = 404;

    private final int INTERNAL_SERVER_ERROR = 500;
    private final int NOT_IMPLEMENTED = 501;
    private final int BAD_GATEWAY = 502;
    private final int SERVICE_UNAVAILABLE = 503;

    private final int UNKNOWN_ERROR = 520;

    // Maps codes to signal names; codes that have a constant but no entry here, such as 226 or
    // 503, get no named signal.
    private final HashMap<Integer, String> codes = new HashMap<Integer, String>() {{
        put(CONTINUE                    , "continue");
        put(SWITCHING_PROTOCOLS         , "switch_protocols");
        put(PROCESSING                  , "processing");
        put(SUCCESS_OK                  , "success_ok");
        put(SUCCESS_CREATED             , "success_created");
        put(SUCCESS_ACCEPTED            , "success_accepted");
        put(SUCCESS_NON_AUTHORITATIVE   , "success_non_authoritative");
        put(SUCCESS_NO_CONTENT          , "success_no_content");
        put(SUCCESS_RESET_CONTENT       , "success_reset_content");
        put(SUCCESS_PARTIAL_CONTENT     , "success_partial_content");
        put(SUCCESS_MULTI_STATUS        , "success_multi_status");
        put(SUCCESS_ALREADY_REPORTED    , "success_already_reported");
        put(MULTIPLE_CHOISE             , "multiple_choise");
        put(MOVED_PERMANENTLY           , "moved_permanently");
        put(FOUND                       , "found");
        put(SEE_OTHER                   , "see_other");
        put(NOT_MODIFIED                , "not_modified");
        put(USE_PROXY                   , "use_proxy");
        put(SWITCH_PROXY                , "switch_proxy");
        put(TEMPORARY_REDIRECT          , "temporary_redirect");
        put(PERMANENT_REDIRECT          , "permanent_redirect");
        put(BAD_REQUEST                 , "bad_request");
        put(UNAUTHORIZED                , "unathorized");
        put(PAYMENT_REQUIRED            , "payment_required");
        put(FORBIDDEN                   , "forbidden");
        put(NOT_FOUND                   , "not_found");
        put(INTERNAL_SERVER_ERROR       , "internal_server_error");
        put(NOT_IMPLEMENTED             , "not_implemented");
        put(BAD_GATEWAY                 , "bad_gateway");
        put(UNKNOWN_ERROR               , "unknown_error");
    }};

    private String codeKey = null;
    private JSONObject payload = null;

    @Override
    public boolean hasUI() {
        return false;
    }

    // Registers one runtime signal per map entry, using the same text for both names; for example
    // 404 gives not_found.
    @Override
    public void makeJunctionableAtRuntime(Object objectInstance) {

        for (Map.Entry<Integer, String> entry : codes.entrySet()) {
            runtimeSignals.add(new Signal.Runtime(entry.getValue(), entry.getValue()));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps this fragment instance, and with it codeKey and the last payload, across
        // configuration changes.
        setRetainInstance(true);

        codeKey = "code";

        try {
            // Missing args throws here; the exception is only printed and codeKey stays "code".
            codeKey = getComponent().optJSONObject("args").optString("code_key", codeKey);
        } catch (Exception e) {
            e.printStackTrace();
        }

        componentIsReady();
    }

    @Override
    public void onComponentsReady() {
        super.onComponentsReady();
    }

    @Override
    public Object onMessageReceived(String uid, String name, Object message) {
        return null;
    }

    private void onPayload(Object object) {
        if (object != null && object instanceof JSONObject) {
            payload = (JSONObject) object;
            int code = -1;

            try {
                // The value is read as text and truncated to an int, so "404" and "404.0" both
                // give 404. An absent key yields an empty string, which fails to parse and leaves
                // code at -1.
                code = (int) Float.parseFloat(payload.optString(codeKey));

                // For a code not in the map, get returns null, and that null is passed as the
                // signal name.
                fireSignal(codes.get(code), payload);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Outcomes: an unparsable code gives only notCode, and 200 gives only success_ok. Any
            // other parsed code gives its named signal, if mapped, and then notSuccess; for
            // example "201" fires success_created followed by notSuccess.
            if (code == -1) {
                fireSignal("notCode", payload);
            } else if (code != SUCCESS_OK) {
                fireSignal("notSuccess", payload);
            }
        }
    }

}
