/*
 * Picks a serialization policy by name and returns what it serializes. A policy of "default", in
 * any case, selects DefaultFormSerializationPolicy, and any other name selects
 * BaseFormSerializationPolicy. A null listener list returns null without building any policy.
 */
package com.zentetix.framework.components.form.serialization;

import com.zentetix.framework.components.form.fields.FormSerializationListener;
import com.zentetix.framework.components.form.serialization.policies.BaseFormSerializationPolicy;
import com.zentetix.framework.components.form.serialization.policies.DefaultFormSerializationPolicy;

import java.util.ArrayList;

public class FormSerializationFactory {

    /*
     * Used as a method to access to available form
     * serialization policy types
     */
    public static Object serializeForm(String policy, ArrayList<FormSerializationListener> formSerializationListeners){

        Object obj = null;

        if(formSerializationListeners != null){

            if(policy == null){

                // A null policy becomes an empty string so that equalsIgnoreCase can be called,
                // and it then falls to the base policy.
                policy = "";
            }

            if(policy.equalsIgnoreCase("default")){

                obj = new DefaultFormSerializationPolicy(formSerializationListeners).serializeForm();

            } else {

                obj = new BaseFormSerializationPolicy(formSerializationListeners).serializeForm();
            }
        }

        return obj;
    }

}
