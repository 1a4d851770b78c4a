/*
 * Callback for a finished shop action on an item that also passes a JSON payload, alongside the
 * tag and the error flag.
 */
package com.zentetix.framework.mcommerce.interfaces;

import com.zentetix.framework.mcommerce.MIAShopItem;

import org.json.JSONObject;

public interface ShopActionEndBlockWithData {
    void onCallback(Object tag, boolean hasErrors, MIAShopItem item, JSONObject payLoad);
}
