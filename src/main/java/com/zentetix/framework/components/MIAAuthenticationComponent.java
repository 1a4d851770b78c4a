/*
 * Non-UI component that handles sign-up, login, logout and login-status requests arriving through
 * its receptors, and reports each step through signals. Login and sign-up post the form's pairs
 * from a background AuthRequest. On success the returned user is stored through UserData and
 * signalled. Logout only clears the stored user data. When its channel is "mia.default_auth", it
 * also answers a "dataRequested" message by broadcasting the session pairs as "dataChanged".
 */
package com.zentetix.framework.components;

import android.os.AsyncTask;
import android.os.Bundle;

import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.core.HTTPConnection;
import com.zentetix.framework.core.IApis;
import com.zentetix.framework.core.ResponseObject;
import com.zentetix.framework.core.SessionProvider;
import com.zentetix.framework.core.UserData;
import com.zentetix.framework.junctions.Receptor;
import com.zentetix.framework.junctions.Receptors;
import com.zentetix.framework.junctions.Signal;
import com.zentetix.framework.junctions.Signals;
import com.zentetix.framework.utils.JSONUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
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

        setRetainInstance(true);

        try {
            // When args is missing, the call throws and the channel falls back to empty, which
            // makes data requests be ignored.
            this.authentication_channel = getComponent().optJSONObject("args").optString("authentication_channel");
        } catch (Exception e) {
            e.printStackTrace();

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

                // A null or empty session still produces an empty object, which is dispatched all
                // the same.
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

    // Registers the account given (the pairs of the sign-up form) on the back end.
    private void onSignup(Object o) {
        fireSignal("willSignup", o);
        // Runs on the thread pool instead of AsyncTask's serial default, so one request does not
        // wait behind another. The false flag selects the sign-up signals.
        new AuthRequest(IApis.REG_API, o, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // Logs in with the credentials given (the pairs of the login form, e.g. username and password).
    private void onLogin(Object o) {
        fireSignal("willLogin", o);
        new AuthRequest(IApis.URL_LOGIN, o, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // The session lives on the device only, so logging out forgets the user's data.
    private void onLogout(Object o) {
        fireSignal("willLogout", o);
        // Data is cleared before "didLogout" fires, so its listeners already see the logged-out
        // state.
        UserData.getInstance(getContext()).clearUserData();
        fireSignal("didLogout", null);
        // Mirrors the true value fired after a successful login or sign-up.
        fireSignal("loginStatusChange", false);
        fireSignal("logoutDidEnd", null);
    }

    // Tells whether a user is logged in.
    private void onRequestStatus(Object o) {
        fireSignal("status", SessionProvider.haveLoginToken(getContext()));
    }

    /**
     * The request parameters: the pairs of a JSONObject, a group's pairs taken in as they are (the
     * form serializes its fields as {group: {field: value}}).
     */
    private static List<NameValuePair> toParams(Object data) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        if (data instanceof JSONObject) {
            JSONObject pairs = (JSONObject) data;
            for (Iterator<String> keys = pairs.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = pairs.opt(key);
                if (value instanceof JSONObject) {
                    // Nested groups are flattened at any depth. For example,
                    // {"login":{"user":"a","pass":"b"}} gives user=a and pass=b. Input that is not
                    // a JSONObject gives an empty list, and other values, arrays included, are
                    // sent in their string form.
                    params.addAll(toParams(value));
                } else {
                    params.add(new BasicNameValuePair(key, String.valueOf(value)));
                }
            }
        }
        return params;
    }

    /**
     * Posts to an auth endpoint of IApis. The answer is a JSON object whose "code" (the HTTP code
     * when the body has none) is 200 on success, with the user's data under "user", its session
     * token under "token"; the session keeps those pairs. Any other answer is an error, signalled
     * with the answer itself ("code" and "message").
     */
    private class AuthRequest extends AsyncTask<Void, Void, JSONObject> {

        private final String url;
        private final Object data;
        private final boolean login;

        AuthRequest(String url, Object data, boolean login) {
            this.url = url;
            this.data = data;
            this.login = login;
        }

        @Override
        protected JSONObject doInBackground(Void... voids) {
            HTTPConnection connection = new HTTPConnection();
            ResponseObject response = connection.doPostHttps(url, toParams(data));
            connection.closePostConnection();

            JSONObject answer;
            try {
                // A missing or non-JSON body becomes an empty object, so the HTTP status below
                // decides the result.
                answer = new JSONObject(IOUtils.toString(response.getInputStream(), "UTF-8"));
            } catch (Exception e) {
                answer = new JSONObject();
            }
            try {
                if (!answer.has("code")) {
                    // A "code" in the body takes precedence. For example, a body without one over
                    // HTTP 401 yields code 401 and the error path.
                    answer.put("code", response.getHttpCode().getCodeInteger());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return answer;
        }

        @Override
        protected void onPostExecute(JSONObject answer) {
            JSONObject user = answer.optJSONObject("user");
            // Success needs all three: code 200, a "user" object and a non-empty token in it. A
            // 200 answer without a token is reported as an error.
            if (answer.optInt("code") == 200 && user != null && user.optString(UserData.KEY_TOKEN).length() > 0) {
                HashMap<String, String> userData = new HashMap<String, String>();
                for (Iterator<String> keys = user.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // Every value is stored as a string, so nested objects are kept as their JSON
                    // text.
                    userData.put(key, user.optString(key));
                }
                UserData.getInstance(getContext()).setUserData(userData);

                if (login) {
                    // Login fires the full answer first and then the user, while sign-up fires
                    // only the user.
                    fireSignal("didLoginPayload", answer);
                    fireSignal("didLogin", user);
                } else {
                    fireSignal("didSignup", user);
                }
                fireSignal("loginStatusChange", true);
            } else {
                fireSignal(login ? "loginError" : "signupError", answer);
            }
            // The end signal fires last on both paths and carries the whole answer.
            fireSignal(login ? "loginDidEnd" : "signupDidEnd", answer);
        }
    }
}
