package com.zentetix.framework.components.listeners;

import android.view.View;

import org.json.JSONObject;

/**
 * SelectionListener
 *
 * Listener da implementare se il MIADataSourceView funziona da multiselect checker
 *
 */
public interface SelectionListener {
    /**
     * Receives both the row view and its bound JSON item.
     */
    void setItemChecked(View item, JSONObject data_item);
}
