/*
 * Callback for a finished shop API call, passing the caller's tag, the JSON response and an error
 * flag.
 */
package com.zentetix.framework.mcommerce.interfaces;

import org.json.JSONObject;

public interface ShopAPICallEndBlock {
    void onCallback(Object tag, JSONObject response, boolean hasErrors);
}
