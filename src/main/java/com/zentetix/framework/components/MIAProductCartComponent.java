package com.zentetix.framework.components;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.zentetix.framework.junctions.Receptor;
import com.zentetix.framework.junctions.Receptors;
import com.zentetix.framework.mcommerce.MIAShopCart;
import com.zentetix.framework.mcommerce.MIAShopCartChannel;
import com.zentetix.framework.mcommerce.MIAShopCartManager;
import com.zentetix.framework.mcommerce.MIAShopChannelFactory;
import com.zentetix.framework.mcommerce.MIAShopItem;
import com.zentetix.framework.mcommerce.interfaces.ShopCartBlock;
import com.zentetix.framework.mcommerce.interfaces.ShopDataBlock;

import org.json.JSONObject;

/**
 * Puts products into the shop cart of the channel the nav bar counts
 * ({@link MIAShopChannelFactory#kTestCartChannel}). The cart is loaded when the screen is ready;
 * each product (a JSONObject) is added only when the shop can sell it, one piece at a time, and
 * the cart counters are updated.
 */
@Receptors({
        @Receptor({"cart.add_item", "addItem"})
})
public class MIAProductCartComponent extends MIABaseComponent {

    @Override
    public boolean hasUI() {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is retained across configuration changes, so it is not rebuilt with the
        // activity.
        setRetainInstance(true);
        componentIsReady();
    }

    @Override
    public void onComponentsReady() {
        withCart(null);
    }

    @Override
    public Object onMessageReceived(String componentUid, String componentName, Object trigger) {
        return null;
    }

    private void addItem(Object object) {
        // Anything other than a JSONObject is ignored.
        if (!(object instanceof JSONObject)) {
            return;
        }
        final JSONObject item = (JSONObject) object;
        withCart(new Runnable() {
            @Override
            public void run() {
                MIAShopCartManager manager = MIAShopCartManager.getService();
                // A product the shop cannot sell is dropped without notice.
                if (!manager.itemIsPurchasable(item)) {
                    return;
                }
                // Each call adds one piece; the counters change only when the add succeeds and
                // returns a cart.
                manager.addItem(item, channel(manager), 1, new ShopDataBlock() {
                    @Override
                    public void onCallback(Object tag, boolean isSuccess, MIAShopItem appItem, MIAShopCart shopCart) {
                        if (isSuccess && shopCart != null) {
                            MIAShopCartManager.getService().callOnCartUpdatedListeners(shopCart.getCount());
                        }
                    }
                });
            }
        });
    }

    private static MIAShopCartChannel channel(MIAShopCartManager manager) {
        MIAShopCartChannel channel = manager.getChannelWithId(MIAShopChannelFactory.kTestCartChannel);
        // The channel is created on first use, so every caller gets the same channel id.
        return channel != null ? channel : manager.createNewChannelWithId(MIAShopChannelFactory.kTestCartChannel);
    }

    /**
     * Runs the task once the channel has a cart. Without a task (at the start) the cart is created,
     * or brought up to date, and the cart counters follow. Without the cart service nothing runs.
     */
    private void withCart(final Runnable task) {
        final MIAShopCartManager manager = MIAShopCartManager.getService();
        if (manager == null) {
            return;
        }

        MIAShopCartChannel channel = channel(manager);
        // When the cart is already loaded, the task runs at once without reloading it or
        // refreshing the counters.
        if (task != null && channel.getCart() != null) {
            task.run();
            return;
        }

        ShopCartBlock onLoaded = new ShopCartBlock() {
            @Override
            public void onCallback(MIAShopCart shopCart, Object info, boolean success) {
                // When loading fails, the task is dropped and the item is not added.
                if (success && shopCart != null) {
                    manager.callOnCartUpdatedListeners(shopCart.getCount());
                    if (task != null) {
                        task.run();
                    }
                }
            }
        };

        // The cart is created on first use and refreshed after that; both paths share the same
        // callback.
        if (channel.getCart() == null) {
            manager.createNewCartForChannel(channel, null, onLoaded);
        } else {
            manager.updateCartForChannel(channel, onLoaded);
        }
    }
}
