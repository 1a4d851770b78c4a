/*
 * Callback that delivers a shop cart result with the caller's tag and an error flag.
 */
package com.zentetix.framework.mcommerce.interfaces;

import com.zentetix.framework.mcommerce.MIAShopCart;

public interface ShopCartBlock {
    void onCallback(MIAShopCart shopCart, Object tag, boolean hasErrors);
}
