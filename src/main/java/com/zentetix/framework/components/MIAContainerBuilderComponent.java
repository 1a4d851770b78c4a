/*
 * Assembles the configuration for a child component container and sends back an Intent to open it.
 * onCreate reads base_components, base_junctions, base_styles and base_layout from args. A
 * "setBuildingConfiguration" message builds a fresh configuration by merging the base values first
 * and the message's values second, and "setBuildingContext" stores the context data.
 * "beginContainerBuilding" puts the configuration into that data, copies it into an Intent for
 * ComponentContainer and sends it as "didBuildContainer" to the component whose uid is this
 * component's parent_uid. Building reads both configuration and data, so the two setting messages
 * are expected before it.
 */
package com.zentetix.framework.components;

import android.content.Intent;
import android.os.Bundle;

import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.core.BuildingConfiguration;
import com.zentetix.framework.core.BuildingContext;
import com.zentetix.framework.core.ComponentContainer;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;
import com.zentetix.framework.utils.JSONUtils;
import com.zentetix.framework.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Costruisce il container
 */
public class MIAContainerBuilderComponent extends MIABaseComponent {

    /**
     * Rebuilt from scratch on each setBuildingConfiguration; null until the first one arrives.
     */
    private JSONObject configuration = null;
    private JSONArray base_components = null;
    private JSONArray base_styles = null;
    private JSONArray base_junctions = null;
    private JSONObject base_layout = null;
    /**
     * Context data from setBuildingContext; beginContainerBuilding writes into this same object.
     */
    private JSONObject data = null;

    @Override
    public boolean hasUI() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps this fragment, and with it the base arrays and any configuration and data already
        // received, across activity recreation.
        setRetainInstance(true);

        try {
            // Each read is wrapped on its own, so a missing args object leaves that field null
            // instead of stopping the others; null base values become empty entries during the
            // merge.
            base_components = getComponent().optJSONObject("args").optJSONArray("base_components");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            base_junctions = getComponent().optJSONObject("args").optJSONArray("base_junctions");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            base_styles = getComponent().optJSONObject("args").optJSONArray("base_styles");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            base_layout = getComponent().optJSONObject("args").optJSONObject("base_layout");
        } catch (Exception e) {
            e.printStackTrace();
        }

