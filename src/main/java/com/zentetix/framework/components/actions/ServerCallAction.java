/*
 * Runs a server call described by the action JSON and reports its outcome through the loading,
 * error and listener channels. execute() first tells the loading view to show, then builds a query
 * URL from the action's args and hands it to an HttpBackgroundThread. The thread reports back
 * through onDownloadListener. A good JSON reply dismisses the loading view and passes the text to
 * onActionListener. A reply carrying an "error" key sends the error object to the error view
 * instead. All messages go through the dispatcherListener, activity and onActionListener held by
 * BaseAction.
 */
package com.zentetix.framework.components.actions;

import android.app.Activity;
import android.net.Uri;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.components.MIASquid;
import com.zentetix.framework.components.listeners.DispatcherListener;
import com.zentetix.framework.core.HttpBackgroundThread;
import com.zentetix.framework.core.JSONParser;
import com.zentetix.framework.core.ResponseObject;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;
import com.zentetix.framework.utils.LocaleUtils;
import com.zentetix.framework.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerCallAction extends BaseAction {

    public ServerCallAction(JSONObject action, Activity activity, OnActionListener onActionListener, DispatcherListener messageDispatcherListener) {
        super(action, activity, onActionListener, messageDispatcherListener);

    }

    @Override
    public void execute() {

        JSONObject val = new JSONObject();
        try{
            val.put("loading", "loading");
        }catch(JSONException je){
            je.printStackTrace();
        }
        // The loading view is shown before the request is built; the JSON and error callbacks
        // below later send it either a dismiss or an error message.
        dispatcherListener.dispatchMessageByComponentName("loading_view", val);

        // The action is read as args.api for the base URL, with args.args.method and
        // args.args.mq_params nested one level deeper.
        JSONObject args = action.optJSONObject("args");
        String url = args.optString("api");
        Logger.onChannel(Channel.DEBUG, "# API : "+url);

        JSONObject args_2 = args.optJSONObject("args");
        String method = args_2.optString("method");
        Logger.onChannel(Channel.DEBUG, "# METHOD : "+method);

        JSONObject mq_params = args_2.optJSONObject("mq_params");
        // Parameter values are URL-encoded when they are appended to the URL.
        ArrayList<NameValuePair> pairs = prepareUrl(mq_params);

        // add the question mark if the url has no query yet
        if(url.contains("?") == false){
            url+="?";
        }

        for(NameValuePair pair : pairs){
            // Only values are encoded, not names. Example: "/api" becomes "/api?", and pairs a=1
            // and ccode=en give "/api?a=1&ccode=en". A base of "/api?x=1" doesn't end with "?", so
            // its first pair gets "&".
            url+=(url.endsWith("?")? "" : "&")+pair.getName()+"="+Uri.encode(pair.getValue());
        }

        Logger.onChannel(Channel.DEBUG, "# URL : "+url);



        // Results come back to onDownloadListener below, not to the caller of execute().
        HttpBackgroundThread thread = new HttpBackgroundThread(activity, url, this.onDownloadListener);
        thread.setCls(null);
        // forzo il risultato in json
        thread.setResp_type(33);
        // Any method other than GET, in any letter case, is sent as POST, including an empty or
        // missing method.
        thread.setReq_mode(method.equalsIgnoreCase("GET")? "GET" : "POST");
        // run() on the main thread hands the request to the thread pool (BaseAsyncTask); elsewhere
        // it runs on the calling thread.
        thread.run();

    }

    /**
     * Turns the params into name/value pairs, always adding ccode from the current locale's
     * language. Null params yield a list holding only ccode. The ccode entry is written into the
     * caller's object itself, so it becomes part of the action's mq_params and replaces any ccode
     * already there.
     */
    private ArrayList<NameValuePair> prepareUrl(JSONObject params){
        if(params == null){
            params = new JSONObject();
        }
        try {
            params.put("ccode", LocaleUtils.getInstance().getLocale(activity).getLanguage());
        }catch(Exception e){
            e.printStackTrace();
        }
        ArrayList<NameValuePair> pairs = new ArrayList<>();
        Iterator<String> keys = params.keys();
        while(keys.hasNext()){
            String par_key = keys.next();
            String par_value = params.optString(par_key);
            if(MIASquid.isSquid(par_value)){
                par_value = MIASquid.get(activity, par_value);
                // Only when MIASquid.get hands back the same text as the raw value, ignoring case,
                // is getContext tried on it.
                if(par_value != null && par_value.equalsIgnoreCase(params != null && params.opt(par_key) != null? params.optString(par_key) : "")){
                    par_value = MIASquid.getContext(activity, par_value);
                    // A getContext result that is null, empty, the text "null" or still a squid is
                    // discarded, and getContext is called again on the raw value.
                    if(par_value != null && MIASquid.isSquid(par_value) == false && par_value.equalsIgnoreCase("null") == false && par_value.length() > 0){
                        //do nothing
                    }else{
                        par_value = MIASquid.getContext(activity, params.opt(par_key) != null? params.optString(par_key) : "");
                    }
                }
            }

            // Keys keep the iteration order of the JSONObject, which is the order they appear in
            // the URL.
            pairs.add(new BasicNameValuePair(par_key, par_value));

        }

        return pairs;
    }


    private HttpBackgroundThread.OnDownloadListener onDownloadListener = new HttpBackgroundThread.OnDownloadListener() {
        @Override
        public void onImageDownloadComplete(ResponseObject responseObject, int array_size, int actual_pos, final Class<?> cls, String api_caller, String tag) {
            Logger.onChannel(Channel.DEBUG, "# SERVER_CALL_ACTION onImageDownloadComplete");
        }

        @Override
        public void onJSONDownloadListener(ResponseObject responseObject, final Class<?> cls, String api_caller, String tag) {

            final Class<?> finalCls = cls;
            HashMap<String, Object> val = null;
            Object json=null;

            try {
                // The stream is parsed once, then its text is parsed again into a HashMap only to
                // look for an "error" key.
                json = JSONParser.getInstance().parse(responseObject.getInputStream(), finalCls);

                val=(HashMap<String, Object>)JSONParser.getInstance().parse(json.toString(), HashMap.class);

                // A null map or one holding "error" is forced into the catch below. Example:
                // {"error":{...}} shows that inner object in the error view.
                if(val == null || val.containsKey("error")){
                    throw new Exception();
                }

                Logger.onChannel(Channel.DEBUG, "# SUCCESS! CALLING RESPONSE.");

                // The loading view is dismissed on success; the error path sends "loading" again
                // and then shows the error view.
                dismissLoadingView();

                if(onActionListener != null) {
                    // The listener gets the raw JSON text, not the parsed map.
                    onActionListener.onActionComplete(json.toString());
                }
            } catch (Exception e) {
                // No failure path calls onActionListener; the caller only sees the loading and
                // error views change.
                e.printStackTrace();

                Logger.onChannel(Channel.DEBUG, "# GOT AN ERROR.");

                try {
                    // If parsing failed before val was set, val is null and this throws; the inner
                    // catch then dismisses the loading view.
                    LinkedTreeMap<String, Object> errorMap = (LinkedTreeMap<String, Object>)val.get("error");
                    // converto a hashmap
                    HashMap<String, Object> message = Utils.parseLinkedTreeMapToHashMap(errorMap);

                    JSONObject val_load = new JSONObject();
                    try{
                        val_load.put("loading", "loading");
                    }catch(JSONException je){
                        je.printStackTrace();
                    }
                    // "loading" is sent before "error_view", so the error view is shown after the
                    // loading view has been told to show again.
                    dispatcherListener.dispatchMessageByComponentName("loading_view", val_load);
                    dispatcherListener.dispatchMessageByComponentName("error_view", message);

                } catch (Exception f) {
                    f.printStackTrace();
                    dismissLoadingView();
                }
            }


        }

        @Override
        public void onError(ResponseObject responseObject, Class<?> cls, String api_caller) {
            Logger.onChannel(Channel.DEBUG, "# SERVER_CALL_ACTION onError");
            // Transport failures only dismiss the loading view; no error view is shown.
            dismissLoadingView();
        }
    };

    // The loading view reads its messages as JSON objects.
    private void dismissLoadingView() {
        // Used by the success path, by transport errors and by the fallback of the error path.
        JSONObject val_dismiss = new JSONObject();
        try{
            val_dismiss.put("dismiss", "dismiss");
        }catch(JSONException je){
            je.printStackTrace();
        }
        dispatcherListener.dispatchMessageByComponentName("loading_view", val_dismiss);
    }

}
