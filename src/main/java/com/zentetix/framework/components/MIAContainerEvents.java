/*
 * Bridges the hosting container's event factory and the framework's signal and receptor junctions.
 * The "container" receptor registers three executables on the given container, so its send-data,
 * output-data and will-appear events come out as the onData, onOutputData and onWillAppear
 * signals. The "send_data" receptor pushes data the other way as SEND_DATA events. After the other
 * components are ready, each resume asks the component from onUidRequested for data. A
 * "dataRequested" message pulls the array from the "mia.list" component, returns it with a next
 * flag and broadcasts it as "dataChanged" to every component targeting this one.
 */
package com.zentetix.framework.components;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.zentetix.framework.components.events.Executable;
import com.zentetix.framework.components.events.Type;
import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.junctions.Receptor;
import com.zentetix.framework.junctions.ReceptorNotImplementedException;
import com.zentetix.framework.junctions.Receptors;
import com.zentetix.framework.junctions.Signal;
import com.zentetix.framework.junctions.Signals;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Proxy Component per eseguire/ricevere eventi dal Container
 */
@Receptors({
        @Receptor({"send_data", "onSendData"}),
        @Receptor({"container", "onContainer"}),
        @Receptor({"on_will_appear", "onWillAppear"}),
        @Receptor({"unwind", "onUnwind"})
})
@Signals({
        @Signal({"on_ending", "onEnding"}),
        @Signal({"data", "onData"}),
        @Signal({"on_will_appear", "onWillAppear"}),
        @Signal({"output_data", "onOutputData"})
})
public class MIAContainerEvents extends MIABaseComponent {

    // Container currently holding this component's executables; null until the "container"
    // receptor supplies one.
    private MIABaseComponentContainer miaBaseComponentContainer = null;
    // Gates the data request in onResume; set by onComponentsReady and reset in onCreate.
    private boolean componentsReady = false;

    // Kept as final fields so unregisterEvent gets the same instances that were registered.
    private final Executable sendDataExecutable = new Executable() {
        @Override
        public void onExecute(Object object) {
            fireSignal("onData", object);
        }
    };

    private final Executable sendOutputDataExecutable = new Executable() {
        @Override
        public void onExecute(Object object) {
            fireSignal("onOutputData", object);
        }
    };

    private final Executable sendWillAppearExecutable = new Executable() {
        @Override
        public void onExecute(Object object) {
            fireSignal("onWillAppear", object);
        }
    };

    @Override
    public boolean hasUI() {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        componentsReady = false;

        componentIsReady();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resumes that happen before onComponentsReady send no request.
        if (componentsReady) {
            MessageModel dataRequested = new MessageModel();
            dataRequested.setTrigger_event("dataRequested");

            getDispatcher().dispatchMessageByComponentId(onUidRequested(), dataRequested);
        }
    }

    @Override
    public Object onMessageReceived(String uid, String name, Object message) {

        Object response = null;

        MessageModel request = new MessageModel();
        if (message instanceof MessageModel) {
            request = (MessageModel) message;
        }

        if (request.getTrigger_event().equalsIgnoreCase("dataRequested")) {
            // RETRIEVING THE DATA FROM THE LIST
            MessageModel getData = new MessageModel();
            getData.setTrigger_event("getData");
            // The reply from the component named mia.list is cast to JSONArray.
            JSONArray jsonArray = ((JSONArray) getDispatcher().dispatchMessageByComponentName("mia.list", getData));

            // COMPONGO L'OGGETTO CON I DATI
            JSONObject object = new JSONObject();
            try {
                object.put("data", jsonArray);
                // The extra info must be non-null; Boolean.valueOf yields true only for "true" in
                // any case, so "TRUE" gives true and "1" gives false.
                object.put("next", Boolean.valueOf(request.getExtra_info().toString()));
            } catch (JSONException je) {
                je.printStackTrace();
            }

            response = object;

            // DISPATCH THEM TO ALL THE DEPENDING COMPONENTS
            MessageModel dataChanged = new MessageModel(object, Boolean.valueOf(request.getExtra_info().toString()), "dataChanged");
            // Goes to every component targeting this one's uid and carries the same object that is
            // also returned to the caller.
            getDispatcher().dispatchMessageToAllTargeting(getComponent().optString("uid"), dataChanged);
        }

        return response;
    }

    @Override
    public void onComponentsReady() {
        componentsReady = true;
    }

    private void onSendData(Object object) {
        if (miaBaseComponentContainer != null) {
            // Until a container has been supplied, incoming data is dropped.
            miaBaseComponentContainer.getEventFactory().executeEventsOfType(Type.SEND_DATA, object);
        }
    }

    private void onContainer(Object object) {
        if (object != null && object instanceof MIABaseComponentContainer) {

            // Switching containers first removes the executables from the old one, so its events
            // stop firing signals here.
            if (miaBaseComponentContainer != null) {
                miaBaseComponentContainer.getEventFactory().unregisterEvent(Type.SEND_DATA, sendDataExecutable);
                miaBaseComponentContainer.getEventFactory().unregisterEvent(Type.SEND_OUTPUT_DATA, sendOutputDataExecutable);
                miaBaseComponentContainer.getEventFactory().unregisterEvent(Type.WILL_APPEAR, sendWillAppearExecutable);
            }

            miaBaseComponentContainer = (MIABaseComponentContainer) object;
            miaBaseComponentContainer.getEventFactory().registerEvent(Type.SEND_DATA, sendDataExecutable);
            miaBaseComponentContainer.getEventFactory().registerEvent(Type.SEND_OUTPUT_DATA, sendOutputDataExecutable);
            miaBaseComponentContainer.getEventFactory().registerEvent(Type.WILL_APPEAR, sendWillAppearExecutable);
        }
    }

    private void onWillAppear(Object object) {
        throw new ReceptorNotImplementedException(getClass().getSimpleName(), "onWillAppear");
    }

    private void onUnwind(Object object) {
        throw new ReceptorNotImplementedException(getClass().getSimpleName(), "onUnwind");
    }

}
