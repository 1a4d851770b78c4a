package com.zentetix.framework.components.form.serialization.policies;

import com.zentetix.framework.components.form.fields.FormSerializationListener;
import com.zentetix.framework.utils.JSONUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Groups fields the same way as the base policy, selected by the policy name "default".
 */
public class DefaultFormSerializationPolicy extends FormSerializationPolicy{

    public DefaultFormSerializationPolicy(ArrayList<FormSerializationListener> formSerializationListeners) {
        super(formSerializationListeners);
    }

    /*
     * Returns the filtered, merged object,
     * result of serialization.
     */
    @Override
    public Object serializeForm() {

        //The result of the serialization
        JSONObject groupsPairs;

        /*
         * First, create a array of groups to prevent
         * duplicated names.
         */
        JSONArray groups = new JSONArray();

        for(FormSerializationListener formSerializationListener : this.formSerializationListeners){

            // Each distinct group name is kept once, in the order it first appears.
            if(!JSONUtils.JSONArrayContains(groups, formSerializationListener.onGroupRequested())){

                groups.put(formSerializationListener.onGroupRequested());
            }
        }

        /*
         * Iterate through the group names, to build
         * the contents of the final object, which
         * is a json merges following simple rules;
         * Duplicated keys are overrided, last
         * update being the only value that sticks
         *
         */
        groupsPairs = new JSONObject();

        for (int i = 0; i < groups.length(); i++) {

            String group = groups.optString(i);

            JSONObject groupPairs = new JSONObject();

            for(FormSerializationListener formSerializationListener : this.formSerializationListeners){

                // Fields are matched to a group ignoring case of the name.
                if(formSerializationListener.onGroupRequested().equalsIgnoreCase(group)){

                    try {

                        // When two fields share a name in a group, the later one in the list
                        // replaces the earlier.
                        groupPairs.put(formSerializationListener.onFieldRequested(), formSerializationListener.onGetValueRequested());

                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                }
            }

            /*
             * Add the resulting serialized object into the resulting grouped serialized
             * object.
             */
            try {

                groupsPairs.put(group, groupPairs);

            } catch (JSONException je) {

                je.printStackTrace();
            }
        }

        return groupsPairs;
    }
}
