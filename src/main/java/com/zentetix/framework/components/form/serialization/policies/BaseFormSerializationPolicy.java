package com.zentetix.framework.components.form.serialization.policies;

import com.zentetix.framework.components.form.fields.FormSerializationListener;
import com.zentetix.framework.utils.JSONUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializes the fields into one JSON object per group, each mapping field name to value.
 */
public class BaseFormSerializationPolicy extends FormSerializationPolicy{

    public BaseFormSerializationPolicy(ArrayList<FormSerializationListener> formSerializationListeners) {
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

        /**
         *First, create a array of groups to
         *prevent duplicated names.
         *
         */
        JSONArray groups = new JSONArray();

        // Groups are collected in first-seen order so the output has one entry per distinct group
        // name.
        for(FormSerializationListener formSerializationListener : formSerializationListeners){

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

            for(FormSerializationListener formSerializationListener : formSerializationListeners){

                // Group names match ignoring case, but the list check above may be exact, so
                // groups differing only in case could each be written and collect the same fields.
                if(formSerializationListener.onGroupRequested().equalsIgnoreCase(group)){

                    try {

                        // Duplicate field names within a group overwrite, so the last field in
                        // list order wins.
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
