/*
 * Turns container lifecycle and event-factory traffic into signals. On the first resume after
 * creation or a pause, it registers one SEND_DATA listener per event factory instance. It then
 * reads "dismissSegueData" from the object store and fires onResume when that text parses to a
 * non-empty JSON object. Receptors push data into the container's event factory as SEND_DATA or
 * SEND_OUTPUT_DATA events, or fire onResultSend. The canResume flag keeps the resume work to once
 * per create-or-pause cycle.
 */
package com.zentetix.framework.components;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.zentetix.framework.components.events.Executable;
import com.zentetix.framework.components.events.Type;
import com.zentetix.framework.junctions.Receptor;
import com.zentetix.framework.junctions.Receptors;
import com.zentetix.framework.junctions.Signal;
import com.zentetix.framework.junctions.Signals;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;
import com.zentetix.framework.objectstore.ObjectStore;

import org.json.JSONException;
import org.json.JSONObject;

@Signals({
        @Signal({"container.on_resume", "onResume"}),
        @Signal({"container.received_data", "onDataReceived"}),
        @Signal({"container.result_send", "onResultSend"}),
})
@Receptors({
        @Receptor({"container.send_data", "sendData"}),
        @Receptor({"output_data", "outputData"}),
        @Receptor({"container.result_send", "resultSend"}),
})
public class MIAContainerResumeComponent extends MIABaseComponent {

    public MIAContainerResumeComponent() {
    }

    // Set true by onCreate and onPause and cleared at the end of every onResume, so a second
    // onResume with no pause in between skips listener setup and the dismiss-data check.
    boolean canResume = true;

    // The event factory that already holds this component's SEND_DATA listener. It is compared by
    // reference with the container's current factory to tell whether a listener exists there.
    private Object sendDataFactory;

    @Override
    public boolean hasUI() {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        componentIsReady();
        canResume = true;
    }

    @Override
    public Object onMessageReceived(String componentId, String componentName, Object data) {
        return null;
    }

    private void sendData(Object data) {
        // If the current factory has no listener from this component, the SEND_DATA event below
        // will not reach receiveData, so the data is delivered directly first. If it has one, that
        // listener delivers it, and calling receiveData here would deliver it twice.
        if (sendDataFactory != getMiaBaseComponentContainer().getEventFactory()) {
            receiveData(data);
        }
        getMiaBaseComponentContainer().getEventFactory().executeEventsOfType(Type.SEND_DATA, data);
    }

    private void outputData(Object data) {
        getMiaBaseComponentContainer().getEventFactory().executeEventsOfType(Type.SEND_OUTPUT_DATA, data);
    }

    private void resultSend(Object data) {
        fireSignal("onResultSend", null);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (canResume) {
            // A factory with a different reference has no listener from this component yet, so it
            // is recorded and given one. The same factory is never registered twice.
            if (sendDataFactory != getMiaBaseComponentContainer().getEventFactory()) {
                sendDataFactory = getMiaBaseComponentContainer().getEventFactory();
                getMiaBaseComponentContainer().getEventFactory().registerEvent(Type.SEND_DATA, new Executable() {
                    @Override
                    public void onExecute(Object data) {
                        receiveData(data);
                    }
                });
            }
            // Starts empty, so a stored value that is missing, blank or not valid JSON leaves the
            // length at 0 and no onResume signal fires.
            JSONObject dataFromDismiss = new JSONObject();
            try {
                ObjectStore objectStore = new ObjectStore(getContext());
                String dataDismiss = objectStore.get("dismissSegueData", String.class);
                Logger.onChannel(Channel.DEBUG, "# dismissSegueData : " + dataDismiss);
                if (dataDismiss != null && dataDismiss.length() > 0) {
                    dataFromDismiss = new JSONObject(dataDismiss);
                }
            } catch (JSONException je) {
                je.printStackTrace();
            }
            if (dataFromDismiss.length() > 0) {
                fireSignal("onResume", dataFromDismiss);
            }
        }
        canResume = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        canResume = true;
    }

    public void receiveData(Object data) {
        fireSignal("onDataReceived", data);
    }
}
