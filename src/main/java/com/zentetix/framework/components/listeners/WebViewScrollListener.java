package com.zentetix.framework.components.listeners;

/**
 * WebViewScrollListener
 *
 * Listener di un BaseWebview per gestire gli scroll
 *
 */
public interface WebViewScrollListener {
    /**
     * Arguments are new and old left and top scroll offsets.
     */
    void onScrolled(int l, int t, int oldl, int oldt);
    void onScrollStateChanged(int newState);
}
