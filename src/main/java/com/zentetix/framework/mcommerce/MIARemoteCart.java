/*
 * Builds cart requests for a remote shop endpoint and reports the outcome through callbacks. Each
 * operation packs the cart's user and session ids, plus a task name where needed, into a params
 * object. It wraps params with an HTTP method and the endpoint in an argument object, then hands
 * that to a new MIAShopAPICall with one success and one failure callback. Those callbacks
 * translate the raw result for the caller's callback, which may be null. The updateQty flag, set
 * through setUpdateQty, only affects adding items.
 */
package com.zentetix.framework.mcommerce;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.mcommerce.interfaces.ShopAPICallEndBlock;
import com.zentetix.framework.mcommerce.interfaces.ShopActionEndBlockWithData;
import com.zentetix.framework.utils.HashMapUtils;
import com.zentetix.framework.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MIARemoteCart {

    /**
     * Path that MIAShopAPICall appends to its base URL; the same path serves every operation here,
     * and the task param tells the POST operations apart.
     */
    private String endpoint;
    /**
     * Supplies the user and session ids sent with every request.
     */
    private MIAShopCartID cartID;
    /**
     * When true, add requests carry force_qty_increase; false until setUpdateQty is called.
     */
    private boolean updateQty;

    public MIARemoteCart(String endpoint,MIAShopCartID cartID){
        this.endpoint = endpoint;
        this.cartID = cartID;
    }


    /**
     * Asks the server to empty the cart with a POST whose task is emptycart. Success reports a
     * null error and the response; failure reports the error with no response.
     */
    public void emptyCartWithCompletion(final ShopAPICallEndBlock shopAPICallEndBlock){

        // PREPARE METHODS AND ENDPOINTS FOR MIAShopAPICall CLASS
        JSONObject mutArgs = new JSONObject();
        JSONObject params = new JSONObject();

        // A JSON error is printed, and the request still goes out with the fields set so far.
        try {
            params.put("userid", cartID.getUserID());
            params.put("session_id", cartID.getSessionID());
            params.put("task","emptycart");
        } catch (JSONException je) {
            je.printStackTrace();
        }

        try {
            mutArgs.put("method", "POST");
            mutArgs.put("endpoint", endpoint);
            mutArgs.put("params", params);
        } catch (JSONException je) {
            je.printStackTrace();
        }

        // PERFORM CALL TO SERVER, AND CALL ShopAPICallEndBlock FUNCTION WHEN DONE
        MIAShopAPICall miaShopAPICall = new MIAShopAPICall();
        // The success path always reports true and drops the error argument; the failure path
        // drops the response.
        miaShopAPICall.performApiCallWithArgs(mutArgs, new ShopAPICallEndBlock() {
            @Override
            public void onCallback(Object error, JSONObject response, boolean isSuccess) {
                if(shopAPICallEndBlock != null){
                    shopAPICallEndBlock.onCallback(null,response,true);
                }
            }
        }, new ShopAPICallEndBlock() {
            @Override
            public void onCallback(Object error, JSONObject response, boolean isSuccess) {
                if(shopAPICallEndBlock != null){
                    shopAPICallEndBlock.onCallback(error,null,false);
                }
            }
        });

    }

    /**
     * Fetches the cart with a GET carrying only the user and session ids, which MIAShopAPICall
     * turns into a query string. Results reach the caller in the same shape as in
     * emptyCartWithCompletion.
     */
    public void updateCartFromRemote(final ShopAPICallEndBlock shopAPICallEndBlock){
        JSONObject mutArgs = new JSONObject();
        JSONObject params = new JSONObject();

        try {
            params.put("userid", cartID.getUserID());
            params.put("session_id", cartID.getSessionID());
        } catch (JSONException je) {
            je.printStackTrace();
        }

        try {
            mutArgs.put("method", "GET");
            mutArgs.put("endpoint", endpoint);
            mutArgs.put("params", params);
        } catch (JSONException je) {
            je.printStackTrace();
        }

        MIAShopAPICall miaShopAPICall = new MIAShopAPICall();
        miaShopAPICall.performApiCallWithArgs(mutArgs, new ShopAPICallEndBlock() {
            @Override
            public void onCallback(Object error, JSONObject response, boolean isSuccess) {
                if(shopAPICallEndBlock != null){
                    shopAPICallEndBlock.onCallback(null,response,true);
                }
            }
        }, new ShopAPICallEndBlock() {
            @Override
            public void onCallback(Object error, JSONObject response, boolean isSuccess) {
                if(shopAPICallEndBlock != null){
                    shopAPICallEndBlock.onCallback(error,null,false);
                }
            }
        });

    }

    /**
     * Adds an item by its uniqueid. A null item, or one without uniqueid, is rejected at once
     * through the callback with success false, and no request is made.
     */
    public void addRemoteItem(JSONObject item,int qty,JSONObject args, final ShopActionEndBlockWithData shopActionEndBlockWithData){
        if(item == null || item.opt("uniqueid") == null){
            if(shopActionEndBlockWithData != null)
                shopActionEndBlockWithData.onCallback(null,false,null,null);
        }else {
            JSONObject mutArgs = new JSONObject();
            // When args is given it becomes the params object itself, so the caller's object gains
            // userid, productid, session_id, task and qty.
            JSONObject params = args != null ? args : new JSONObject();

            try {
                params.put("userid", cartID.getUserID());
                params.put("productid", item.opt("uniqueid"));
                params.put("session_id", cartID.getSessionID());
                params.put("task", "add");

                // Zero or negative quantities are sent as 1: qty 0 becomes 1, while qty 3 stays 3.
                if (qty <= 0) {
                    params.put("qty", 1);
                } else {
                    params.put("qty", qty);
                }

                // decodeArgs in MIAShopAPICall sets force_qty_increase to "1" on every request,
                // replacing this value.
                if (updateQty) {
                    params.put("force_qty_increase", true);
                }

            } catch (JSONException je) {
                je.printStackTrace();
            }

            try {
                mutArgs.put("method", "POST");
                mutArgs.put("endpoint", endpoint);
                mutArgs.put("params", params);
            } catch (JSONException je) {
                je.printStackTrace();
            }

            MIAShopAPICall miaShopAPICall = new MIAShopAPICall();
            miaShopAPICall.performApiCallWithArgs(mutArgs, new ShopAPICallEndBlock() {
                @Override
                public void onCallback(Object error, JSONObject response, boolean isSuccess) {

                    // A successful call counts as an add only when the response has added_item;
                    // otherwise the caller gets false with no item.
                    if (isSuccess) {
                        if (response != null && response.opt("added_item") != null) {
                            // GET ADDED ITEM FROM REMOTE CALL, AND RETURN THE MODEL
                            MIAShopItem miaShopItem = null;

                            // added_item may arrive as a JSONObject, or as a gson LinkedTreeMap
                            // that is converted to a HashMap and then to a JSONObject. Any other
                            // type leaves the item null while still reporting true.
                            if (response.opt("added_item") instanceof JSONObject) {
                                miaShopItem = new MIAShopItem((JSONObject) response.opt("added_item"));
                            } else if (response.opt("added_item") instanceof LinkedTreeMap) {
                                miaShopItem = new MIAShopItem(JSONUtils.HashMapToJSONObject(HashMapUtils.linkedTreeMapToHashMap((LinkedTreeMap) response.opt("added_item"))));
                            }

                            if (shopActionEndBlockWithData != null)
                                shopActionEndBlockWithData.onCallback(error, true, miaShopItem, response);
                        } else {
                            if (shopActionEndBlockWithData != null)
                                shopActionEndBlockWithData.onCallback(error, false, null, null);
                        }
                    } else {
                        if (shopActionEndBlockWithData != null)
                            shopActionEndBlockWithData.onCallback(error, false, null, null);
                    }
                }
            }, new ShopAPICallEndBlock() {
                // Failure passes isSuccess through, which MIAShopAPICall sets to false, together
                // with the parsed response when there is one.
                @Override
                public void onCallback(Object error, JSONObject response, boolean isSuccess) {
                    if (shopActionEndBlockWithData != null)
                        shopActionEndBlockWithData.onCallback(error, isSuccess, null, response);
                }
            });
        }
    }

    /**
     * Removes a cart line by its item id with task remove. Success echoes back the same item with
     * the response; failure returns neither.
     */
    public void removeRemoteItem(final MIAShopItem miaShopItem,final ShopActionEndBlockWithData shopActionEndBlockWithData){
        JSONObject mutArgs = new JSONObject();
        JSONObject params = new JSONObject();

        try {
            params.put("userid", cartID.getUserID());
            params.put("itemid", miaShopItem.getItemID());
            params.put("session_id", cartID.getSessionID());
            params.put("task","remove");
        } catch (JSONException je) {
            je.printStackTrace();
        }

        try {
            mutArgs.put("method", "POST");
            mutArgs.put("endpoint", endpoint);
            mutArgs.put("params", params);
        } catch (JSONException je) {
            je.printStackTrace();
        }

        MIAShopAPICall miaShopAPICall = new MIAShopAPICall();
        miaShopAPICall.performApiCallWithArgs(mutArgs, new ShopAPICallEndBlock() {
            @Override
            public void onCallback(Object error, JSONObject response, boolean isSuccess) {
                if(shopActionEndBlockWithData != null){

                    shopActionEndBlockWithData.onCallback(error,isSuccess,miaShopItem,response);
                }
            }
        }, new ShopAPICallEndBlock() {
            @Override
            public void onCallback(Object error, JSONObject response, boolean isSuccess) {
                if(shopActionEndBlockWithData != null){
                    shopActionEndBlockWithData.onCallback(error,isSuccess,null, null);
                }
            }
        });
    }

    /**
     * Sets a cart line's quantity with task update. Unlike addRemoteItem, qty is sent as given,
     * without clamping.
     */
    public void updateItem(final MIAShopItem miaShopItem,int qty,final ShopActionEndBlockWithData shopActionEndBlockWithData){
        JSONObject mutArgs = new JSONObject();
        JSONObject params = new JSONObject();

        try {
            params.put("userid", cartID.getUserID());
            params.put("itemid", miaShopItem.getItemID());
            params.put("session_id", cartID.getSessionID());
            params.put("qty",qty);
            params.put("task","update");
        } catch (JSONException je) {
            je.printStackTrace();
        }

        try {
            mutArgs.put("method", "POST");
            mutArgs.put("endpoint", endpoint);
            mutArgs.put("params", params);
        } catch (JSONException je) {
            je.printStackTrace();
        }

        MIAShopAPICall miaShopAPICall = new MIAShopAPICall();
        miaShopAPICall.performApiCallWithArgs(mutArgs, new ShopAPICallEndBlock() {
            @Override
            public void onCallback(Object error, JSONObject response, boolean isSuccess) {
                if(shopActionEndBlockWithData != null){
                    shopActionEndBlockWithData.onCallback(error,isSuccess,miaShopItem,response);
                }
            }
        }, new ShopAPICallEndBlock() {
            @Override
            public void onCallback(Object error, JSONObject response, boolean isSuccess) {
                if(shopActionEndBlockWithData != null){
                    shopActionEndBlockWithData.onCallback(error,isSuccess,null,null);
                }
            }
        });
    }

    /**
     * Affects only later addRemoteItem calls on this instance.
     */
    public void setUpdateQty(boolean updateQty) {
        this.updateQty = updateQty;
    }
}
