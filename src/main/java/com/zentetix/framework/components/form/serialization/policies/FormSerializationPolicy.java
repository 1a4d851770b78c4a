/*
 * Abstract policy that keeps the listener list given to its constructor, which subclasses walk in
 * serializeForm to build their result.
 */
package com.zentetix.framework.components.form.serialization.policies;

import com.zentetix.framework.components.form.fields.FormSerializationListener;

import java.util.ArrayList;

public abstract class FormSerializationPolicy {

    protected ArrayList<FormSerializationListener> formSerializationListeners;

    public FormSerializationPolicy(ArrayList<FormSerializationListener> formSerializationListeners){

        this.formSerializationListeners = formSerializationListeners;
    }

    public abstract Object serializeForm();
}
