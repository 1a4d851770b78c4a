/*
 * Takes URL strings through its one receptor and acts only on those containing the "js-call:"
 * prefix. The JSON between the first "{" and the last "}" is parsed, and an action object is
 * rebuilt from it. That object keeps "class" plus an "args" holding controller_class,
 * controller_instance_id, controller_args and controller_context. It is passed to
 * MIAActionsManager.executeAction along with the activity and the dispatcher. onMessageReceived
 * always returns null, so direct messages do nothing.
 */
package com.zentetix.framework.components;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.zentetix.framework.components.actions.MIAActionsManager;
import com.zentetix.framework.junctions.Receptor;
import com.zentetix.framework.junctions.Receptors;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

@Receptors({
        // Maps web_action_component.handle_request to handleRequest below.
        @Receptor({"web_action_component.handle_request", "handleRequest"})
})
public class MIAWebActionComponent extends MIABaseComponent {

    // Marks URLs to run as actions; its length, eight characters, is what gets cut off before
    // parsing.
    private final String jsCall = "js-call:";

    @Override
    public boolean hasUI() {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        componentIsReady();
    }


    @Override
    public Object onMessageReceived(String sourceUid, String sourceName, Object message) {
        return null;
    }

    @Override
    public void onComponentsReady(){
        super.onComponentsReady();
    }

//*****************************************************************************************************************
//* RECEPTORS
//*****************************************************************************************************************

    private void handleRequest(Object url) {

        // Input that is null or not a String is ignored, and so is any URL without the prefix.
        if (url != null && url instanceof String) {

            String loadURL = url.toString();

            // URL IS A JS CALL
            if (loadURL.contains(jsCall)) {
                // contains() matches the prefix anywhere, but the first eight characters are
                // always removed; for "js-call:{...}" that leaves "{...}".
                loadURL = loadURL.substring(jsCall.length());
                this.jsCall(loadURL);
            }

        }
    }

//*****************************************************************************************************************
//* INTERNAL
//*****************************************************************************************************************

    private void jsCall(String url) {

        try {
            Logger.onChannel(Channel.DEBUG, "# URL BECOMES (1) : " + url);

            // Takes from the first "{" to the last "}" inclusive; for example,
            // "run({"class":"x"})" becomes {"class":"x"}.
            String args = url.substring(url.indexOf("{"), url.lastIndexOf("}") + 1);

            JSONObject json = new JSONObject(args);
            Logger.onChannel(Channel.DEBUG, "# URL BECOMES (2) : " + args);

            // GET PROPERTIES FROM JSON
            String classObj = null;
            JSONObject argsObj = null;
            String controllerClassObj = null;
            String controllerInstanceIdObj = null;
            JSONObject controllerArgsObj = null;
            JSONObject controllerContextObj = null;

            // getString and getJSONObject throw JSONException on a wrong type, which ends the
            // whole call in the catch below, so no action runs.
            if (json.has("class")) {
                classObj = json.getString("class");
            }
            if (json.has("args")) {
                argsObj = json.getJSONObject("args");
                if (argsObj.has("controller_class")) {
                    controllerClassObj = argsObj.getString("controller_class");
                }
                if (argsObj.has("controller_instance_id")) {
                    controllerInstanceIdObj = argsObj.getString("controller_instance_id");
                }
                if (argsObj.has("controller_args")) {
                    controllerArgsObj = argsObj.getJSONObject("controller_args");
                }
                if (argsObj.has("controller_context")) {
                    controllerContextObj = argsObj.getJSONObject("controller_context");
                }
            }

            Logger.onChannel(Channel.DEBUG, "# class : " + classObj);
            Logger.onChannel(Channel.DEBUG, "# args : " + argsObj);
            Logger.onChannel(Channel.DEBUG, "# controller_class : " + controllerClassObj);
            Logger.onChannel(Channel.DEBUG, "# controller_instance_id : " + controllerInstanceIdObj);
            Logger.onChannel(Channel.DEBUG, "# controller_args : " + controllerArgsObj);
            Logger.onChannel(Channel.DEBUG, "# controller_context : " + controllerContextObj);


            // RECREATE JSON
            JSONObject map = new JSONObject();
            JSONObject jsonArgs = new JSONObject();
            JSONObject jsonControllerArgs = new JSONObject();
            JSONObject jsonControllerContext = new JSONObject();

            if (controllerArgsObj != null) {
                // Keys are copied one by one into new objects, so the rebuilt action carries only
                // these four fields from "args"; any other key there is dropped.
                Iterator<String> iterator = controllerArgsObj.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    Object value = controllerArgsObj.get(key);
                    jsonControllerArgs.put(key, value);
                }
            }

            if (controllerContextObj != null) {
                Iterator<String> iterator = controllerContextObj.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    Object value = controllerContextObj.get(key);
                    jsonControllerContext.put(key, value);
                }
            }

            // controller_class and controller_instance_id are added only when present, while
            // controller_args and controller_context are always added, as empty objects if they
            // were missing.
            if (controllerClassObj != null) {
                jsonArgs.put("controller_class", controllerClassObj);
            }

            if (controllerInstanceIdObj != null) {
                jsonArgs.put("controller_instance_id", controllerInstanceIdObj);
            }

            jsonArgs.put("controller_args", jsonControllerArgs);
            jsonArgs.put("controller_context", jsonControllerContext);
            // With org.json, putting a null value removes the key, so an input without "class"
            // gives an action with no class key.
            map.put("class", classObj);
            map.put("args", jsonArgs);

            this.callAction(map);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void callAction(JSONObject action) {
        // The activity and the dispatcher go with the action; the third argument is passed as
        // null.
        MIAActionsManager.executeAction(getActivity(), action, null, getDispatcher());
    }

}
