/*
 * A component without its own view that builds HTTP requests from its "args" configuration and
 * from values pushed in through receptors, then reports results as signals. prepareComponent fills
 * the endpoint, form and button ids, query params, headers and serialization from args only where
 * they are still empty, so values set at runtime take precedence. Each request runs in a
 * SendFormRequest task. Its constructor collects body pairs into the shared nameValuePairs list,
 * onPreExecute resolves the endpoint and method, and doInBackground runs an HttpBackgroundThread.
 * The download callbacks then parse the reply and fire raw, response or error signals, or forward
 * a decoded image. The component also wires a form component to a confirm button, so a click
 * either shows a validation dialog or fetches the form data and starts a request; starting any new
 * request cancels a task that is still running.
 */
package com.zentetix.framework.components;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.zentetix.framework.R;
import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.core.HttpBackgroundThread;
import com.zentetix.framework.core.JSONParser;
import com.zentetix.framework.core.ResponseObject;
import com.zentetix.framework.junctions.Receptor;
import com.zentetix.framework.junctions.Receptors;
import com.zentetix.framework.junctions.Signal;
import com.zentetix.framework.junctions.Signals;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;
import com.zentetix.framework.utils.JSONUtils;
import com.zentetix.framework.utils.UXUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @purpose MIAHttpRequest
 * <br></br>
 * @how It is used to send HTTP Request
 */

@Receptors({
        // Each entry pairs an incoming receptor name with the private method of this class that
        // handles it; for example, "perform" reaches emitPerform and "emit_request" reaches
        // emitRequest.
        @Receptor({"set_endpoint", "setEndpoint"}),
        @Receptor({"set_headers", "setHeaders"}),
        @Receptor({"set_query_params", "setQueryParams"}),
        @Receptor({"set_arr_query_params", "setArrayQueryParams"}),
        @Receptor({"set_body_params", "setBodyParams"}),
        @Receptor({"perform", "emitPerform"}),
        @Receptor({"emit_request", "emitRequest"})
})

@Signals({
        // The second name in each pair is the one passed to fireSignal below, such as "onResponse"
        // or "onError".
        @Signal({"request", "onRequest"}),
        @Signal({"raw", "onRaw"}),
        @Signal({"progress", "onProgress"}),
        @Signal({"response", "onResponse"}),
        @Signal({"error", "onError"})
})

public class MIAHttpRequest extends MIABaseComponent {

    // Holds only the latest task; every new request cancels it first if it is still RUNNING and
    // then replaces it.
    private SendFormRequest sendFormRequest = null;
    // Set by setEndpoint or a "setValue" message; prepareComponent reads "end_point" from args
    // only while this is null or empty.
    private String argsEndpoint = "";
    // Target component ids for dispatched messages; each is read from args once, while it is still
    // empty.
    private String form_component_id = "";
    private String confirm_button_id = "";
    // Starts as "none", so prepareComponent replaces it from args only if it has been made null or
    // empty.
    private String serialization = "none";
    // POST body pairs. The SendFormRequest constructor creates the list when it is null and
    // appends to it, while setBodyParams replaces it with a new list.
    private List<NameValuePair> nameValuePairs;

    // setQueryParams merges keys into this object, and prepareFullEndpoint appends each key as
    // "key=value".
    private JSONObject query_params = null;
    // Array entries are appended to the URL as they are, with no key and no encoding.
    private JSONArray array_query_params = null;
    private JSONObject headers = null;

    private HttpBackgroundThread httpBackgroundThread = null;

    // Set in doInBackground before the call runs; fireSignal checks it to decide whether results
    // are shown as dialogs.
    private String lastEndpointUsed = null;
    // The "message" field of the last parsed reply, shown as the dialog text for storeformdata.php
    // requests.
    private String lastMessageReceived = null;

    // Both flags start false and change only through the form's update listener, so clicks made
    // before the first update always bring up the required-fields dialog.
    private boolean areRequiredFieldsValid = false;
    private boolean areAllFieldsValid = false;

