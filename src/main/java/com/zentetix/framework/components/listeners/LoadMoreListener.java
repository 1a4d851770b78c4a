package com.zentetix.framework.components.listeners;

import android.view.View;

/**
 * LoadMoreListener
 *
 * Listener di un MIADataSourceView per implementare il lazy loading
 *
 */
public interface LoadMoreListener {
    /**
     * Lazy loading triggers only when more data is needed and the bottom is reached.
     */
    boolean needsLoadMore();
    View onLoadMoreTargetRequested();
    boolean hasReachedBottom();
    void onLoadMore();
}
