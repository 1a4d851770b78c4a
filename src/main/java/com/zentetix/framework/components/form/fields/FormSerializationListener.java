/*
 * Contract a form uses to read and write a field's value and to learn the group and field names
 * that identify it.
 */
package com.zentetix.framework.components.form.fields;

public interface FormSerializationListener {

    String onGetValueRequested();
    void onSetValueRequested(Object value);
    String onGroupRequested();
    String onFieldRequested();
}
