/*
 * A headless component that turns a scanned code string, received through its "perform" receptor,
 * into an action run by MIAActionsManager. A string that parses as a JSON object is executed at
 * once. Any other string is treated as a URL: it gets the stored user token appended when it
 * points at the app's own server, it is fetched with a GET through HttpBackgroundThread, and the
 * response body is parsed as JSON and executed the same way. The instance is retained and reports
 * readiness as soon as it is created.
 */
package com.zentetix.framework.components;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.zentetix.framework.components.actions.BaseAction;
import com.zentetix.framework.components.actions.MIAActionsManager;
import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.core.HttpBackgroundThread;
import com.zentetix.framework.core.ResponseObject;
import com.zentetix.framework.core.UrlsFactory;
import com.zentetix.framework.core.UserData;
import com.zentetix.framework.junctions.Receptor;
import com.zentetix.framework.junctions.Receptors;
import com.zentetix.framework.junctions.Signal;
import com.zentetix.framework.junctions.Signals;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pairs the receptor name "perform" with the private onPerform method, which no code in this class
 * calls directly.
 */
@Receptors({
        @Receptor({"perform","onPerform"})
})
@Signals({
        @Signal({"error","error"}),
        @Signal({"error_message","errorMessage"})
})
public class MIACodeScannerComponent extends MIABaseComponent{

    @Override
    public boolean hasUI() {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retains this instance when its activity is recreated, so it is not rebuilt on
        // configuration changes.
        this.setRetainInstance(true);
        // Readiness is reported right away, since no setup or other component is needed first.
        componentIsReady();
    }

    @Override
    public Object onMessageReceived(String target_component_id, String target_component_name, Object message) {

        // A fresh MessageModel is the fallback when the message is null or of another type, so the
        // cast only runs after an instanceof match.
        MessageModel messageModel = new MessageModel();

        if(message instanceof MessageModel)
            messageModel = (MessageModel)message;

        String trigger_event = messageModel.getTrigger_event();
        if(trigger_event.equalsIgnoreCase("foo")){

        }

        return null;
    }

    @Override
    public void onComponentsReady() {

    }

    private void onPerform(Object object){
        // Only String payloads are handled; null and any other type are ignored without error.
        if(object != null && (object instanceof String)){
            String url = object.toString();
            JSONObject isJson = checkIsJSON(url);
            if(isJson != null){
                MIAActionsManager.executeAction(this.getActivity(), isJson, new BaseAction.OnActionListener() {
                    @Override
                    public void onActionComplete(String action_response) {
                        Logger.onChannel(Channel.DEBUG, "# MIACodeScannerComponent action response : " + action_response);
                    }
                }, getDispatcher());
            }else {
                // Any failure while reading user data is swallowed, and the URL is then fetched
                // without a token.
                try{
                    UserData userData = UserData.getInstance(getContext());
                    String token = (String) userData.getAllUserData().get(UserData.KEY_TOKEN);
                    if(token != null && token.length() > 0 && !token.equalsIgnoreCase("") && UrlsFactory.isOwnServer(url)){
                        String appendix = url.contains("?") ? "&" : "?";
                        url = url + appendix + "token=" + token;
                    }
                }catch(Exception e){}
                Logger.onChannel(Channel.DEBUG, "# MIACodeScannerComponent performs : " + object);
                ArrayList<String> urls = new ArrayList<>();
                urls.add(url);
                HttpBackgroundThread httpBackgroundThread = new HttpBackgroundThread(getContext(),urls,null);
                httpBackgroundThread.setTag("GET");
                httpBackgroundThread.setReq_mode("GET");
                httpBackgroundThread.setResp_type(11);
                httpBackgroundThread.setShowDialog(false);
                // Only the JSON callback acts on the response; the image callback does nothing and
                // errors are only logged.
                httpBackgroundThread.setOnDownloadListener(new HttpBackgroundThread.OnDownloadListener() {
                    @Override
                    public void onImageDownloadComplete(ResponseObject responseObject, int image_number_received, int image_number_requested, Class<?> classes, String user_data, String tag) {

                    }

                    @Override
                    public void onJSONDownloadListener(ResponseObject responseObject, Class<?> classes, String user_data, String tag) {
                        // A response with no input stream is dropped without running any action.
                        if(responseObject.getInputStream() != null) {
                            JSONObject jsonObject = null;
                            try{
                                String ret = "";
                                try {
                                    // The body is copied in 8192-byte chunks until read returns
                                    // -1, then decoded as UTF-8.
                                    final byte[] buffer = new byte[8192];
                                    ByteArrayOutputStream ous = new ByteArrayOutputStream();
                                    int read = 0;
                                    while ((read = responseObject.getInputStream().read(buffer)) != -1) {
                                        ous.write(buffer, 0, read);
                                        ous.flush();
                                    }
                                    ret = ous.toString("UTF-8");
                                }catch(Exception e){
                                    e.printStackTrace();
                                }
                                jsonObject = new JSONObject(ret);
                            }catch(Exception e){
                                e.printStackTrace();
                                jsonObject = new JSONObject();
                            }

                            Logger.onChannel(Channel.DEBUG, "# MIACodeScannerComponent response : " + jsonObject);

                            MIAActionsManager.executeAction(getActivity(), jsonObject, new BaseAction.OnActionListener() {
                                @Override
                                public void onActionComplete(String action_response) {
                                    Logger.onChannel(Channel.DEBUG, "# MIACodeScannerComponent action response : " + action_response);
                                }
                            }, getDispatcher());
                        }
                    }

                    @Override
                    public void onError(ResponseObject responseObject, Class<?> classes, String user_data) {
                        Logger.onChannel(Channel.DEBUG, "# MIACodeScannerComponent error");
                    }
                });
                // The download listener must already be set when run is called, because the
                // response is delivered through it.
                httpBackgroundThread.run();

            }
        }
    }

    // Returns null for a null or empty string, or for any text the JSONObject constructor rejects;
    // a JSON array such as "[1,2]" also gives null.
    private JSONObject checkIsJSON(String input_string){
        JSONObject jsonObject = null;
        if(input_string != null && !input_string.equalsIgnoreCase("") && input_string.length() != 0) {
            try {
                jsonObject = new JSONObject(input_string);
            } catch (JSONException e) {
                jsonObject = null;
            }
        }
        return jsonObject;
    }
}
