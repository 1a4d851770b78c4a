/*
 * Callback that receives a new cart item count when it changes.
 */
package com.zentetix.framework.mcommerce.interfaces;

public interface OnCartUpdated{
    void onCartItemsCountChanged(int newCount);
}