    @Override
    public boolean hasUI() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retaining the fragment keeps the running task and these fields across configuration
        // changes such as rotation.
        setRetainInstance(true);

        // Must run before componentIsReady so that the endpoint and ids from args are in place
        // before other components start messaging.
        prepareComponent();

        componentIsReady();
    }

    // Sends the click listener to the confirm button and the update listener to the form, then
    // disables the button by sending "FALSE".
    @Override
    public void onComponentsReady() {
        MessageModel onClickInterfaceGiven = new MessageModel();
        onClickInterfaceGiven.setTrigger_event("onClickInterfaceGiven");
        onClickInterfaceGiven.setExtra_info(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!areRequiredFieldsValid) {
                    MessageModel showDialog = new MessageModel();
                    showDialog.setTrigger_event("showDialog");
                    showDialog.setExtra_info("forRequiredFields");
                    // The "forRequiredFields" extra separates the required-fields dialog from the
                    // general one sent in the next branch.
                    getDispatcher().dispatchMessageByComponentId(form_component_id, showDialog);
                } else if (!areAllFieldsValid){
                    MessageModel showDialog = new MessageModel();
                    showDialog.setTrigger_event("showDialog");
                    getDispatcher().dispatchMessageByComponentId(form_component_id, showDialog);
                } else {
                    MessageModel getFormData = new MessageModel();
                    getFormData.setTrigger_event("getFormData");
                    // The form returns its data as the dispatch result, and a request starts only
                    // when that result is a JSONObject.
                    Object object = getDispatcher().dispatchMessageByComponentId(form_component_id, getFormData);
                    if (object != null && object instanceof JSONObject) {
                        if (sendFormRequest != null && sendFormRequest.getStatus() == AsyncTask.Status.RUNNING) {
                            sendFormRequest.cancel(true);
                        }
                        sendFormRequest = new SendFormRequest(getActivity(), (JSONObject) object);
                        // The thread pool executor lets this task run alongside other AsyncTasks
                        // instead of waiting in the default serial queue.
                        sendFormRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }
        });
        getDispatcher().dispatchMessageByComponentId(confirm_button_id, onClickInterfaceGiven);

        MessageModel onUpdateListenerGiven = new MessageModel();
        onUpdateListenerGiven.setTrigger_event("onUpdateListenerGiven");
        onUpdateListenerGiven.setExtra_info(new MIADataSenderTmpl1.UpdateListener() {
            @Override
            public void onUpdated(HashMap<String, Boolean> hashMap) {
                // Updates that lack either key are ignored, so the flags keep their previous
                // values.
                if (hashMap != null
                        && hashMap.containsKey("areRequiredFieldsValid")
                        && hashMap.containsKey("areAllFieldsValid")) {
                    areRequiredFieldsValid = hashMap.get("areRequiredFieldsValid");
                    areAllFieldsValid = hashMap.get("areAllFieldsValid");
                    MessageModel onCheckboxSelected = new MessageModel();
                    onCheckboxSelected.setTrigger_event("onCheckboxSelected");
                    // The button state follows only the required-field check, passed as the string
                    // "TRUE" or "FALSE".
                    onCheckboxSelected.setExtra_info(areRequiredFieldsValid ? "TRUE" : "FALSE");
                    getDispatcher().dispatchMessageByComponentId(confirm_button_id, onCheckboxSelected);
                }
            }
        });
        getDispatcher().dispatchMessageByComponentId(form_component_id, onUpdateListenerGiven);

        // Disables the button at startup until the form reports its validity.
        MessageModel onCheckboxSelected = new MessageModel();
        onCheckboxSelected.setTrigger_event("onCheckboxSelected");
        onCheckboxSelected.setExtra_info("FALSE");
        getDispatcher().dispatchMessageByComponentId(confirm_button_id, onCheckboxSelected);
    }

    @Override
    public Object onMessageReceived(String senderUid, String senderName, Object object) {
        // A payload that is not a MessageModel is replaced by an empty model, so it can never
        // match "setValue".
        MessageModel messageModel = new MessageModel();
        if (object instanceof MessageModel) {
            messageModel = (MessageModel) object;
        }
        // A "setValue" message with a String payload sets the endpoint and starts a request at
        // once with an empty form object, so the body holds only pairs already in nameValuePairs;
        // the method always returns null.
        if (messageModel.getTrigger_event().equalsIgnoreCase("setValue")
                && messageModel.getMessage() != null && messageModel.getMessage() instanceof String) {

            // The message carries the endpoint to request
            argsEndpoint = messageModel.getMessage().toString();

            if (sendFormRequest != null && sendFormRequest.getStatus() == AsyncTask.Status.RUNNING) {
                sendFormRequest.cancel(true);
            }
            sendFormRequest = new SendFormRequest(getActivity(), new JSONObject());
            sendFormRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        return null;
    }

    // Runs in onCreate and again in onPreExecute before every request, but each value is filled
    // from args only while it is empty, so receptor-set values are not overwritten.
    public void prepareComponent() {
        if (argsEndpoint == null || argsEndpoint.length() == 0) {
            argsEndpoint = getComponent().optJSONObject("args").optString("end_point");
        }
        Logger.onChannel(Channel.DEBUG, "# MIAHTTPREQUEST ENDPOINT : " + argsEndpoint);

        if (form_component_id == null || form_component_id.length() == 0) {
            form_component_id = getComponent().optJSONObject("args").optString("form_component_id");
        }

        if (confirm_button_id == null || confirm_button_id.length() == 0) {
            confirm_button_id = getComponent().optJSONObject("args").optString("confirm_button_id");
        }

        try {
            // Once setQueryParams has merged in any key, args query_params are no longer read.
            if (query_params == null || query_params.length() == 0) {
                query_params = getComponent().optJSONObject("args").optJSONObject("query_params");
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        try {
            if (headers == null || headers.length() == 0) {
                headers = getComponent().optJSONObject("args").optJSONObject("headers");
            }
            Logger.onChannel(Channel.DEBUG, "# MIAHTTPREQUEST HEADERS : " + headers);
        } catch (Exception e){
            e.printStackTrace();
        }

        // Serialization is read only when args has a "serialization" key.
        if (getComponent().has("args")
                && getComponent().optJSONObject("args") != null
                && getComponent().optJSONObject("args").has("serialization")
                && getComponent().optJSONObject("args").optString("serialization") != null) {
            if (serialization == null || serialization.length() == 0) {
                serialization = getComponent().optJSONObject("args").optString("serialization");
            }
            Logger.onChannel(Channel.DEBUG, "# MIAHTTPREQUEST SERIALIZATION : " + serialization);
        }
    }

    public String prepareFullEndpoint(String endpoint) {
        if (endpoint != null) {
            if (!endpoint.contains("?")) {
                endpoint = endpoint + "?";
            }

            // Counts the parameters appended so far across both loops, so the array loop knows
            // whether to prefix "&".
            int added = 0;
            if (query_params != null) {
                Iterator<String> keys = query_params.keys();
                while (keys != null && keys.hasNext()) {
                    String key = keys.next();
                    // raw_val keeps the unresolved text so the code can tell whether MIASquid.get
                    // changed it.
                    String raw_val = query_params.opt(key) != null ? query_params.opt(key).toString() : "";
                    String val = query_params.opt(key) != null ? query_params.opt(key).toString() : "";
                    // A squid value is first looked up with MIASquid.get; if that yields null or
                    // the same text, the context lookup is tried.
                    if (MIASquid.isSquid(val)) {
                        val = MIASquid.get(getContext(), val);
                        if (val == null || val.equalsIgnoreCase(raw_val)) {
                            // Perhaps is not in the data collection, trying the context now
                            val = MIASquid.getContext(getContext(), raw_val);
                            if (val == null
                                    || MIASquid.isSquid(val)
                                    || val.equalsIgnoreCase("null")
                                    || val.length() == 0) {
                                val = MIASquid.getContext(getContext(), raw_val);
                            }
                        }
                    }
                    // Unresolved squids, the literal "null" and empty strings all become "", so
                    // the key is still sent as "key=".
                    if (val == null
                            || MIASquid.isSquid(val)
                            || val.equalsIgnoreCase("null")
                            || val.length() == 0) {
                        val = "";
                    }
                    // When the endpoint already has its own "?a=b" or "?a=b&c=d" parameters, "&"
                    // is added before the first new one.
                    if (added == 0 && !endpoint.endsWith("?") && !endpoint.endsWith("&")) {
                        endpoint = endpoint + "&";
                    } else if (added > 0) {
                        endpoint = endpoint + "&";
                    }
                    // Only the value is passed through Uri.encode; the key is appended unencoded.
                    endpoint = endpoint + key + "=" + Uri.encode(val);
                    Logger.onChannel(Channel.DEBUG, "# MIAHTTPREQUEST GET PARAM : " + key + " : " + val);
                    added++;
                }
            }
            if (array_query_params != null) {
                for (int i = 0; i < array_query_params.length(); i++) {
                    // optString returns "" for a missing index, so such an entry adds only the "&"
                    // separator.
                    String raw_val = array_query_params.optString(i);
                    String val = array_query_params.optString(i);
                    if (MIASquid.isSquid(val)) {
                        val = MIASquid.get(getContext(), val);
                        if (val == null || val.equalsIgnoreCase(raw_val)) {
                            // Perhaps is not in the data collection, trying the context now
                            val = MIASquid.getContext(getContext(), raw_val);
                            if (val == null
                                    || MIASquid.isSquid(val)
                                    || val.equalsIgnoreCase("null")
                                    || val.length() == 0) {
                                val = MIASquid.getContext(getContext(), raw_val);
                            }
                        }
                    }
                    if (val == null
                            || MIASquid.isSquid(val)
                            || val.equalsIgnoreCase("null")
                            || val.length() == 0) {
                        val = "";
                    }
                    if (added == 0 && !endpoint.endsWith("?") && !endpoint.endsWith("&")) {
                        endpoint = endpoint + "&";
                    } else if (added > 0) {
                        endpoint = endpoint + "&";
                    }
                    // The value is inserted verbatim, so an entry such as "p=2" produces "&p=2".
                    endpoint = endpoint + val;
                    Logger.onChannel(Channel.DEBUG, "# MIAHTTPREQUEST ARRAY-GET PARAM : " + val);
                    added++;
                }
            }
        }
        return endpoint;
    }

    /**
     * For requests to storeformdata.php the response and error
     * signals are replaced by a dialog showing the last message;
     * every other signal goes through the default flow.
     *
     * @param signal name of the fired signal
     * @param object payload of the signal
     */
    @Override
    public void fireSignal(String signal, Object object) {
        // While the last endpoint contains "storeformdata.php", onResponse and onError become
        // dialogs and every other signal (onRaw, onProgress, onRequest) is not passed to super at
        // all.
        Logger.onChannel(Channel.DEBUG, "# " + onUidRequested() + " fires " + signal);
        if (lastEndpointUsed != null && lastEndpointUsed.contains("storeformdata.php")) {
            if (signal != null) {
                if (signal.equalsIgnoreCase("onResponse")) {
                    // The dialog is skipped when the activity is gone or finishing, and it is
                    // posted to the UI thread because dialogs must be shown there.
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UXUtils.showOkDialog(
                                        getActivity(),
                                        getContext().getString(R.string.ok),
                                        lastMessageReceived,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }
                                );
                            }
                        });
                    }
                } else if (signal.equalsIgnoreCase("onError")) {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UXUtils.showOkDialog(
                                        getActivity(),
                                        getContext().getString(R.string.error),
                                        lastMessageReceived,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }
                                );
                            }
                        });
                    }
                }
            }
        } else {
            // Endpoints other than storeformdata.php use the base signal delivery for every
            // signal.
            super.fireSignal(signal, object);
        }
    }

    /**
     * Receptors (SLOTS) which are used
     * as event receivers
     */
    private void setEndpoint(Object object) {
        // Payloads that are not Strings are ignored and leave the endpoint unchanged.
        if (object != null && object instanceof String) {
            argsEndpoint = object.toString();
        }
    }

    private void setHeaders(Object object) {
        if (object != null && object instanceof JSONObject) {
            // Replaces all headers; prepareComponent will not reload headers from args while this
            // object is non-empty.
            headers = (JSONObject) object;
        }
    }

    // Merges rather than replaces, so a later call overwrites duplicate keys and keeps all other
    // keys.
    private void setQueryParams(Object object) {
        if (object != null && object instanceof JSONObject) {
            if (query_params == null) {
                query_params = new JSONObject();
            }
            JSONObject newObject = (JSONObject) object;
            Iterator<String> keys = newObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object val = newObject.opt(key);
                try {
                    query_params.put(key, val);
                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }
        }
    }

    private void setArrayQueryParams(Object object) {
        if (object != null && object instanceof JSONArray) {
            // Replaces the previous array; all entries are appended after the keyed query params.
            array_query_params = (JSONArray) object;
        }
    }

    // Replaces the body list; values are stored as strings, with a missing value stored as "". Any
    // request built afterwards appends its form fields to this list.
    private void setBodyParams(Object object) {
        if (object != null && object instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) object;
            Iterator<String> keys = jsonObject.keys();
            nameValuePairs = new ArrayList<NameValuePair>();
            while (keys.hasNext()) {
                String key = keys.next();
                Object val = jsonObject.opt(key);
                nameValuePairs.add(new BasicNameValuePair(key, val != null ? val.toString() : ""));
            }
        }
    }

    // A payload that is not a JSONObject starts the request with an empty form object.
    private void emitPerform(Object object) {
        JSONObject jsonObject;
        if (object != null && object instanceof JSONObject) {
            jsonObject = (JSONObject) object;
        } else {
            jsonObject = new JSONObject();
        }
        if (sendFormRequest != null && sendFormRequest.getStatus() == AsyncTask.Status.RUNNING) {
            sendFormRequest.cancel(true);
        }
        sendFormRequest = new SendFormRequest(getActivity(), jsonObject);
        sendFormRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // Builds the full URL through prepareFullEndpoint and fires it as onRequest without sending
    // anything over the network.
    private void emitRequest(Object object) {
        // JUST FIRE A SIGNAL WITH THE FULL ENDPOINT
        fireSignal("onRequest", prepareFullEndpoint(argsEndpoint));
    }

    /**
     * SEND INFO TO
     * THE THREAD IN
     * WHICH WILL BE
     * SENT TO BACKEND
     */
    class SendFormRequest extends AsyncTask<Void, Void, Void>
            implements HttpBackgroundThread.OnDownloadListener {

        /**
         * Resolved in onPreExecute and read in doInBackground, which runs later on a worker
         * thread.
         */
        private String endpoint = null;
        /**
         * Taken from args "method" and passed to the HTTP helper as its tag.
         */
        private String method = null;
        private Activity activity = null;

        /**
         * If the first key's value is itself a JSONObject, that nested object becomes the body;
         * for example, {"form":{"a":1}} adds the pair a=1. An empty object makes keys().next()
         * throw, which is caught, so nothing is unwrapped.
         */
        public SendFormRequest(Activity activity, JSONObject jsonObject) {
            this.activity = activity;
            if (nameValuePairs == null) {
                nameValuePairs = new ArrayList<NameValuePair>();
            }
            try {
                if (jsonObject != null
                        && jsonObject.optJSONObject((String) jsonObject.keys().next()) != null) {
                    jsonObject = jsonObject.optJSONObject((String) jsonObject.keys().next());
                }
            } catch (Exception e){
                e.printStackTrace();
            }
            // Pairs are appended to the shared list, so they are added to whatever it already
            // holds.
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = jsonObject.opt(key);
                nameValuePairs.add(new BasicNameValuePair(key, value != null ? value.toString() : ""));
                Logger.onChannel(Channel.DEBUG, "# MIAHTTPREQUEST POST PARAM : " + key + " : " + (value != null ? value.toString() : ""));
            }
        }

        /**
         * Runs on the UI thread before the background work: it takes the current endpoint, falls
         * back to args, reloads args-based settings, and then builds the full URL.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                endpoint = argsEndpoint;
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (endpoint == null ||
                    endpoint.length() == 0 ||
                    endpoint.equalsIgnoreCase("")) {
                try {
                    endpoint = getComponent().optJSONObject("args").optString("end_point");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            try {
                // optString yields "" when "method" is absent; "POST" is used only when reading
                // args throws, for example when args is missing.
                method = getComponent().optJSONObject("args").optString("method");
            } catch (Exception e) {
                method = "POST";
            }

            prepareComponent();
            endpoint = prepareFullEndpoint(endpoint);
        }

        @Override
        protected Void doInBackground(Void... ret) {
            // Removes the "?" that prepareFullEndpoint leaves when it adds no parameters.
            if (endpoint.endsWith("?")) {
                endpoint = endpoint.substring(0, endpoint.length() - 1);
            }
            // Recorded before the call so that fireSignal checks this request's endpoint when its
            // callbacks fire.
            lastEndpointUsed = endpoint;
            // run() is called directly on this task's worker thread rather than on a separately
            // started thread; this object is the listener that receives the results.
            httpBackgroundThread = new HttpBackgroundThread(activity, endpoint, this);
            httpBackgroundThread.setTag(method);
            // The request mode is always "POST_HTTPS" no matter which method was read from args.
            httpBackgroundThread.setReq_mode("POST_HTTPS");
            httpBackgroundThread.setResp_type(11);
            httpBackgroundThread.setShowDialog(false);
            httpBackgroundThread.setPostParams(nameValuePairs);
            HashMap<String, String> headers_map = new HashMap<>();
            // Header values are turned into strings, and a missing value becomes "".
            if (headers != null) {
                Iterator<String> keys = headers.keys();
                while (keys != null && keys.hasNext()) {
                    String key = keys.next();
                    headers_map.put(key, headers.opt(key) != null ? headers.opt(key).toString() : "");
                }
            }
            httpBackgroundThread.setHeaders(headers_map);
            httpBackgroundThread.run();

            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            // Forwards progress values unchanged as the onProgress signal.
            fireSignal("onProgress", values);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }

        @Override
        public void onImageDownloadComplete(ResponseObject responseObject, int array_size, int actual_pos, Class<?> cls, String url, String tag) {
            // Image downloads only log here; images arrive through the JSON callback below.
            Logger.onChannel(Channel.DEBUG, "# CALLBACK ! onImageDownloadComplete");
        }

        /**
         * CALLBACK
         * IT WILL BE INVOKED WHEN
         * JSON IS OK
         */
        @Override
        public void onJSONDownloadListener(ResponseObject responseObject, Class<?> cls, String url, String tag) {
            // Reads the whole body into memory, tries to parse it as a map, and then fires one
            // outcome: a decoded image, an error, or a response.
            Logger.onChannel(Channel.DEBUG, "# SUCCESS.");

            // When there is no input stream, no signal fires at all.
            if (responseObject.getInputStream() != null) {

                // Image
                ByteArrayOutputStream ous = null;

                // Response
                HashMap<String, Object> response;
                try {
                    String ret = "";
                    try {
                        int read = 0;
                        // Reads in 8 KB chunks until the end of the stream, then decodes the
                        // buffered bytes as UTF-8.
                        byte[] bytes = new byte[8192];
                        ous = new ByteArrayOutputStream();
                        while ((read = responseObject.getInputStream().read(bytes)) != -1) {
                            ous.write(bytes, 0, read);
                            ous.flush();
                        }
                        ret = ous.toString("UTF-8");
                    } catch (Exception e) {
                        // Nothing to do here
                        // The "ous" may be null
                        e.printStackTrace();
                    }

                    // If parsing fails, response becomes null, which later marks the reply as an
                    // error unless the bytes decode as an image.
                    response = (HashMap<String, Object>) JSONParser.getInstance().parse(ret, HashMap.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    response = null;
                    Logger.onChannel(Channel.DEBUG, "# CALLBACK IS : null");
                }

                // ous is null only when allocating the buffer failed; that path fires onError with
                // a null payload.
                if (ous != null) {

                    byte[] image =
                            ous != null ?
                                    ous.toByteArray() :
                                    null;
                    Logger.onChannel(Channel.DEBUG, "# byte[] is null ? " + (image == null));

                    // Image decoding is tried first, so a body that decodes as a bitmap takes the
                    // image path whatever its JSON content.
                    Bitmap bitmap =
                            image != null ?
                                    BitmapFactory.decodeByteArray(
                                            image, 0, image.length) :
                                    null;
                    Logger.onChannel(Channel.DEBUG, "# bitmap is null ? " + (bitmap == null));

                    boolean isError = false;

                    if (response == null) {
                        isError = true;
                    }

                    // Any non-null "code" whose numeric value is not 200 marks an error, so "200"
                    // and "200.0" both count as success. A code that is not numeric is also
                    // treated as an error.
                    if (response != null
                            && response.containsKey("code")
                            && response.get("code") != null) {
                        try {
                            if (Float.parseFloat(response.get("code").toString()) != 200) {
                                isError = true;
                            }
                        } catch (NumberFormatException nfe) {
                            isError = true;
                        }
                    }

                    // The raw bytes go out as onRaw, and the bitmap is sent as "setImage" to every
                    // component that targets this component's uid.
                    if (bitmap != null) {
                        fireSignal("onRaw", image);

                        // FORWARD IMAGE TO TARGETS
                        MessageModel messageModel = new MessageModel(bitmap, null, "setImage");
                        getDispatcher().dispatchMessageToAllTargeting(
                                getComponent().optString("uid"),
                                messageModel);
                    } else {

                        if (isError) {

                            // The reply's "message" is stored before the signal fires, so a
                            // storeformdata.php dialog can show it.
                            JSONObject jsonObject = JSONUtils.HashMapToJSONObject(response);
                            lastMessageReceived = jsonObject != null ? jsonObject.optString("message") : null;

                            fireSignal("onError", jsonObject);

                            Logger.onChannel(Channel.DEBUG, "# ERROR : " + jsonObject);
                        } else if (response != null) {

                            JSONObject jsonObject = JSONUtils.HashMapToJSONObject(response);
                            lastMessageReceived = jsonObject != null ? jsonObject.optString("message") : null;

                            fireSignal("onResponse", jsonObject);

                            Logger.onChannel(Channel.DEBUG, "# SUCCESS : " + jsonObject);
                        } else {

                            lastMessageReceived = null;

                            fireSignal("onResponse", new JSONObject());
                        }
                    }
                } else {

                    lastMessageReceived = null;

                    fireSignal("onError", null);

                    Logger.onChannel(Channel.DEBUG, "# ERROR.");
                }
            }
        }

        /**
         * CALLBACK
         * IT WILL BE INVOKED WHEN
         * JSON GOES WRONG
         */
        @Override
        public void onError(ResponseObject responseObject, Class<?> cls, String url) {
            // Fires onError with a null payload and leaves lastMessageReceived unchanged, so a
            // storeformdata.php dialog shows the previous message.
            Logger.onChannel(Channel.DEBUG, "# ERROR.");
            fireSignal("onError", null);
        }
    }
}
