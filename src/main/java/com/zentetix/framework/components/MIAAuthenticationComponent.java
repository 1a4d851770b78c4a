package com.zentetix.framework.components;

import android.os.Bundle;

import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.core.SessionProvider;
import com.zentetix.framework.core.UserData;
import com.zentetix.framework.junctions.Receptor;
import com.zentetix.framework.junctions.Receptors;
import com.zentetix.framework.junctions.Signal;
import com.zentetix.framework.junctions.Signals;
import com.zentetix.framework.utils.JSONUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@Receptors({
        @Receptor({"req_login_data", "onReqLoginData"}),
        @Receptor({"auth.signup", "onSignup"}),
        @Receptor({"auth.login", "onLogin"}),
        @Receptor({"auth.logout", "onLogout"}),
        @Receptor({"auth.request_status", "onRequestStatus"}),
})
@Signals({
        @Signal({"login_data", "loginData"}),
        @Signal({"auth.status", "status"}),
        @Signal({"auth.will_login", "willLogin"}),
        @Signal({"auth.did_login", "didLogin"}),
        @Signal({"auth.login_error", "loginError"}),
        @Signal({"auth.login_did_end", "loginDidEnd"}),
        @Signal({"auth.did_login_payload", "didLoginPayload"}),
        @Signal({"auth.login_status_change", "loginStatusChange"}),
        @Signal({"auth.will_logout", "willLogout"}),
        @Signal({"auth.did_logout", "didLogout"}),
        @Signal({"auth.logout_error", "logoutError"}),
        @Signal({"auth.logout_did_end", "logoutDidEnd"}),
        @Signal({"auth.did_signup", "didSignup"}),
        @Signal({"auth.signup_error", "signupError"}),
        @Signal({"auth.will_signup", "willSignup"}),
        @Signal({"auth.signup_did_end", "signupDidEnd"}),
})
public class MIAAuthenticationComponent extends MIABaseComponent {
    private String authentication_channel;

    // HAS UI
    @Override
    public boolean hasUI() {
        return false;
    }

    // ON CREATED
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The channel is read once here; retaining the instance keeps it across configuration
        // changes.
        setRetainInstance(true);

        try {
            this.authentication_channel = getComponent().optJSONObject("args").optString("authentication_channel");
        } catch (Exception e) {
            e.printStackTrace();

            // Only reached on an exception; args without the key already give "" from optString.
            this.authentication_channel = "";
        }

        componentIsReady();
    }

    // COMPONENTS READY
    @Override
    public void onComponentsReady() {
    }

    // ON MESSAGE RECEIVED
    @Override
    public Object onMessageReceived(String sender_uid, String sender_component_class_name, Object message) {
        // HELPER
        MessageModel messageModel = new MessageModel();
        if(message instanceof MessageModel)
            messageModel = (MessageModel) message;

        if (messageModel.getTrigger_event().equalsIgnoreCase("dataRequested")) {
            // DATA DISPATCHER (BIND VIEWS
            if (authentication_channel.equalsIgnoreCase("mia.default_auth")) {
                // HELPER DATA
                JSONObject json = new JSONObject();

                // SessionManager
                HashMap<String, String> list = SessionProvider.sessionManager(getContext());

                // A null or empty session still sends "dataChanged" with an empty object, so the
                // requester always gets a reply.
                if (list != null && list.size() > 0) {
                    for (Map.Entry<String, String> entry : list.entrySet()) {
                        try {
                            json.put(entry.getKey(), entry.getValue());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // DISPATCH DATA BACK TO REQUESTOR
                MessageModel dispatchableData = new MessageModel(json, null, "dataChanged");

                // DISPATCH MESSAGE
                getDispatcher().dispatchMessageToAllTargeting(getComponent().optString("uid"), dispatchableData);
            }
        }

        return null;
    }

    private void onReqLoginData(Object extras) {

        // USER DATA
        HashMap<String, String> data = UserData.getInstance(getContext()).getAllUserData();

        // SEND SIGNAL
        JSONObject object = JSONUtils.HashMapToJSONObject_StringValued(data);
        fireSignal("loginData", object);
    }

    private void onSignup(Object o) {

    }

    private void onLogin(Object o) {

    }

    private void onLogout(Object o) {

    }

    private void onRequestStatus(Object o) {

    }
}
