/*
 * Holds a single value, taken at first from "args" value, and sends it to the target component as
 * "setValue" once all components are ready. A "dispatch_segue" message passes the value on to the
 * target inside a new dispatch_segue message. An "onResumed" message replaces the value and pushes
 * it again. The valueStored flag records that value.set or value.clear has run; after that,
 * onResume stops reloading the value from "args".
 */
package com.zentetix.framework.components;

import android.os.Bundle;

import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.junctions.Receptor;
import com.zentetix.framework.junctions.Receptors;
import com.zentetix.framework.junctions.Signal;
import com.zentetix.framework.junctions.Signals;

@Receptors({
        // Maps value.set, value.emit and value.clear to valueSet, valueEmit and valueClear below.
        @Receptor({"value.set","valueSet"}),
        @Receptor({"value.emit","valueEmit"}),
        @Receptor({"value.clear","valueClear"})
})
@Signals({
        @Signal({"value.value","onValue"})
})
public class MIAValue extends  MIABaseComponent {

    private Object value;
    private boolean valueStored;

    @Override
    public boolean hasUI() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps value and valueStored across configuration changes.
        setRetainInstance(true);

        try {
            // A missing "args" throws here and the value stays null.
            value = this.getComponent().optJSONObject("args").opt("value");
        } catch (Exception e) {
            e.printStackTrace();
        }

        componentIsReady();

    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // Without the valueStored check, every resume would overwrite a value set at runtime
            // with the one from "args".
            if (!valueStored) value = this.getComponent().optJSONObject("args").opt("value");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onComponentsReady(){
        MessageModel setValue = new MessageModel(null, null, "setValue");
        setValue.setMessage(value);
        getDispatcher().dispatchMessageByComponentId(this.onTargetUidRequested(), setValue);
    }

    @Override
    public Object onMessageReceived(String sourceUid, String sourceName, Object message) {
        MessageModel request = new MessageModel();
        if(message instanceof MessageModel){
            request = (MessageModel) message;
        }

        String trigger = request.getTrigger_event();

        if(trigger.equalsIgnoreCase("dispatch_segue")) {
            MessageModel dispatchSegue = new MessageModel(null, null, "dispatch_segue");
            dispatchSegue.setMessage(value);
            getDispatcher().dispatchMessageByComponentId(this.onTargetUidRequested(), dispatchSegue);
        }
        else if(trigger.equalsIgnoreCase("onResumed")){
            // Replaces the value without setting valueStored, so the next onResume puts back the
            // "args" value.
            value = request.getMessage();
            this.onComponentsReady();
        }
        return null;
    }

    // store value
    private void valueSet(Object value){
        this.value = value;
        valueStored = true;
    }

    private void valueEmit(Object unused){
        fireSignal("onValue",value);
    }

    private void valueClear(Object unused){
        value = null;
        // Marking the value as stored keeps the null through later onResume calls.
        valueStored = true;
    }

}