        componentIsReady();
    }

    @Override
    public void onComponentsReady() {

    }

    @Override
    public Object onMessageReceived(String componentId, String componentName, Object message) {

        MessageModel request = new MessageModel();
        if (message instanceof MessageModel) {
            request = (MessageModel) message;
        }

        String trigger_event = request.getTrigger_event();

        if (trigger_event.equalsIgnoreCase("setBuildingConfiguration")) {
            if (request.getMessage() != null && request.getMessage() instanceof BuildingConfiguration) {
                BuildingConfiguration buildingConfiguration = (BuildingConfiguration) request.getMessage();

                // A new object each time keeps earlier configurations from piling up into this
                // one.
                configuration = new JSONObject();

                // Base values go in first, so the message's styles merge into them, its components
                // and junctions follow the base ones, and its layout replaces the base layout.
                overwriteStyles(configuration, base_styles);
                overwriteStyles(configuration, buildingConfiguration.getStyles());

                overwriteComponents(configuration, base_components);
                overwriteComponents(configuration, buildingConfiguration.getComponents());

                overwriteJunctions(configuration, base_junctions);
                overwriteJunctions(configuration, buildingConfiguration.getJunctions());

                overwriteLayoutParams(configuration, base_layout);
                overwriteLayoutParams(configuration, buildingConfiguration.getLayout());
            }
        } else if (trigger_event.equalsIgnoreCase("setBuildingContext")) {
            Logger.onChannel(Channel.DEBUG, "# MIAContainerBuilderComponent.onMessageReceived.setBuildingContext");
            if (request.getMessage() != null && request.getMessage() instanceof BuildingContext) {
                BuildingContext buildingContext = (BuildingContext) request.getMessage();

                data = buildingContext.getData();
            }
        } else if (trigger_event.equalsIgnoreCase("beginContainerBuilding")) {

            Logger.onChannel(Channel.DEBUG, "# MIAContainerBuilderComponent.onMessageReceived.beginContainerBuilding");
            
            try {
                // Relies on a prior setBuildingContext having set data; the merged configuration
                // goes under controller_args and isChild is set to true.
                data.put("controller_args", configuration);
                data.put("isChild",true);
            } catch (JSONException je) {
                je.printStackTrace();
            }

            Intent intent = new Intent(getActivity(), ComponentContainer.class);
            // The data object is flattened to a map and its values are copied into the Intent
            // extras.
            Utils.copyBundleValues(JSONUtils.JSONObjectToHashMap(data), intent);

            MessageModel didBuildContainer = new MessageModel(intent, null, "didBuildContainer");

            // The Intent is not started here; it travels to the parent component inside the
            // didBuildContainer message.
            getDispatcher().dispatchMessageByComponentId(getComponent().optString("parent_uid"), didBuildContainer);
        }

        return null;
    }


    /**
     * Merges styles by name, ignoring case: a style whose name is already present has its items
     * appended to that style's items array, and any other style is appended whole. Example: the
     * configuration holds "title" with items [a], and the incoming array holds "TITLE" with items
     * [b] plus "body"; the result is "title" with [a, b] plus a copy of "body". Only the first
     * matching style receives items, and nothing is added when that style has no items array.
     */
    private void overwriteStyles(JSONObject configuration, JSONArray styles) {
        try {

            if (configuration == null) configuration = new JSONObject();

            // A null source still makes sure a "styles" array exists, so the built configuration
            // carries an empty list instead of no key.
            if (styles == null) {
                if (!configuration.has("styles") || configuration.opt("styles") == null) {
                    configuration.put("styles", new JSONArray());
                }
            } else {

                if (!configuration.has("styles")) {
                    configuration.put("styles", new JSONArray());
                }

                // Entries that are not JSON objects are skipped.
                for (int i = 0; i < styles.length(); i++) {
                    if (styles.optJSONObject(i) != null) {

                        String baseName = styles.optJSONObject(i).optString("name");

                        boolean found = false;

                        // CHECKS IF NAME IS THE SAME OF ONE OF THE STYLES ALREADY IN CONFIGURATION
                        for (int j = 0; j < configuration.optJSONArray("styles").length(); j++) {
                            if (configuration.optJSONArray("styles").optJSONObject(j) != null) {
                                String name = configuration.optJSONArray("styles").optJSONObject(j).optString("name");

                                if (baseName.equalsIgnoreCase(name)) {
                                    found = true;

                                    if (styles.optJSONObject(i).optJSONArray("items") != null) {
                                        for (int k = 0; k < styles.optJSONObject(i).optJSONArray("items").length(); k++) {
                                            if (styles.optJSONObject(i).optJSONArray("items").optJSONObject(k) != null) {
                                                if (configuration.optJSONArray("styles").optJSONObject(j).optJSONArray("items") != null) {
                                                    configuration.optJSONArray("styles").optJSONObject(j).optJSONArray("items").put(styles.optJSONObject(i).optJSONArray("items").optJSONObject(k));
                                                }
                                            }
                                        }
                                    }

                                    break;

                                }

                            }
                        }

                        // A style with a new name is appended whole, as a copy, so later merges
                        // do not change the source object.
                        if (!found) {
                            configuration.optJSONArray("styles").put(new JSONObject(styles.optJSONObject(i).toString()));
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends every object entry of components after those already present, with no duplicate
     * check, so a component given in both base and message appears twice; entries are added by
     * reference, not copied.
     */
    private void overwriteComponents(JSONObject configuration, JSONArray components) {
        try {

            if (configuration == null) configuration = new JSONObject();

            if (components == null) {
                if (!configuration.has("components") || configuration.opt("components") == null) {
                    configuration.put("components", new JSONArray());
                }
            } else {

                if (!configuration.has("components")) {
                    configuration.put("components", new JSONArray());
                }

                for (int i = 0; i < components.length(); i++) {
                    if (components.optJSONObject(i) != null) {
                        configuration.optJSONArray("components").put(components.optJSONObject(i));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same append rule as for components, under the "junctions" key.
     */
    private void overwriteJunctions(JSONObject configuration, JSONArray junctions) {
        try {

            if (configuration == null) configuration = new JSONObject();

            if (junctions == null) {
                if (!configuration.has("junctions") || configuration.opt("junctions") == null) {
                    configuration.put("junctions", new JSONArray());
                }
            } else {

                if (!configuration.has("junctions")) {
                    configuration.put("junctions", new JSONArray());
                }

                for (int i = 0; i < junctions.length(); i++) {
                    if (junctions.optJSONObject(i) != null) {
                        configuration.optJSONArray("junctions").put(junctions.optJSONObject(i));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Layout is replaced, not merged: a non-null layoutParams overwrites the previous value
     * wholesale, so the message layout wins over the base layout, while a null one keeps the
     * existing value or puts an empty object.
     */
    private void overwriteLayoutParams(JSONObject configuration, JSONObject layoutParams) {
        try {

            if (configuration == null) configuration = new JSONObject();

            if (layoutParams == null) {
                if (!configuration.has("layout_params") || configuration.opt("layout_params") == null) {
                    configuration.put("layout_params", new JSONObject());
                }
            } else {
                configuration.put("layout_params", layoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
