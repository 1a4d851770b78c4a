package com.zentetix.framework.components;

import android.os.Bundle;

import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.junctions.Receptor;
import com.zentetix.framework.junctions.Receptors;
import com.zentetix.framework.objectstore.ObjectStore;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * MIADismissSegue.java
 * <p>
 *
 */
@Receptors(
        value = {
                @Receptor( value= { "dismiss_segue.dismiss_with_data"      , "dismissSegueWithData" } ),
                @Receptor( value= { "dismiss_segue.dismiss"                , "dismissSegue"         } )
        }
)
public class MIADismissSegue extends MIABaseComponent {

    /**
     * cached dispatch_segue data, merged into the data saved on dismiss
     */
    JSONObject dispatchData;

    /**
     * this component has no UI
     */
    @Override
    public boolean hasUI() {
        // No UI: this component only stores data and finishes the activity.
        return false;
    }

    /**
     * @brief this method is called right after creating the object
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        //
        super.onCreate(savedInstanceState);
        //
        // retain object
        setRetainInstance(true);
        //
        // set ready, no sub-components to load...
        componentIsReady();
        //
        // init dispatch data
        dispatchData = new JSONObject();
    }

    // No child components to wait for.
    @Override
    public void onComponentsReady() {
        //
        //
    }

    /**
     * @brief caches dispatch data and dismisses on "performDismissFromContainer"
     * @param componentID The component UUID
     * @param componentType The type of component: i.e: iphone.text_edit
     * @param message this message object
     */
    @Override
    public Object onMessageReceived(String componentID, String componentType, Object message) {
        //
        // message must be a "message model"
        MessageModel request = new MessageModel();
        // Non-MessageModel input falls back to an empty model; its trigger may then be null and
        // throw on the next call.
        if(message instanceof MessageModel)
            request = (MessageModel) message;
        //
        // get trigger
        String trigger = request.getTrigger_event();
        //
        // if we receive a dispatch then we should save the details
        if(trigger.equalsIgnoreCase("dispatch_segue") || trigger.equalsIgnoreCase("dispatch_category")) {
            //
            // parse details
            try {
                // Dispatch payloads accumulate across messages, and later keys overwrite earlier
                // ones, until the component is recreated.
                JSONObject data = (JSONObject)request.getMessage();
                //
                // scan
                Iterator<String> keys = data.keys();
                while(keys.hasNext()) {
                    String key = keys.next();
                    Object val = data.opt(key);
                    //
                    // cache data
                    dispatchData.put(key,val);
                }


            } catch (Exception ex) {
                // A non-JSONObject payload is only logged and nothing is cached.
                ex.printStackTrace();
            }
        }
        //
        // dismiss with the message data
        if(trigger.equalsIgnoreCase("performDismissFromContainer")) {
            //
            // clear the ObjectStore...
            clear();
            //
            // save message to the object store
            save(request.getMessage());
            //
            // dismiss now
            dismiss();
        }

        //
        // return nothing
        //
        return null;
    }

    /**
     * @brief clear current dismiss segue data
     */
    private void clear() {
        // Removing the old entry first ensures a dismiss without data leaves nothing stale for the
        // previous screen.
        ObjectStore objectStore = new ObjectStore(this.getContext());
        objectStore.remove("dismissSegueData");
    }

    /**
     * @brief save a set of objects, JSONArray or JSONObject, merged with the cached dispatch data.
     * A JSONObject also finishes the activity after saving...
     * @param dataSet
     */
    private void save(Object dataSet) {
        //
        // verify dataSet object
        if(dataSet!=null && dataSet instanceof JSONObject) {
            //
            // data to be stored
            JSONObject dataMap = (JSONObject)dataSet;
            //
            // add dispatch detail...
            try {
                // scan
                Iterator<String> keys = dispatchData.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object val = dispatchData.opt(key);
                    //
                    // merge cached dispatch data
                    dataMap.put(key, val);
                }
            }
            catch (Exception ex) { ex.printStackTrace(); }
            //
            // get the object store and save the object
            ObjectStore objectStore = new ObjectStore( this.getContext() );
            // Reading screens find the result under the key "dismissSegueData" as a JSON string.
            objectStore.store("dismissSegueData", dataMap.toString());
            //
            // finish the activity and return...
            getActivity().finish();
        }
        else if(dataSet!=null && dataSet instanceof JSONArray) {
            //
            // data to be stored
            JSONArray set = (JSONArray)dataSet;
            JSONObject dataMap = new JSONObject();
            //
            // add dispatch detail...
            try {
                // scan
                Iterator<String> keys = dispatchData.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object val = dispatchData.opt(key);
                    //
                    // merge cached dispatch data
                    dataMap.put(key, val);
                }
            }
            catch (Exception ex) { ex.printStackTrace(); }
            //
            // add set
            try {
                // An array is stored under "set" beside the cached dispatch keys; a dispatch key
                // named "set" is overwritten.
                dataMap.put("set", set);
            } catch (JSONException ex) { ex.printStackTrace(); }
            //
            // get the object store and save the object
            ObjectStore objectStore = new ObjectStore( this.getContext() );
            // Array data does not finish the activity here; the caller's dismiss does.
            objectStore.store("dismissSegueData", dataMap.toString());
        }
    }

    /**
     * @brief just dismiss this component
     */
    private void dismiss() {
        //
        // just finish the activity
        getActivity().finish();
    }

    /**
     * @brief clear, save the data and dismiss
     * @param dataSet
     */
    private void dismissSegueWithData(Object dataSet) {
        //
        // clear the ObjectStore...
        clear();
        //
        // save message to the Object store
        save(dataSet);
        //
        // just dismiss
        dismiss();
        //
        // return
        return;
    }

    //
    // connectors
    private void dismissSegue(Object set) {
        // clear the ObjectStore...
        clear();
        //
        // just dismiss
        dismiss();
    }
}

// end class
