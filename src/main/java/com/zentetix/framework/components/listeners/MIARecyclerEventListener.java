/*
 * Callbacks for recycler list events: removing, pinning to a side and unpinning items by position,
 * clicks and long clicks on item views, and actions by type.
 */
package com.zentetix.framework.components.listeners;

import android.view.View;

public interface MIARecyclerEventListener {
    public void onItemRemoved(int position);
    public void onItemPinned(int position, boolean toLeft);
    public void onItemUnpinned(int position);
    public void onItemViewClicked(View v);
    public void onItemViewLongClicked(View view);
    public void onActionItem(int type);
}
