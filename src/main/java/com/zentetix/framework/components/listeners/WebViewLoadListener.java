package com.zentetix.framework.components.listeners;

/**
 * WebViewLoadListener
 *
 * Listener degli eventi di caricamento nella webview
 *
 */
public interface WebViewLoadListener {
    void onPageLoadStart();
    /**
     * Both end and failure report the URL involved.
     */
    void onPageLoadEnd(String url);
    void onPageLoadFail(String url);
}
