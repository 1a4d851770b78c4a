/*
 * Turns an argument object into an HTTPS request to the shop API and classifies the JSON reply.
 * performApiCallWithArgs unpacks the method, endpoint and params through decodeArgs.
 * performApiCallWithMethod then configures an HttpBackgroundThread: GET params go into the query
 * string, POST params go into form pairs, and the endpoint is prefixed with the base URL. The
 * listener reads the reply body, parses it into a JSONObject and calls either the success or the
 * failure callback. Each call replaces the stored HttpBackgroundThread, so one instance holds only
 * its latest request.
 */
package com.zentetix.framework.mcommerce;

import com.zentetix.framework.R;
import com.zentetix.framework.core.HttpBackgroundThread;
import com.zentetix.framework.core.JSONParser;
import com.zentetix.framework.core.ResponseObject;
import com.zentetix.framework.mcommerce.interfaces.ShopAPICallEndBlock;
import com.zentetix.framework.mcommerce.interfaces.ShopAPICallPayloadEndBlock;
import com.zentetix.framework.utils.JSONUtils;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MIAShopAPICall {

    private HttpBackgroundThread httpBackgroundThread;

    /**
     * Both callbacks must be non-null, because the listener calls them without checks.
     */
    public void performApiCallWithArgs(JSONObject args,final ShopAPICallEndBlock success, final ShopAPICallEndBlock failure){
        /**
         * Args passed are:
         *  {"method":"GET|POST","endpoint":"ENDPOINT PATH","params":"PARAMS JSON"}
         *  "params" is optional
         */

        decodeArgs(args, new ShopAPICallPayloadEndBlock() {
            @Override
            public void onCallback(JSONObject params, String endpoint, String method) {
                // PERFORM HTTP CALL
                performApiCallWithMethod(method, endpoint, params, new HttpBackgroundThread.OnDownloadListener() {

                            /*
                                NOT USED
                             */
                            @Override
                            public void onImageDownloadComplete(ResponseObject responseObject, int array_size, int actual_pos, Class<?> call_type, String request_id, String tag) {

                            }

                            @Override
                            public void onJSONDownloadListener(ResponseObject responseObject, Class<?> call_type, String request_id, String tag) {
                                // A missing body stream is handled as a transport error through
                                // onError, which calls failure with a null error and a null
                                // response.
                                if (responseObject.getInputStream() != null) {

                                    JSONObject response = null;

                                    String ret = "";
                                    try {
                                        // Copies the stream in 8 KB chunks and decodes it as
                                        // UTF-8; a read failure leaves ret as the empty string.
                                        byte[] buffer = new byte[8 * 1024];
                                        ByteArrayOutputStream ous = new ByteArrayOutputStream();
                                        int read = 0;
                                        try {
                                            while ((read = responseObject.getInputStream().read(buffer)) != -1) {
                                                ous.write(buffer, 0, read);
                                                ous.flush();
                                            }
                                            ret = new String(ous.toString("UTF-8"));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    try{
                                        // Parses with the shared JSONParser into a map and
                                        // converts it; unparseable text leaves response null,
                                        // which counts as an error below.
                                        HashMap<String, Object> map = (HashMap<String, Object>) JSONParser.getInstance().parse(ret, HashMap.class);
                                        response = JSONUtils.HashMapToJSONObject(map);
                                    }catch(Exception e){
                                        e.printStackTrace();
                                    }

                                    boolean isError = false;
                                    // A reply is an error when it is missing, has an error key, or
                                    // has a non-null code that is not "200" as text. For example,
                                    // code 200 or "200" succeeds, code 404 fails, and a reply
                                    // without a code passes.
                                    if(response == null || response.has("error") || (response.has("code") && response.opt("code") != null && !response.opt("code").toString().equalsIgnoreCase("200"))){
                                        isError = true;
                                    }

                                    if(!isError){
                                        // The parsed response is passed as both the error and the
                                        // response argument, so callers may read either.
                                        success.onCallback(response,response,true);
                                    }else{
                                        failure.onCallback(response,response,false);
                                    }
                                } else {
                                    onError(responseObject, call_type, request_id);
                                }
                            }

                            @Override
                            public void onError(ResponseObject responseObject, Class<?> call_type, String request_id) {
                                failure.onCallback(null, null, false);
                            }
                        }
                );
            }
        });
    }


    /**
     * Builds and starts one request. endpoint must be a path, because the base URL is prefixed
     * after the query string is assembled.
     */
    private void performApiCallWithMethod(String method,String endpoint,JSONObject params,HttpBackgroundThread.OnDownloadListener onDownloadListener){

        String base_url = "https://api.appbuilder.example";

        httpBackgroundThread = new HttpBackgroundThread(MIAShopCartManager.getService(),"",onDownloadListener);
        httpBackgroundThread.setTag(method);
        httpBackgroundThread.setResp_type(11);
        httpBackgroundThread.setShowDialog(false);

        // Method matching ignores case; a method other than GET or POST gets neither a request
        // mode nor params.
        if(method.equalsIgnoreCase("GET")){
            httpBackgroundThread.setReq_mode("GET_HTTPS");

            // ADD PARAMETERS TO GET
            if(endpoint != null) {
                if (!endpoint.contains("?"))
                    endpoint = endpoint + "?";


                // added counts the pairs written so far. For example, "/cart" with params
                // {"task":"x"} becomes "/cart?task=x", and then "&userid=..." is added below.
                int added = 0;
                if (params != null){
                    Iterator keys = params.keys();
                    while (keys != null && keys.hasNext()) {
                        String key = (String) keys.next();
                        String val = params.opt(key) != null ? params.opt(key).toString() : "";

                        // A null value, or the literal string "null", is sent as an empty value.
                        // Values are URL-encoded as UTF-8.
                        if(val == null || val.equalsIgnoreCase("null") || val.length() == 0){
                            val = "";
                        }
                        try {
                            val = URLEncoder.encode(val, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        // The first pair gets an '&' when the endpoint already had a query
                        // after the '?'. Example: "/a?x=1" becomes "/a?x=1&k=v".
                        if(added == 0  && endpoint.contains("?") && !endpoint.endsWith("?")){
                            endpoint = endpoint + "&";
                        }else if(added > 0){
                            endpoint = endpoint + "&";
                        }

                        endpoint = endpoint + key + "=" + val;
                        added++;
                    }
                }


                // ADD USERID
                String userid = MIAShopCartManager.getService().getResources().getString(R.string.user_id);
                // The resource userid is appended only when the URL does not already contain the
                // text "userid" anywhere, so a userid param from the caller takes its place. The
                // checks choose '&' or no separator according to where the query currently ends.
                if(!endpoint.contains("userid")) {
                    if (endpoint.contains("?") && !endpoint.endsWith("?")) {
                        endpoint = endpoint + "&userid=" + userid;
                    } else if (endpoint.contains("?") && endpoint.endsWith("?")) {
                        endpoint = endpoint + "userid=" + userid;
                    } else if (!endpoint.contains("?")) {
                        endpoint = endpoint + "?userid=" + userid;
                    }
                }
            }
        }else if(method.equalsIgnoreCase("POST")){
            httpBackgroundThread.setReq_mode("POST_HTTPS");

            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            // ADD USERID
            String userid = MIAShopCartManager.getService().getResources().getString(R.string.user_id);
            // The resource userid is always sent first; if params carry their own userid, as
            // MIARemoteCart's requests do, both pairs are sent.
            nameValuePairs.add(new BasicNameValuePair("userid", userid));

            if(params != null){
                Iterator keys = params.keys();
                while(keys.hasNext()){
                    String key = (String) keys.next();
                    Object val = params.opt(key);
                    // Values are sent in their toString form, with null sent as an empty string;
                    // unlike the GET branch, this method does not URL-encode them.
                    nameValuePairs.add(new BasicNameValuePair(key, val != null ? val.toString() : ""));
                }
            }
            httpBackgroundThread.setPostParams(nameValuePairs);
        }

        // ADD BASE URL TO ENDPOINT
        endpoint = base_url + endpoint;

        // ADD ENDPOINT TO HTTPBACKGROUNDTHREAD
        httpBackgroundThread.setUrl(endpoint);

        // PERFORM HTTP CALL AND WAIT RESPONSE
        httpBackgroundThread.run();
    }

    /**
     * Reads endpoint, method and params from args. Missing keys leave endpoint and method null,
     * and missing or non-object params become a new empty object. The callback runs synchronously,
     * before this method returns.
     */
    private void decodeArgs(JSONObject args,ShopAPICallPayloadEndBlock shopAPICallPayloadEndBlock){
        String endpoint = null, method = null;
        JSONObject params = null;

        if(args.has("endpoint"))
            endpoint = args.optString("endpoint");
        if(args.has("method"))
            method = args.optString("method");
        if(args.has("params"))
            params = args.optJSONObject("params");
        if(params == null) {
            params = new JSONObject();
        }

        // Every request gets force_qty_increase set to "1", replacing any value a caller put in
        // params.
        try {
            params.put("force_qty_increase","1");
        } catch (JSONException je) {
            je.printStackTrace();
        }


        // A top-level session_id in args is copied into params, overriding one already there.
        if(args.has("session_id")){
            try{
                params.put("session_id",args.optString("session_id"));
            }catch(JSONException je){
                je.printStackTrace();
            }
        }

        if(shopAPICallPayloadEndBlock != null)
            shopAPICallPayloadEndBlock.onCallback(params,endpoint,method);
    }
}
