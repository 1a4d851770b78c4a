package com.zentetix.framework.mcommerce;

import android.content.Context;

import com.zentetix.framework.R;
import com.zentetix.framework.mcommerce.interfaces.ShopAPICallEndBlock;
import com.zentetix.framework.mcommerce.interfaces.ShopActionEndBlockWithData;
import com.zentetix.framework.mcommerce.interfaces.ShopCartBlock;
import com.zentetix.framework.mcommerce.interfaces.ShopDataBlock;
import com.zentetix.framework.utils.InstallationUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One named cart channel: holds the channel's cart and runs the cart calls on the back end through
 * MIARemoteCart, keeping the local cart in step with what each call reports. Every operation works
 * on the cart it is given; without one it reports failure at once.
 */
public class MIAShopCartChannel {

    /**
     * Cart endpoint path on the shop back end, used unless the cart info names another.
     */
    public static final String kDefaultCartEndpoint = "/v2/cart.php";

    private String channelID;
    /**
     * loadCart changes this when the cart info names an endpoint; every later call on this channel
     * then uses it.
     */
    private String endpoint = kDefaultCartEndpoint;
    private MIAShopCart cart;

    public MIAShopCartChannel(String channelID) {
        this.channelID = channelID;
    }

    public String getChannelID() {
        return channelID;
    }

    public MIAShopCart getCart() {
        return cart;
    }

    /**
     * Creates the channel's cart and fills it from the back end. The cart info may give
     * "endpoint", "userid" and "session_id"; by default the app's user id and this installation's
     * id are used.
     */
    public void loadCart(ShopCartBlock shopCartBlock, JSONObject cartInfo) {
        // The manager service serves as the Context, so it must be running when the cart info
        // lacks "userid" or "session_id".
        Context context = MIAShopCartManager.getService();

        if (cartInfo != null && cartInfo.optString("endpoint").length() > 0) {
            // A later loadCart without "endpoint" keeps the one set here.
            endpoint = cartInfo.optString("endpoint");
        }
        String userID = cartInfo != null && cartInfo.optString("userid").length() > 0 ? cartInfo.optString("userid") : context.getResources().getString(R.string.user_id);
        String sessionID = cartInfo != null && cartInfo.optString("session_id").length() > 0 ? cartInfo.optString("session_id") : InstallationUtils.getInstallationId(context);

        // Any earlier cart is replaced at once by an empty one, which stays empty until the reload
        // succeeds.
        cart = new MIAShopCart(new MIAShopCartID(userID, sessionID));
        updateCart(cart, shopCartBlock);
    }

    /**
     * Reloads the cart's items from the back end; on failure the cart keeps its items.
     */
    public void updateCart(final MIAShopCart cart, final ShopCartBlock shopCartBlock) {
        if (cart == null) {
            if (shopCartBlock != null) shopCartBlock.onCallback(null, null, false);
            return;
        }

        // Each call builds its own remote cart for the current endpoint and cart id.
        new MIARemoteCart(endpoint, cart.getCartID()).updateCartFromRemote(new ShopAPICallEndBlock() {
            @Override
            public void onCallback(Object error, JSONObject response, boolean isSuccess) {
                if (isSuccess) {
                    cart.setItemsFromResponse(response);
                }
                // The block gets the response as info on success and the error otherwise.
                if (shopCartBlock != null) shopCartBlock.onCallback(cart, isSuccess ? response : error, isSuccess);
            }
        });
    }

    public void addItem(JSONObject itemDict, int qty, MIAShopCart cart, ShopDataBlock shopDataBlock) {
        addItem(itemDict, qty, null, cart, shopDataBlock);
    }

    /**
     * Adds a product; args carries extra params for the back end (e.g. fulfillment options). The
     * added line that the back end returns replaces or joins the cart's lines.
     */
    public void addItem(JSONObject itemDict, int qty, JSONObject args, final MIAShopCart cart, final ShopDataBlock shopDataBlock) {
        if (cart == null) {
            if (shopDataBlock != null) shopDataBlock.onCallback(null, false, null, null);
            return;
        }

        new MIARemoteCart(endpoint, cart.getCartID()).addRemoteItem(itemDict, qty, args, new ShopActionEndBlockWithData() {
            @Override
            public void onCallback(Object error, boolean isSuccess, MIAShopItem item, JSONObject payLoad) {
                // A success without a returned line leaves the local cart unchanged while still
                // reporting success.
                if (isSuccess && item != null) {
                    cart.putItem(item);
                }
                if (shopDataBlock != null) shopDataBlock.onCallback(error, isSuccess, item, cart);
            }
        });
    }

