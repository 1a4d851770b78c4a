/*
 * Walks a JSON component tree depth first and reports every component object to a callback with
 * its depth. mapComponentWrapper starts from the wrapper's "components" array at level 0, and map
 * reports a node, then recurses into that node's own "components" array. Before each child is
 * visited, the parent's "uid" is written into that child as "parent_uid". This changes the JSON it
 * is given.
 */
package com.zentetix.framework.components;

import org.json.JSONException;
import org.json.JSONObject;

public class ComponentMapper {
    private static final String UID_PATH_SEPARATOR = ".";
    private static final String UID_BASE_PATH = "";

    /**
     * Returns a new mapper on each call. The mapper holds no state, so separate instances behave
     * the same.
     */
    public static ComponentMapper getInstance() {
        return new ComponentMapper();
    }

    public interface MapperCallbacks {
        /**
         * Top-level components arrive with hierarchyLevel 1 and their children with 2. The third
         * argument is the component's own "uid" string.
         */
        void onComponentFound(JSONObject component, int hierarchyLevel, String parentUID);
    }

    public void mapComponentWrapper(JSONObject component, MapperCallbacks mapperCallbacks) {
        // A null wrapper, or one without a non-empty "components" array, ends the walk before any
        // callback fires.
        if (component == null || component.optJSONArray("components") == null || component.optJSONArray("components").length() == 0) {
            return;
        }
        int i = 0;
        while (i < component.optJSONArray("components").length()) {
            map(component.optJSONArray("components").optJSONObject(i), 0, UID_BASE_PATH, mapperCallbacks);
            i++;
        }
    }

    /**
     * Non-object entries in a "components" array come through as null and are skipped without a
     * callback.
     */
    private void map(JSONObject component, int hierarchyLevel, String parentUID, MapperCallbacks mapperCallbacks) {
        if (component == null) {
            return;
        }

        if (mapperCallbacks != null) {
            mapperCallbacks.onComponentFound(component, hierarchyLevel + 1, component.optString("uid"));
        }

        if (component.optJSONArray("components") == null || component.optJSONArray("components").length() == 0) {
            return;
        }

        int i = 0;
        while (i < component.optJSONArray("components").length()) {
            try {
                // The child's "parent_uid" is set before the recursive call, so the child's
                // callback already sees it. A JSONException is printed and the child is still
                // mapped.
                component.optJSONArray("components").optJSONObject(i).put("parent_uid", component.optString("uid"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            map(component.optJSONArray("components").optJSONObject(i), hierarchyLevel + 1, component.optString("uid") + UID_PATH_SEPARATOR, mapperCallbacks);
            i++;
        }
    }
}
