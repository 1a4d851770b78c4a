/*
 * Callback that delivers both an item and a cart result, with the caller's tag and an error flag.
 */
package com.zentetix.framework.mcommerce.interfaces;

import com.zentetix.framework.mcommerce.MIAShopCart;
import com.zentetix.framework.mcommerce.MIAShopItem;

public interface ShopDataBlock {
    void onCallback(Object tag, boolean hasErrors, MIAShopItem appItem, MIAShopCart shopCart);
}
