/*
 * Turns a category chosen in a data source into navigation. On a "dataSourceSelectedData" message
 * it copies selected fields into a context map. If the category has children, it rebuilds the
 * child containers with that context; for a leaf, it opens a target screen or asks the segue
 * components to move on. onCreate reads the target container's instance_id and context_selector
 * from args before reporting readiness, and those two values steer the leaf path. A
 * "didBuildContainer" message carrying an Intent starts that activity.
 */
package com.zentetix.framework.components;

import android.content.Intent;
import android.os.Bundle;

import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.core.BuildingConfiguration;
import com.zentetix.framework.core.BuildingContext;
import com.zentetix.framework.core.NavigationFactory;
import com.zentetix.framework.junctions.Signal;
import com.zentetix.framework.junctions.Signals;
import com.zentetix.framework.utils.JSONUtils;
import com.zentetix.framework.utils.Utils;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both signals carry {"category": selected data}. category_selected fires for a category with
 * children, last_category_selected for a leaf.
 */
@Signals({
        @Signal({"category_cursor.category_selected", "onCategorySelected"}),
        @Signal({"category_cursor.last_category_selected", "onLastCategorySelected"}),

})

public class MIACategoryCursorComponent extends MIABaseComponent {
    // Target screen instance. When it is null or empty, a leaf selection goes through the segue
    // components instead of starting an activity.
    private String instance_id = null;
    // Keys copied from the selected data into the context map handed on to children or to the next
    // screen.
    private JSONArray contextSelector = null;

    @Override
    public boolean hasUI() {
        return false;
    }

    @Override
    public boolean shouldDisableJunctions() {
        // Always false, so the annotated signals register even when target_uid is set.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        try {
            // Each field is read in its own try, so a missing instance_id does not stop
            // context_selector from loading; a failed read leaves the field null.
            instance_id = getComponent().optJSONObject("args").optJSONObject("target_container").get("instance_id").toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            contextSelector = getComponent().optJSONObject("args").optJSONObject("target_container").optJSONArray("context_selector");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Readiness is reported only after both fields are read.
        componentIsReady();

    }

    @Override
    public void onComponentsReady() {
    }


