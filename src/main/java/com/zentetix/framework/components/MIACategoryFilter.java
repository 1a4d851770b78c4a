/*
 * A component with no view that turns a selected category into filter values and, when its
 * container resumes, restores a saved filter from the object store. onCreate reads two parameter
 * names from the component's "args", and adapterPerform needs them to build its filter object. On
 * a "container.on_resume" message it asks "mia.data_source.filter" for its filter name and loads
 * the stored "dismissSegueData" JSON. It copies that JSON into the activity intent and sends one
 * key/value pair back to the same component as "adapter.did_perform". adapterPerform is mapped to
 * the "adapter.perform" receptor and fires the onDidPerformAdaptions and onDidPerform signals.
 */
package com.zentetix.framework.components;

import android.os.Bundle;

import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.junctions.Receptor;
import com.zentetix.framework.junctions.Receptors;
import com.zentetix.framework.junctions.Signal;
import com.zentetix.framework.junctions.Signals;
import com.zentetix.framework.objectstore.ObjectStore;
import com.zentetix.framework.utils.JSONUtils;
import com.zentetix.framework.utils.Utils;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@Receptors({
        @Receptor({"adapter.perform","adapterPerform"})
})
@Signals({
        @Signal({"adapter.did_perform","onDidPerform"}),
        @Signal({"adapter.did_perform_adaptions","onDidPerformAdaptions"})
})
public class MIACategoryFilter extends MIABaseComponent {
    // Both are null until onCreate runs and "" when the argument is missing, so adapterPerform,
    // which calls length() on them, depends on onCreate having run first.
    private String seeAllKey,categoryIdKey;
    private ObjectStore objectStore;

    @Override
    public boolean hasUI() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the fragment instance, and so these fields and the store, across activity
        // re-creation.
        this.setRetainInstance(true);
        // For example, args {"see_all_param":"all"} gives "all", while a missing "args" object or
        // missing key gives "".
        seeAllKey = (this.getComponent().has("args") && (this.getComponent().optJSONObject("args") != null) && (this.getComponent().optJSONObject("args").has("see_all_param"))) ? this.getComponent().optJSONObject("args").optString("see_all_param") : "";
        categoryIdKey = (this.getComponent().has("args") && (this.getComponent().optJSONObject("args") != null) && (this.getComponent().optJSONObject("args").has("category_param"))) ? this.getComponent().optJSONObject("args").optString("category_param") : "";
        objectStore = new ObjectStore(getContext());
        // Readiness is reported only after both keys and the store are set up.
        componentIsReady();
    }

    @Override
    public void onComponentsReady() {

    }

    @Override
    public Object onMessageReceived(String target_component_id, String target_component_name, Object message) {
        MessageModel messageModel = new MessageModel();
        if(message instanceof  MessageModel)
            messageModel = (MessageModel) message;

        String trigger_event = messageModel.getTrigger_event();
        if(trigger_event.equalsIgnoreCase("container.on_resume")){
            MessageModel get_filter_name = new MessageModel(null, null, "adapter.get_filter_name");
            // The dispatch returns its answer directly; a null or empty filter name skips the
            // whole restore.
            String output_filter_name = (String)getDispatcher().dispatchMessageByComponentName("mia.data_source.filter", get_filter_name);
            if(output_filter_name != null && output_filter_name.length() > 0 && objectStore.contains("dismissSegueData")){
                JSONObject data = null;
                try{
                    // The stored value is first read as a JSON string. If that throws, data stays
                    // null and the fallback below reads it as a stored JSONObject instead.
                    data = new JSONObject(objectStore.get("dismissSegueData",String.class));
                }catch (Exception e){
                    e.printStackTrace();
                }
                if(data == null){
                    try{
                        data = objectStore.get("dismissSegueData",JSONObject.class);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                if(data != null){
                    // Every stored key is copied into the intent extras, so components that read
                    // the intent later see the restored values.
                    Utils.copyBundleValues(JSONUtils.JSONObjectToHashMap(data), this.getActivity().getIntent());
                }
                String key = null, value = null;
                // The filter-name key takes priority over seeAllKey. For example, with filter name
                // "cat" and data {"cat":"5"}, the pair sent is ("cat","5").
                if(data != null && data.has(output_filter_name) && data.opt(output_filter_name) != null){
                    key = output_filter_name;
                    value = data.optString(output_filter_name);
                }else if(data != null && data.has(seeAllKey) && data.opt(seeAllKey) != null){
                    key = seeAllKey;
                    value = data.optString(seeAllKey);
                    // A see-all value of "0" is sent as an empty string, so {"all":"0"} gives the
                    // pair ("all","").
                    value = value.equalsIgnoreCase("0") ? "" : value;
                }
                // When neither key is present in the data, nothing is dispatched.
                if(key != null && value != null) {
                    BasicNameValuePair nameValuePair = new BasicNameValuePair(key, value);
                    MessageModel did_perform = new MessageModel(nameValuePair, null,"adapter.did_perform");
                    getDispatcher().dispatchMessageByComponentName("mia.data_source.filter", did_perform);
                }
            }
        }

        return null;
    }

    private void adapterPerform(Object object){
        if(object != null && (object instanceof JSONObject)){
            JSONObject jsonObject = (JSONObject) object;
            if(jsonObject.has("category") && jsonObject.opt("category") != null){
                JSONObject category = jsonObject.optJSONObject("category");
                // A non-empty uniqueid selects that category: the category parameter gets the id
                // and the see-all parameter is cleared.
                if(category.has("uniqueid") && category.opt("uniqueid") != null  && category.optString("uniqueid").length() > 0) {
                    // Adaptions are fired only when both parameter names were configured;
                    // onDidPerform below is fired either way.
                    if (seeAllKey.length() > 0 && categoryIdKey.length() > 0) {
                        JSONObject filters = new JSONObject();
                        try {
                            filters.put(categoryIdKey, category.optString("uniqueid"));
                            filters.put(seeAllKey, "");
                        } catch (JSONException je) {
                            je.printStackTrace();
                        }
                        fireSignal("onDidPerformAdaptions", filters);
                    }
                    fireSignal("onDidPerform", category.optString("uniqueid"));
                }else if(category.has("parent_id") && category.opt("parent_id") != null){
                    if (seeAllKey.length() > 0 && categoryIdKey.length() > 0) {
                        JSONObject filters = new JSONObject();
                        try {
                            filters.put(categoryIdKey, "");
                            filters.put(seeAllKey, category.optString("parent_id"));
                        } catch (JSONException je) {
                            je.printStackTrace();
                        }
                        fireSignal("onDidPerformAdaptions", filters);
                    }
                    fireSignal("onDidPerform", category.optString("uniqueid"));
                }
            }
       }
    }

}
