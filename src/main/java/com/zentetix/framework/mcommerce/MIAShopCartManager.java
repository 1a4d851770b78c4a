package com.zentetix.framework.mcommerce;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;
import com.zentetix.framework.mcommerce.interfaces.OnCartUpdated;
import com.zentetix.framework.mcommerce.interfaces.ShopAPICallEndBlock;
import com.zentetix.framework.mcommerce.interfaces.ShopCartBlock;
import com.zentetix.framework.mcommerce.interfaces.ShopDataBlock;
import com.zentetix.framework.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Android service that keeps shopping-cart channels alive; other code reaches it through the
 * static getService() once the bind has connected.
 */
public class MIAShopCartManager extends Service {

    private static MIAShopCartManager shopCartManager;
    /**
     * Static connection that fills shopCartManager when the bind succeeds and clears it on
     * disconnect, so getService() returns null before connecting and after a crash.
     */
    private static ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service instanceof MIAShopCartManagerBinder) {
                MIAShopCartManagerBinder binder = (MIAShopCartManagerBinder) service;
                shopCartManager = binder.getService();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            shopCartManager = null;
        }
    };
    private MIAShopChannelFactory miaShopChannelFactory;
    private ArrayList<OnCartUpdated> onCartUpdateds;

    /**
     * Binds first so the instance is published to shopCartManager, then starts it so it keeps
     * running after unbind. Any exception is only printed.
     */
    public static void startService(Context context) {
        try {
            Intent serviceIntent = new Intent(context, MIAShopCartManager.class);
            context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE | Context.BIND_ADJUST_WITH_ACTIVITY);
            context.startService(serviceIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * unbindService throws if this connection was never bound; the catch swallows that.
     */
    public static void stopService(Context context) {
        try {
            context.stopService(new Intent(context, MIAShopCartManager.class));
            context.unbindService(serviceConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null until onServiceConnected has run, which happens asynchronously after
     * startService(Context).
     */
    public static MIAShopCartManager getService() {
        return shopCartManager;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Sticky: the system recreates the service after it is killed, without redelivering an
        // intent.
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return new MIAShopCartManagerBinder();
    }

    /**
     * Listeners are matched by identity, so one instance is added at most once; the list is
     * created on the first add.
     */
    public void addOnCartUpdatedListener(OnCartUpdated onCartUpdated) {
        if (onCartUpdateds != null) {
            for (OnCartUpdated updated : onCartUpdateds) {
                if (updated == onCartUpdated) {
                    return;
                }
            }

            onCartUpdateds.add(onCartUpdated);
        } else {
            onCartUpdateds = new ArrayList<>();
            onCartUpdateds.add(onCartUpdated);
        }
    }

    /**
     * Returning right after remove() keeps the for-each loop from going on over the changed list,
     * which would throw ConcurrentModificationException.
     */
    public void removeOnCartUpdatedListener(OnCartUpdated onCartUpdated) {
        if (onCartUpdateds != null) {
            for (OnCartUpdated updated : onCartUpdateds) {
                if (updated == onCartUpdated) {
                    onCartUpdateds.remove(updated);
                    return;
                }
            }

        } else {
            onCartUpdateds = new ArrayList<>();
        }
    }

    /**
     * Calls each non-null listener with the new item count. With no list yet it only creates an
     * empty one.
     */
    public void callOnCartUpdatedListeners(int count) {
        if (onCartUpdateds == null) {
            onCartUpdateds = new ArrayList<>();
            return;
        }

        for (OnCartUpdated updated : onCartUpdateds) {
            if (updated != null) updated.onCartItemsCountChanged(count);
        }
    }

    /**
     * returns the MIAShopChannelFactory instance
     *
     * @return
     */
    public MIAShopChannelFactory getMIAShopChannelFactory() {
        // Created lazily, so all channel lookups on this service instance share one factory.
        if (miaShopChannelFactory == null) {
            miaShopChannelFactory = new MIAShopChannelFactory();
        }
        return miaShopChannelFactory;
    }

    /**
     * links the user account with the cart
     *
     * @param userToken
     * @param channel
     * @param shopAPICallEndBlock
     */
    public void linkUserWithToken(String userToken, MIAShopCartChannel channel, ShopAPICallEndBlock shopAPICallEndBlock) {
        // Without a channel or a cart, the callback gets (null, null, false) and no call is made.
        if (channel != null && channel.getCart() != null) {
            channel.linkCart(channel.getCart(), userToken, shopAPICallEndBlock);
        } else {
            if (shopAPICallEndBlock != null) {
                shopAPICallEndBlock.onCallback(null, null, false);
            }
        }
    }

    /**
     * checks out the cart given with the channel
     *
     * @param channel
     * @param shopAPICallEndBlock
     */
    public void checkoutCartOfChannel(MIAShopCartChannel channel, ShopAPICallEndBlock shopAPICallEndBlock) {
        if (channel != null) {
            // Wraps the caller's block so that a null block is never called.
            channel.checkoutCart(channel.getCart(), new ShopAPICallEndBlock() {
                @Override
                public void onCallback(Object info, JSONObject error_info, boolean success) {
                    if (shopAPICallEndBlock != null) {
                        shopAPICallEndBlock.onCallback(info, error_info, success);
                    }
                }
            });
        } else {
            if (shopAPICallEndBlock != null) {
                shopAPICallEndBlock.onCallback(null, null, false);
            }
        }
    }

    /**
     * creates a new channel with the identifier
     *
     * @param channelID
     * @return
     */
    public MIAShopCartChannel createNewChannelWithId(String channelID) {
        // Registers without checking for an existing key; the lookup returns the first match, so
        // on a duplicate ID an older channel comes back.
        getMIAShopChannelFactory().registerNewChannelWithKey(channelID);
        return getChannelWithId(channelID);
    }

    /**
     * returns the given channel from the registered channels
     *
     * @param channelID
     * @return
     */
    public MIAShopCartChannel getChannelWithId(String channelID) {
        return getMIAShopChannelFactory().cartChannelFromKey(channelID);
    }

    /**
     * removes the specified channel from the registered channels and returns it
     *
     * @param channelID
     * @return
     */
    public MIAShopCartChannel removeChannelWithId(String channelID) {
        MIAShopCartChannel channel = getMIAShopChannelFactory().cartChannelFromKey(channelID);
        getMIAShopChannelFactory().removeChannel(channel);
        return channel;
    }

    /**
     * adds an item to the specified cart on a channel
     *
     * @param itemDict
     * @param channel
     * @param qty
     * @param shopDataBlock
     */
    public void addItem(JSONObject itemDict, MIAShopCartChannel channel, int qty, final ShopDataBlock shopDataBlock) {
        if (channel != null) {
            channel.addItem(itemDict, qty, channel.getCart(), shopDataBlock);
        } else {
            if (shopDataBlock != null) {
                shopDataBlock.onCallback(null, false, null, null);
            }
        }
    }

    /**
     * adds an item with the fulfillment options to the specified cart on a channel
     *
     * @param itemDict
     * @param channel
     * @param qty
     * @param shopDataBlock
     */
    public void addItem(JSONObject itemDict, MIAShopCartChannel channel, JSONObject args, int qty, final ShopDataBlock shopDataBlock) {
        if (channel != null) {
            channel.addItem(itemDict, qty, args, channel.getCart(), shopDataBlock);
        } else {
            if (shopDataBlock != null) {
                shopDataBlock.onCallback(null, false, null, null);
            }
        }
    }

    /**
     * removes the item with that id from the cart on the specified channel
     *
     * @param itemID
     * @param channel
     * @param shopDataBlock
     */
    public void removeItemWithId(String itemID, MIAShopCartChannel channel, final ShopDataBlock shopDataBlock) {
        if (channel != null) {
            channel.removeItemFromId(itemID, channel.getCart(), shopDataBlock);
        } else {
            if (shopDataBlock != null) {
                shopDataBlock.onCallback(null, false, null, null);
            }
        }
    }

    /**
     * updates the item of the specified cart of a channel with the newQty
     *
     * @param itemID
     * @param newQty
     * @param channel
     * @param shopDataBlock
     */
    public void updateItemWithId(String itemID, int newQty, MIAShopCartChannel channel, final ShopDataBlock shopDataBlock) {
        if (channel != null) {
            channel.updateItemWithId(itemID, newQty, channel.getCart(), shopDataBlock);
        } else {
            if (shopDataBlock != null) {
                shopDataBlock.onCallback(null, false, null, null);
            }
        }
    }

    /**
     * loads the cart given the cart data
     *
     * @param cartInfoDict
     * @param shopCartBlock
     * @param channel
     */
    public void createNewCartForChannel(MIAShopCartChannel channel, JSONObject cartInfoDict, final ShopCartBlock shopCartBlock) {
        if (channel != null) {
            channel.loadCart(shopCartBlock, cartInfoDict);
        } else {
            if (shopCartBlock != null) {
                shopCartBlock.onCallback(null, null, false);
            }
        }
    }

    /**
     * loads a cart from a channel given some arguments
     *
     * @param channel
     * @param cartURL
     * @param shopCartBlock
     */
    public void loadCartForChannel(MIAShopCartChannel channel, JSONObject cartURL, ShopCartBlock shopCartBlock) {
        if (channel != null) {
            channel.loadCart(shopCartBlock, cartURL);
        } else {
            if (shopCartBlock != null) {
                shopCartBlock.onCallback(null, null, false);
            }
        }
    }

    /**
     * updates the cart of the given channel
     *
     * @param channel
     * @param shopCartBlock
     */
    public void updateCartForChannel(MIAShopCartChannel channel, ShopCartBlock shopCartBlock) {
        // Unlike the other methods, there is no null check, so a null channel throws
        // NullPointerException.
        channel.updateCart(channel.getCart(), shopCartBlock);
    }

    /**
     * empties the specified cart
     *
     * @param channel
     * @param shopDataBlock
     */
    public void emptyCartForChannel(final MIAShopCartChannel channel, final ShopDataBlock shopDataBlock) {
        if (channel != null) {
            // The result is sent back as a ShopDataBlock, passing the channel's cart as it is read
            // at the time of the callback.
            channel.cancelCart(channel.getCart(), new ShopAPICallEndBlock() {
                @Override
                public void onCallback(Object info, JSONObject error_info, boolean success) {
                    if (shopDataBlock != null) {
                        shopDataBlock.onCallback(info, success, null, channel.getCart());
                    }
                }
            });
        } else {
            if (shopDataBlock != null) {
                shopDataBlock.onCallback(null, false, null, null);
            }
        }
    }

    /**
     * returns a boolean defining if the channel requested has a cart.
     *
     * @param channelID
     * @return
     */
    public boolean existCartForChannel(String channelID) {
        return requestCartFromChannel(channelID) != null;
    }

    /**
     * returns the item at the index
     * inside the cart of the given cartChannel
     *
     * @param index
     * @param channelID
     * @return
     */
    public MIAShopItem readItemAtIndex(int index, String channelID) {
        MIAShopCartChannel channel = getMIAShopChannelFactory().cartChannelFromKey(channelID);
        // Null when either the channel or its cart is missing.
        return channel != null ? channel.getCart() != null ? channel.getCart().readItemAtIndex(index) : null : null;
    }

    /**
     * returns the cart from the channel
     *
     * @param channelID
     * @return
     */
    public MIAShopCart requestCartFromChannel(String channelID) {
        MIAShopCartChannel channel = getMIAShopChannelFactory().cartChannelFromKey(channelID);
        return channel != null ? channel.getCart() != null ? channel.getCart() : null : null;
    }

    /**
     * verifies if the item is purchasable or not depending on the is_buyable field and
     * on the store currency
     *
     * @param item
     * @return
     */
    public boolean itemIsPurchasable(JSONObject item) {
        // check if the item is purchasable
        return isBuyable(item) && currencyCheck(item);
    }

    private boolean isBuyable(JSONObject item) {
        boolean isBuyable = false;
        JSONObject info = item != null ? item.optJSONObject("settings") : null;
        if (info != null && info.has("is_buyable")) {
            // "is_buyable" is read as a number string, so "1" or "0.5" count as buyable. A
            // non-numeric value counts as not buyable.
            try {
                isBuyable = Float.parseFloat(info.optString("is_buyable")) > 0;
            } catch (NumberFormatException e) {
                isBuyable = false;
            }
        }
        return isBuyable;
    }

    private boolean currencyCheck(JSONObject item) {
        boolean match = false;
        // Uses the static service instance as the Context, so it depends on the service being
        // bound.
        final String storeCodeCurrency = Utils.getCurrencyCode(getService());
        JSONObject prices = item != null ? item.optJSONObject("prices") : null;
        Iterator keys = prices != null ? prices.keys() : null;
        if (keys != null) {
            // Stops at the first price key that matches the store currency code, ignoring case; no
            // "prices" object means false.
            while (keys.hasNext() && match == false) {
                match = ((String) keys.next()).equalsIgnoreCase(storeCodeCurrency);
            }
        }
        return match;
    }

    /**
     * Returned fresh on each bind; it only exposes the enclosing service instance.
     */
    private class MIAShopCartManagerBinder extends Binder {
        public MIAShopCartManager getService() {
            Logger.onChannel(Channel.DEBUG, "# getting Binder Instance");
            return MIAShopCartManager.this;
        }
    }

}