    @Override
    public Object onMessageReceived(String componentId, String componentName, Object message) {
        // A payload that is not a MessageModel is replaced by a fresh one.
        MessageModel request = new MessageModel();

        if (message instanceof MessageModel)
            request = (MessageModel) message;

        final String trigger_event = request.getTrigger_event();

        if (trigger_event.equalsIgnoreCase("dataSourceSelectedData")) {
            JSONObject selectedDataMap = (JSONObject) request.getMessage();
            JSONObject dataMap = new JSONObject();

            // Only keys listed in context_selector are copied, and keys absent from the selection
            // are left out. For example, selector ["uniqueid","name"] on
            // {uniqueid:7,name:Shoes,childrens:2} yields {uniqueid:7,name:Shoes}.
            if (contextSelector != null) {

                for (int i = 0; i < contextSelector.length(); i++) {
                    try {

                        final String key = contextSelector.optString(i);
                        Object val = selectedDataMap.opt(key);
                        dataMap.put(key, val);
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                }
            }

            // For a view-all entry, the selection is renamed after its parent. The name comes from
            // the current intent's "name" extra, else its "title_header", else the text the
            // list_header component returns for onRequestArgsDataText.
            if (isViewAll(selectedDataMap)) {
                String parentName = getActivity().getIntent().getExtras().getString("name");
                if (parentName == null) {
                    parentName = getActivity().getIntent().getExtras().getString("title_header");
                }
                if (parentName == null) {

                    MessageModel message1 = new MessageModel(null, null, "onRequestArgsDataText");

                    parentName =  (String) getDispatcher().dispatchMessageByComponentName("list_header", message1);

                }
                // A parent name of one character or fewer is not applied.
                if (parentName != null && parentName.length() > 1) {


                    selectedDataMap.remove("name");
                    try {
                        selectedDataMap.put("name", parentName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    selectedDataMap.remove("title_header");
                    try {
                        selectedDataMap.put("title_header", parentName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

            // component and name are copied from the selection even if context_selector does not
            // list them. title_header is set to that same name, so the next level shows the chosen
            // category as its title.
            if(selectedDataMap.has("component")){
                if(dataMap.has("component")){
                    dataMap.remove("component");
                }
                try {
                    dataMap.put("component",selectedDataMap.get("component"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if(selectedDataMap.has("name")){
                if(dataMap.has("name")){
                    dataMap.remove("name");
                }
                try {
                    dataMap.put("name",selectedDataMap.get("name"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(dataMap.has("title_header")){
                    dataMap.remove("title_header");
                }
                try {
                    dataMap.put("title_header",selectedDataMap.opt("name"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A "childrens" count above zero means there is another category level to build.
            if (hasChildrens(selectedDataMap)) {

                fireSignal("onCategorySelected", buildCategoryObject(selectedDataMap));


                JSONArray components = new JSONArray();
                JSONArray junctions = new JSONArray();
                JSONArray styles = new JSONArray();
                JSONObject layout = new JSONObject();

                // An entry named "#" in next_node_components adds this component's own JSON to the
                // new configuration, so the next level gets a cursor of its own.
                JSONArray next_node_components = getComponent().optJSONObject("args").optJSONArray("next_node_components");
                for (int i = 0; i < next_node_components.length(); i++)
                    if (next_node_components.optJSONObject(i).optString("name").equalsIgnoreCase("#"))
                        components.put(getComponent());

                // Children receive the configuration, then the context, then the build request, so
                // building is requested only after both have been sent.
                MessageModel message1 = new MessageModel(new BuildingConfiguration(getMiaBaseComponentContainer().getConfiguration(), components, junctions, styles, layout), null, "setBuildingConfiguration");
                this.getDispatcher().dispatchMessageToAllChilds(getComponent(), message1);
                message1 = new MessageModel(new BuildingContext(dataMap), null, "setBuildingContext");
                this.getDispatcher().dispatchMessageToAllChilds(getComponent(), message1);
                message1 = new MessageModel(null, null, "beginContainerBuilding");
                this.getDispatcher().dispatchMessageToAllChilds(getComponent(), message1);
            } else {

                fireSignal("onLastCategorySelected", buildCategoryObject(selectedDataMap));
                try {
                    // Leaf path: instance_id and the filter parameters are merged into the
                    // context, and later keys overwrite earlier ones.
                    dataMap.put("instance_id", instance_id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final JSONObject filterParams = buildFilterParam(selectedDataMap);
                try {
                    Iterator<String> keys = filterParams.keys();
                    while (keys.hasNext()) {

                        final String key = keys.next();
                        Object val = filterParams.opt(key);
                        dataMap.put(key, val);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // With an instance_id, the matching activity is started with the context as extras
                // plus isChild=true. Otherwise detail_segue is asked to segue and dismiss_segue to
                // dismiss, both with the same context.
                if (instance_id != null && instance_id.length() > 0) {

                    Intent intent = NavigationFactory.getInstance().getIntentByInstance(getContext(), instance_id);
                    Utils.copyBundleValues(JSONUtils.JSONObjectToHashMap(dataMap), intent);
                    Utils.copyBundleValue("isChild", true, intent);
                    NavigationFactory.getInstance().startActivityAfterPermissionRequests(getActivity(), intent);

                }else
                {
                    MessageModel message1 =  new MessageModel(dataMap, null, "performSegueToContainer");
                    getDispatcher().dispatchMessageByComponentName("detail_segue", message1);

                    message1 =  new MessageModel(dataMap, null, "performDismissFromContainer");
                    getDispatcher().dispatchMessageByComponentName("dismiss_segue", message1);
                }
            }
        }

        // This is a separate check, not an else branch: when a built container sends back an
        // Intent, it is started after any permission requests.
        if (trigger_event.equalsIgnoreCase("didBuildContainer") && request.getMessage() != null && request.getMessage() instanceof Intent) {
            Intent intent = (Intent) request.getMessage();
            NavigationFactory.getInstance().startActivityAfterPermissionRequests(getActivity(), intent);

        }
        return null;
    }

    // Wraps the selection as {"category": data}. A null input or a JSON error gives null.
    private JSONObject buildCategoryObject(JSONObject jsonObject) {

        if (null == jsonObject) {
            return null;
        }

        JSONObject jsonObject1 = new JSONObject();
        try {
            jsonObject1.put("category", jsonObject);
        } catch (JSONException je) {
            return null;
        }

        return jsonObject1;
    }

    private boolean hasChildrens(JSONObject data) {

        // The value may be stored as a string or a number. Anything that does not parse to a
        // positive int, including a missing key, counts as a leaf.
        String childrensString = data.optString("childrens");
        int childrensCount = 0;
        try {
            childrensCount = Integer.parseInt(childrensString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (childrensCount > 0);
    }

    private boolean isViewAll(JSONObject data) {
        // A blank or single-space uniqueid counts as view-all, as does the one fixed id compared
        // here, ignoring case.
        String uniqueId = data.optString("uniqueid");
        String uniqueIdString = uniqueId == null ? "" : uniqueId;
        return (uniqueIdString.equalsIgnoreCase("3B9ACA01") || uniqueIdString.equalsIgnoreCase("") || uniqueIdString.equalsIgnoreCase(" "));
    }

    // A view-all leaf filters by children of its parent_id, any other leaf by its own category_id,
    // and uniqueid is added in both cases. For example, {uniqueid:"12"} gives {category_id:"12",
    // uniqueid:"12"}.
    private JSONObject buildFilterParam(JSONObject data) {
        JSONObject ret = new JSONObject();
        try {
            if (isViewAll(data)) {
                ret.put("childrens_of", data.opt("parent_id"));
            } else {
                ret.put("category_id", data.opt("uniqueid"));
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }

        try {
            ret.put("uniqueid", data.opt("uniqueid"));
        } catch (JSONException je) {
            je.printStackTrace();
        }

        return ret;
    }


}
