/*
 * Creates a child component container and offers it to other components. onCreate reads
 * controller_class, instance_id, build_args and context from args and calls loadContainer.
 * loadContainer builds the controller either as a plain container configured from build_args or
 * from the Intent that NavigationFactory maps to the instance id. When the components are ready,
 * the controller is sent as "present" to the target uid; an "emit" message sends it to the
 * component named "mia.controller_host" instead, and "dataChanged" messages are forwarded to every
 * component inside it. Receptors let other components change the instance id and context, reload,
 * and emit the controller as signals.
 */
package com.zentetix.framework.components;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.core.NavigationFactory;
import com.zentetix.framework.junctions.Receptor;
import com.zentetix.framework.junctions.Receptors;
import com.zentetix.framework.junctions.Signal;
import com.zentetix.framework.junctions.Signals;
import com.zentetix.framework.utils.ConfigurationUtils;
import com.zentetix.framework.utils.JSONUtils;
import com.zentetix.framework.utils.Utils;

import org.json.JSONObject;

/**
 * Caricatore di container
 */
@Receptors({
        @Receptor({"container_loader.instance", "loaderInstance"}),
        @Receptor({"container_loader.context", "loaderContext"}),
        @Receptor({"container_loader.load", "loaderLoad"}),
        @Receptor({"container_loader.emit", "loaderEmit"})
})
@Signals({
        @Signal({"container_loader.did_load", "onDidLoad"}),
        @Signal({"container_loader.container", "onContainer"})
})
public class MIAContainerLoader extends MIABaseComponent {

    private String controllerClass;
    private String instanceId;
    private JSONObject buildArgs;

    // Created at most once by loadContainer; it stays null when neither branch can build it, and
    // null is then sent on as is.
    private MIABaseComponentContainer controller;
    private JSONObject context;

    @Override
    public boolean hasUI() {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // A missing args object throws here and falls back to an empty value; a missing key
            // inside args gives an empty string from optString, but null from optJSONObject.
            controllerClass = getComponent().optJSONObject("args").optString("controller_class");
        } catch (Exception e) {
            controllerClass = "";
        }

        try {
            instanceId = getComponent().optJSONObject("args").optString("instance_id");
        } catch (Exception e) {
            instanceId = "";
        }

        try {
            buildArgs = getComponent().optJSONObject("args").optJSONObject("build_args");
        } catch (Exception e) {
            buildArgs = new JSONObject();
        }

        try {
            context = getComponent().optJSONObject("args").optJSONObject("context");
        } catch (Exception e) {
            context = new JSONObject();
        }

        loadContainer();

        componentIsReady();
    }

    @Override
    public Object onMessageReceived(String uid, String name, Object message) {

        MessageModel request = new MessageModel();
        if (message instanceof MessageModel) {
            request = (MessageModel) message;
        }

        String trigger_event = request.getTrigger_event();

        if (trigger_event.equalsIgnoreCase("emit")) {

            MessageModel present = new MessageModel();
            present.setTrigger_event("present");
            present.setMessage(controller);
            present.setSender_component_id(getComponent().optString("uid"));

            getDispatcher().dispatchMessageByComponentName("mia.controller_host", present);
        } else if (trigger_event.equalsIgnoreCase("dataChanged") && controller != null) {
            // Ignored if no controller was loaded.
            controller.getDispatcher().dispatchMessageToAll(request);
        }

        return null;
    }

    @Override
    public void onComponentsReady() {

        MessageModel present = new MessageModel();
        present.setTrigger_event("present");
        present.setMessage(controller);
        present.setSender_component_id(getComponent().optString("uid"));

        getDispatcher().dispatchMessageByComponentId(onTargetUidRequested(), present);
    }

    private void loadContainer() {
        if (controller == null) {
            // Either name, in any case, selects a generic container built from build_args and
            // linked to this component's container.
            if (controllerClass.equalsIgnoreCase("MIAComponentContainer") || controllerClass.equalsIgnoreCase("ComponentContainer")) {
                controller = MIABaseComponentContainer.newInstance();
                controller.childOf(getMiaBaseComponentContainer());
                controller.setConfiguration(buildArgs);
                // The id joins the parent container's id, "_childof_" and this component's uid;
                // for example "home" and "42" give "home_childof_42".
                controller.setInstance_id(getMiaBaseComponentContainer().getInstance_id() + "_childof_" + getComponent().optString("uid"));
            } else {
                // An empty instance id, or one NavigationFactory cannot resolve, leaves controller
                // null.
                if (!instanceId.equalsIgnoreCase("")) {
                    Intent intent = NavigationFactory.getInstance().getIntentByInstance(getContext(), instanceId);
                    if (intent != null) {
                        controller = MIABaseComponentContainer.newInstance();
                        controller.childOf(getMiaBaseComponentContainer());
                        controller.setConfiguration(ConfigurationUtils.getConfiguration(intent, getContext()));
                        controller.setInstance_id(instanceId);
                    }
                }
            }
        }
    }

    private void loaderInstance(Object object) {
        if (object != null) {
            // Any non-null value is stored in its string form.
            instanceId = object + "";
        }
    }

    private void loaderContext(Object object) {
        if (object != null && object instanceof JSONObject) {
            context = (JSONObject) object;
        }
    }

    private void loaderLoad(Object object) {
        // Because of the null guard in loadContainer, a new instance id set after a successful
        // load does not replace the existing controller.
        loadContainer();

        fireSignal("onDidLoad", controller);
    }

    private void loaderEmit(Object object) {
        // The context values are copied into the hosting activity's Intent extras before the
        // controller is signalled.
        Utils.copyBundleValues(JSONUtils.JSONObjectToHashMap(context), getActivity().getIntent());

        fireSignal("onContainer", controller);
    }

}
