/*
 * Keeps one JSON array, seeded from the array key of args, that other components fill, replace,
 * clear or emit through receptor events. Adding is ignored while no array exists, so after clean,
 * or when args hold no array, only set_array brings it back. A separate addEmitArray message,
 * handled in onMessageReceived, replaces the array with a single object and forwards it as a
 * setValue message to the target component.
 */
package com.zentetix.framework.components;

import android.os.Bundle;

import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.junctions.Receptor;
import com.zentetix.framework.junctions.Receptors;
import com.zentetix.framework.junctions.Signal;
import com.zentetix.framework.junctions.Signals;

import org.json.JSONArray;
import org.json.JSONObject;

@Receptors({
        @Receptor({"add_to_array","addToArray"}),
        @Receptor({"set_array", "setArray"}),
        @Receptor({"add_emit_array","addToArrayAndEmit"}),
        @Receptor({"clean","structClean"})
})
@Signals(@Signal({ "array", "onArray"}))
public class MIAStruct extends MIABaseComponent {

    private JSONArray array = null;

    @Override
    public boolean hasUI()
    {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        try {
            array = getComponent().optJSONObject("args").optJSONArray("array");
        }catch (Exception e){
            e.printStackTrace();
        }
        componentIsReady();
    }

    @Override
    public void onComponentsReady() {

    }

    @Override
    public Object onMessageReceived(String uid, String trigger_event, Object extra_info) {

        MessageModel message_received = new MessageModel();
        // Any other kind of extra is ignored and an empty MessageModel is used in its place.
        if (extra_info instanceof MessageModel)
            message_received = (MessageModel) extra_info;


        if(message_received.getTrigger_event().equalsIgnoreCase("addEmitArray")){
            //Check if there's something in the message.
            if (message_received.getMessage() != null &&
                    message_received.getMessage() instanceof JSONObject){
                //Parse.
                JSONObject map = (JSONObject) message_received.getMessage();
                //Create the array.
                this.array = new JSONArray();
                //Add.
                this.array.put(map);
                //Create a new message.
                MessageModel setValue = new MessageModel(null, null, "setValue");
                // The message carries an array holding only the received object, so earlier
                // entries are dropped; for {"a":1} the target gets [{"a":1}].
                setValue.setMessage(this.array);
                //Dispatch.
                getDispatcher().dispatchMessageByComponentId(onTargetUidRequested(), setValue);
            }
        }

        return null;
    }

    private void addToArray(Object object){
        if (this.array != null && object != null)
            this.array.put(object);
    }

    private void setArray(Object object) {
        // Anything that is not a JSONArray, including null, leaves the current array unchanged.
        if(object instanceof JSONArray) {
            this.array = (JSONArray) object;
        }
    }

    // Emits even when nothing was added, so with a null array or a null object the signal carries
    // the current array, which may itself be null.
    private void addToArrayAndEmit(Object object) {
        //Add to the array the given object.
        addToArray(object);
        //Emit the modified array.
        fireSignal("onArray", this.array);
    }

    private void structClean(Object object) {
        this.array = null;
    }

}
