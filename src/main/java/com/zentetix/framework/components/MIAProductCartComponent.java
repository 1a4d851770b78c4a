package com.zentetix.framework.components;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.junctions.Receptor;
import com.zentetix.framework.junctions.Receptors;
import com.zentetix.framework.junctions.Signal;
import com.zentetix.framework.junctions.Signals;
import com.zentetix.framework.mcommerce.MIAShopCart;
import com.zentetix.framework.mcommerce.MIAShopCartChannel;
import com.zentetix.framework.mcommerce.MIAShopCartManager;
import com.zentetix.framework.mcommerce.MIAShopChannelFactory;
import com.zentetix.framework.mcommerce.MIAShopItem;
import com.zentetix.framework.mcommerce.interfaces.ShopAPICallEndBlock;
import com.zentetix.framework.mcommerce.interfaces.ShopCartBlock;
import com.zentetix.framework.mcommerce.interfaces.ShopDataBlock;
import com.zentetix.framework.utils.UXUtils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Puts products into a shop cart and works on that cart: add, remove, change quantity, empty,
 * check out and reload. The cart is the one of the channel named by args "channel_id" (default
 * {@link MIAShopChannelFactory#kTestCartChannel}, the channel the nav bar counts); it is created
 * with args "cart_info" on first use. "qty" (default 1) is the quantity one add puts in, and
 * "added_message" / "not_purchasable_message", when set, are shown after an add. Every change
 * updates the cart counters and fires onCartChanged with the cart's lines (a JSONArray of the
 * line objects). The same actions arrive as messages whose trigger event is the receptor's method
 * name and whose message is its argument.
 */
@Receptors({
        @Receptor({"cart.add_item", "addItem"}),
        @Receptor({"cart.remove_item", "removeItem"}),
        @Receptor({"cart.update_item", "updateItem"}),
        @Receptor({"cart.empty", "emptyCart"}),
        @Receptor({"cart.checkout", "checkout"}),
        @Receptor({"cart.reload", "reloadCart"})
})
@Signals({
        @Signal({"cart.did_load", "onCartLoaded"}),
        @Signal({"cart.item_added", "onItemAdded"}),
        @Signal({"cart.changed", "onCartChanged"}),
        @Signal({"cart.checked_out", "onCheckedOut"}),
        @Signal({"cart.not_purchasable", "onNotPurchasable"}),
        @Signal({"cart.error", "onError"})
})
public class MIAProductCartComponent extends MIABaseComponent {

    private String channel_id = MIAShopChannelFactory.kTestCartChannel;
    private JSONObject cart_info = null;
    private int qty = 1;
    private String added_message = "";
    private String not_purchasable_message = "";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Work to do once the channel has a cart.
     */
    private interface CartTask {
        void run(MIAShopCartManager manager, MIAShopCartChannel channel);
    }

    @Override
    public boolean hasUI() {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);

        JSONObject args = getComponent() != null ? getComponent().optJSONObject("args") : null;
        if (args != null) {
            if (args.optString("channel_id").length() > 0) {
                channel_id = args.optString("channel_id");
            }
            cart_info = args.optJSONObject("cart_info");
            try {
                // Parsed as a float and truncated, as numbers from the configuration may be "2.0".
                if (args.has("qty")) {
                    qty = (int) Float.parseFloat(args.optString("qty"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            added_message = args.optString("added_message");
            not_purchasable_message = args.optString("not_purchasable_message");
        }

        componentIsReady();
    }

    @Override
    public void onComponentsReady() {
        reloadCart(null);
    }

    @Override
    public Object onMessageReceived(String componentUid, String componentName, Object trigger) {
        MessageModel request = new MessageModel();
        if (trigger instanceof MessageModel) {
            request = (MessageModel) trigger;
        }

        String trigger_event = request.getTrigger_event();
        Object message = request.getMessage();

        if (trigger_event.equalsIgnoreCase("addItem")) {
            addItem(message);
        } else if (trigger_event.equalsIgnoreCase("removeItem")) {
            removeItem(message);
        } else if (trigger_event.equalsIgnoreCase("updateItem")) {
            updateItem(message);
        } else if (trigger_event.equalsIgnoreCase("emptyCart")) {
            emptyCart(message);
        } else if (trigger_event.equalsIgnoreCase("checkout")) {
            checkout(message);
        } else if (trigger_event.equalsIgnoreCase("reloadCart")) {
            reloadCart(message);
        }

        return null;
    }

    //----------------------------------------------------------------//
    // region receptors
    //----------------------------------------------------------------//

    /**
     * The product (JSONObject or map) goes into the cart only when the shop can sell it.
     */
    private void addItem(Object object) {
        final JSONObject item = toJSONObject(object);
        if (item == null) {
            return;
        }

        withCart(new CartTask() {
            @Override
            public void run(MIAShopCartManager manager, MIAShopCartChannel channel) {
                if (!manager.itemIsPurchasable(item)) {
                    showMessage(not_purchasable_message);
                    fireOnMainThread("onNotPurchasable", item);
                    return;
                }

                manager.addItem(item, channel, qty, new ShopDataBlock() {
                    @Override
                    public void onCallback(Object tag, boolean isSuccess, MIAShopItem appItem, MIAShopCart shopCart) {
                        if (isSuccess) {
                            showMessage(added_message);
                            fireOnMainThread("onItemAdded", appItem != null ? appItem.getItem() : item);
                            cartChanged(shopCart);
                        } else {
                            fireOnMainThread("onError", tag);
                        }
                    }
                });
            }
        });
    }

    /**
     * Takes the line's item id, or a line object with its "uniqueid".
     */
    private void removeItem(Object object) {
        final String itemID = object instanceof String ? (String) object : toJSONObject(object) != null ? toJSONObject(object).optString("uniqueid") : null;
        if (itemID == null) {
            return;
        }

        withCart(new CartTask() {
            @Override
            public void run(MIAShopCartManager manager, MIAShopCartChannel channel) {
                manager.removeItemWithId(itemID, channel, changeBlock());
            }
        });
    }

    /**
     * Takes a line object with its "uniqueid" and the new "qty".
     */
    private void updateItem(Object object) {
        final JSONObject line = toJSONObject(object);
        if (line == null) {
            return;
        }

        withCart(new CartTask() {
            @Override
            public void run(MIAShopCartManager manager, MIAShopCartChannel channel) {
                int newQty;
                try {
                    newQty = (int) Float.parseFloat(line.optString("qty"));
                } catch (Exception e) {
                    fireOnMainThread("onError", line);
                    return;
                }
                manager.updateItemWithId(line.optString("uniqueid"), newQty, channel, changeBlock());
            }
        });
    }

    private void emptyCart(Object object) {
        withCart(new CartTask() {
            @Override
            public void run(MIAShopCartManager manager, MIAShopCartChannel channel) {
                manager.emptyCartForChannel(channel, changeBlock());
            }
        });
    }

    private void checkout(Object object) {
        withCart(new CartTask() {
            @Override
            public void run(MIAShopCartManager manager, MIAShopCartChannel channel) {
                manager.checkoutCartOfChannel(channel, new ShopAPICallEndBlock() {
                    @Override
                    public void onCallback(Object info, JSONObject response, boolean success) {
                        if (success) {
                            fireOnMainThread("onCheckedOut", response);
                            // The back end decides what is left in the cart after the order.
                            reloadCart(null);
                        } else {
                            fireOnMainThread("onError", info);
                        }
                    }
                });
            }
        });
    }

    /**
     * Creates the cart on first use, otherwise brings it up to date, then fires onCartLoaded.
     */
    private void reloadCart(Object object) {
        final MIAShopCartManager manager = MIAShopCartManager.getService();
        if (manager == null) {
            fireOnMainThread("onError", null);
            return;
        }

        MIAShopCartChannel channel = obtainChannel(manager);
        ShopCartBlock onLoaded = new ShopCartBlock() {
            @Override
            public void onCallback(MIAShopCart shopCart, Object info, boolean success) {
                if (success && shopCart != null) {
                    manager.callOnCartUpdatedListeners(shopCart.getCount());
                    fireOnMainThread("onCartLoaded", linesOf(shopCart));
                } else {
                    fireOnMainThread("onError", info);
                }
            }
        };

        if (channel.getCart() == null) {
            manager.createNewCartForChannel(channel, cart_info, onLoaded);
        } else {
            manager.updateCartForChannel(channel, onLoaded);
        }
    }

    //----------------------------------------------------------------//
    // region helpers
    //----------------------------------------------------------------//

    private MIAShopCartChannel obtainChannel(MIAShopCartManager manager) {
        MIAShopCartChannel channel = manager.getChannelWithId(channel_id);
        return channel != null ? channel : manager.createNewChannelWithId(channel_id);
    }

    /**
     * Runs the task once the channel has a cart, creating the cart first when needed. Without the
     * cart service nothing can run and onError is fired.
     */
    private void withCart(final CartTask task) {
        final MIAShopCartManager manager = MIAShopCartManager.getService();
        if (manager == null) {
            fireOnMainThread("onError", null);
            return;
        }

        final MIAShopCartChannel channel = obtainChannel(manager);
        if (channel.getCart() != null) {
            task.run(manager, channel);
            return;
        }

        manager.createNewCartForChannel(channel, cart_info, new ShopCartBlock() {
            @Override
            public void onCallback(MIAShopCart shopCart, Object info, boolean success) {
                if (success) {
                    task.run(manager, channel);
                } else {
                    fireOnMainThread("onError", info);
                }
            }
        });
    }

    private ShopDataBlock changeBlock() {
        return new ShopDataBlock() {
            @Override
            public void onCallback(Object tag, boolean isSuccess, MIAShopItem appItem, MIAShopCart shopCart) {
                if (isSuccess) {
                    cartChanged(shopCart);
                } else {
                    fireOnMainThread("onError", tag);
                }
            }
        };
    }

    private void cartChanged(MIAShopCart shopCart) {
        if (shopCart == null) {
            return;
        }
        if (MIAShopCartManager.getService() != null) {
            MIAShopCartManager.getService().callOnCartUpdatedListeners(shopCart.getCount());
        }
        fireOnMainThread("onCartChanged", linesOf(shopCart));
    }

    private static JSONArray linesOf(MIAShopCart shopCart) {
        JSONArray lines = new JSONArray();
        for (int i = 0; i < shopCart.getCount(); i++) {
            lines.put(shopCart.readItemAtIndex(i).getItem());
        }
        return lines;
    }

    private void fireOnMainThread(final String signalName, final Object object) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                fireSignal(signalName, object);
            }
        });
    }

    private void showMessage(final String message) {
        if (message == null || message.length() == 0) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    UXUtils.showSimpleSnackBar(getActivity(), message);
                }
            }
        });
    }

    private static JSONObject toJSONObject(Object value) {
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        } else if (value instanceof Map) {
            return new JSONObject((Map) value);
        }
        return null;
    }
}
