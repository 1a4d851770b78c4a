package com.zentetix.framework.components.listeners;

import org.json.JSONObject;

/**
 * RecyclerViewHeaderListener
 *
 * Valorizzazione di un header
 *
 */
public interface RecyclerViewHeaderListener {
    /**
     * Returns the JSON data used to fill the header.
     */
    JSONObject onRecyclerViewHeaderTargetRequested();
}
