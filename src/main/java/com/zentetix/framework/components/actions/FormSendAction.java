/*
 * Sends form data with an HTTP request and reports the response text to the listener. execute
 * builds the URL from args.api and args.mq_params, resolving squid values, adds the language code,
 * and sets the body from the action's top-level body_params with mode "PUT_STRING". The response
 * stream is read into a string and passed to onActionComplete; errors and image callbacks do
 * nothing.
 */
package com.zentetix.framework.components.actions;

import android.app.Activity;
import android.net.Uri;

import com.zentetix.framework.components.MIASquid;
import com.zentetix.framework.components.listeners.DispatcherListener;
import com.zentetix.framework.core.HttpBackgroundThread;
import com.zentetix.framework.core.ResponseObject;
import com.zentetix.framework.utils.LocaleUtils;
import com.zentetix.framework.utils.Utils;

import java.util.Iterator;

import org.json.JSONObject;

public class FormSendAction extends BaseAction {

    public FormSendAction(JSONObject action, Activity activity, BaseAction.OnActionListener onActionListener, DispatcherListener dispatcherListener) {
        super(action, activity, onActionListener, dispatcherListener);
    }

    /**
     * Get the action settings and execute the action.
     */
    @Override
    public void execute() {
        JSONObject args = this.action.optJSONObject("args");

        JSONObject mq_params = args.optJSONObject("mq_params");
        // body_params is read from the action itself, not from args, and is "" when absent.
        String body_params = this.action.optString("body_params");

        String api = args.optString("api");
        // A "?" starts the query, even when no query parameters follow; an api with a query of
        // its own gets "&" before the added parameters.
        if (!api.contains("?")) {
            api = api + "?";
        } else if (!api.endsWith("?") && !api.endsWith("&")) {
            api = api + "&";
        }

        // Parameters and the ccode language parameter are added only when mq_params has entries;
        // otherwise api is sent with just its "?" or "&" appended.
        if (mq_params != null && mq_params.length() > 0) {
            int count = 0;

            Iterator<String> iter = mq_params.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                Object value = mq_params.opt(key);

                String par = "";

                if (value != null) {
                    par = value.toString();
                }

                // A squid value is resolved with MIASquid.get; when that gives null, "" or the raw
                // value back, the raw value is resolved against the activity intent's bundle
                // values instead.
                if (MIASquid.isSquid(par)) {
                    par = MIASquid.get(this.activity, par);

                    // An empty or unresolved squid result is retried against the activity's
                    // bundle values, using the raw value.
                    if (par == null || par.length() == 0 || par.equalsIgnoreCase((String) value)) {
                        par = (String) value;
                        par = MIASquid.getContext(Utils.getBundleValues(this.activity), par);
                    }
                }

                // Empty values drop "key=", but the separator below is still added. For example
                // "/save" with {a:"1", b:"2"} gives "/save?a=1&b=2&ccode=" plus the language code.
                if (par != null && par.length() > 0) {
                    api = api + key + "=" + Uri.encode(par);
                }

                count++;
                // "&" goes between entries but not after the last one, because the ccode parameter
                // adds its own.
                if (count < mq_params.length()) {
                    api = api + "&";
                }
            }

            api = api + "&ccode=" + LocaleUtils.getInstance().getLocale(this.activity).getLanguage();
        }

        HttpBackgroundThread serverCall = new HttpBackgroundThread(this.activity, api, new HttpBackgroundThread.OnDownloadListener() {
            @Override
            public void onJSONDownloadListener(ResponseObject responseObject, Class<?> cls, String componentUid, String callbackParam) {
                // The instanceof check also rejects a null response, so the listener is only
                // called with a body.
                if (responseObject instanceof ResponseObject) {
                    String resp = Utils.inputStreamToString(responseObject.getInputStream());

                    onActionListener.onActionComplete(resp);
                }
            }

            @Override
            public void onError(ResponseObject error, Class<?> cls, String callbackParam) {

            }

            @Override
            public void onImageDownloadComplete(ResponseObject image, int size, int pos, Class<?> cls, String callbackParam, String callbackParam2) {
            }
        });
        serverCall.setEntity(body_params);
        serverCall.setReq_mode("PUT_STRING");
        serverCall.setResp_type(33);
        // run() on the main thread hands the request to the thread pool (BaseAsyncTask); elsewhere
        // it runs on the calling thread.
        serverCall.run();
    }
}
