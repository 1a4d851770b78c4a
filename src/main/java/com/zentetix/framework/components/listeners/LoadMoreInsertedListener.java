package com.zentetix.framework.components.listeners;

import org.json.JSONObject;

/**
 * LoadMoreInsertedListener
 *
 * Aggiunge una view al un componente
 *
 */
public interface LoadMoreInsertedListener {
    /**
     * Returns the data for the view added at the bottom.
     */
    JSONObject notifyBottomViewInserted();
}
