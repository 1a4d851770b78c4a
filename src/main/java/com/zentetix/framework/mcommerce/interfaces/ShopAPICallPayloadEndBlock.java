/*
 * Callback that receives an API JSON response together with the endpoint and CRUD type it came
 * from.
 */
package com.zentetix.framework.mcommerce.interfaces;

import org.json.JSONObject;

public interface ShopAPICallPayloadEndBlock {
    void onCallback(JSONObject response, String endpoint, String crudType);
}
