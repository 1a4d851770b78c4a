package com.zentetix.framework.core.pulltorefresh;

/**
 * Called when a list is pulled down to be refreshed.
 */
public interface PullToRefreshListener {

    /**
     * Takes no arguments; the implementer knows which list to reload.
     */
    void onRefresh();
}