    public void removeItemFromId(String itemID, final MIAShopCart cart, final ShopDataBlock shopDataBlock) {
        // An id not in the local cart fails at once without calling the back end.
        final MIAShopItem item = cart != null ? cart.itemWithId(itemID) : null;
        if (item == null) {
            if (shopDataBlock != null) shopDataBlock.onCallback(null, false, null, cart);
            return;
        }

        new MIARemoteCart(endpoint, cart.getCartID()).removeRemoteItem(item, new ShopActionEndBlockWithData() {
            @Override
            public void onCallback(Object error, boolean isSuccess, MIAShopItem removedItem, JSONObject payLoad) {
                if (isSuccess) {
                    // The local line is dropped only after the back end confirms the removal.
                    cart.removeItem(item);
                }
                if (shopDataBlock != null) shopDataBlock.onCallback(error, isSuccess, removedItem, cart);
            }
        });
    }

    public void updateItemWithId(String itemID, final int newQty, final MIAShopCart cart, final ShopDataBlock shopDataBlock) {
        final MIAShopItem item = cart != null ? cart.itemWithId(itemID) : null;
        if (item == null) {
            if (shopDataBlock != null) shopDataBlock.onCallback(null, false, null, cart);
            return;
        }

        new MIARemoteCart(endpoint, cart.getCartID()).updateItem(item, newQty, new ShopActionEndBlockWithData() {
            @Override
            public void onCallback(Object error, boolean isSuccess, MIAShopItem updatedItem, JSONObject payLoad) {
                if (isSuccess) {
                    try {
                        // Only the local JSON changes; updatedItem from the back end is passed on
                        // but not stored.
                        item.getItem().put("qty", newQty);
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                }
                if (shopDataBlock != null) shopDataBlock.onCallback(error, isSuccess, updatedItem, cart);
            }
        });
    }

    /**
     * Empties the cart on the back end and, on success, locally.
     */
    public void cancelCart(final MIAShopCart cart, final ShopAPICallEndBlock shopAPICallEndBlock) {
        if (cart == null) {
            if (shopAPICallEndBlock != null) shopAPICallEndBlock.onCallback(null, null, false);
            return;
        }

        new MIARemoteCart(endpoint, cart.getCartID()).emptyCartWithCompletion(new ShopAPICallEndBlock() {
            @Override
            public void onCallback(Object error, JSONObject response, boolean isSuccess) {
                if (isSuccess) {
                    cart.clear();
                }
                if (shopAPICallEndBlock != null) shopAPICallEndBlock.onCallback(error, response, isSuccess);
            }
        });
    }

    /**
     * Links the signed-in user (by session token) with the cart.
     */
    public void linkCart(MIAShopCart cart, String userToken, ShopAPICallEndBlock shopAPICallEndBlock) {
        JSONObject params = new JSONObject();
        try {
            // A null token leaves out the "token" key, as JSONObject.put does with a null value.
            params.put("token", userToken);
        } catch (JSONException je) {
            je.printStackTrace();
        }
        performCartTask(cart, "link", params, shopAPICallEndBlock);
    }

    /**
     * Turns the cart into an order on the back end; reload the cart afterwards to see what is left
     * in it.
     */
    public void checkoutCart(MIAShopCart cart, ShopAPICallEndBlock shopAPICallEndBlock) {
        performCartTask(cart, "checkout", new JSONObject(), shopAPICallEndBlock);
    }

    /**
     * POSTs the task with the cart's user and session id; the block gets (info, response, success).
     */
    private void performCartTask(MIAShopCart cart, String task, JSONObject params, final ShopAPICallEndBlock shopAPICallEndBlock) {
        if (cart == null) {
            if (shopAPICallEndBlock != null) shopAPICallEndBlock.onCallback(null, null, false);
            return;
        }

        JSONObject mutArgs = new JSONObject();
        try {
            // These go into the caller's params object and overwrite any keys of the same names.
            params.put("userid", cart.getCartID().getUserID());
            params.put("session_id", cart.getCartID().getSessionID());
            params.put("task", task);

            mutArgs.put("method", "POST");
            mutArgs.put("endpoint", endpoint);
            mutArgs.put("params", params);
        } catch (JSONException je) {
            // On a JSON error the call still goes out with whatever was put.
            je.printStackTrace();
        }

        ShopAPICallEndBlock passOn = new ShopAPICallEndBlock() {
            @Override
            public void onCallback(Object info, JSONObject response, boolean isSuccess) {
                if (shopAPICallEndBlock != null) shopAPICallEndBlock.onCallback(info, response, isSuccess);
            }
        };
        // The same block serves both result paths and lets a null caller block through.
        new MIAShopAPICall().performApiCallWithArgs(mutArgs, passOn, passOn);
    }
}
