/*
 * Callback for a finished shop action on an item, with the caller's tag and an error flag.
 */
package com.zentetix.framework.mcommerce.interfaces;

import com.zentetix.framework.mcommerce.MIAShopItem;

public interface ShopActionEndBlock {
    void onCallback(Object tag, boolean hasErrors, MIAShopItem item);
}
