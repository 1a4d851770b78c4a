/*
 * Sets up a WebView for the web components and passes its events on. init must run before pages
 * load: it turns on JavaScript and DOM storage and installs a client. The client keeps http, https
 * and scheme-less links in the view, hands other schemes to the activity as ACTION_VIEW, and
 * passes page start, finish and error to every registered load listener. Touches are reduced to
 * three scroll states, reported only when they change, and scroll offsets go to the single scroll
 * listener.
 */
package com.zentetix.framework.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zentetix.framework.components.listeners.WebViewLoadListener;
import com.zentetix.framework.components.listeners.WebViewScrollListener;

import java.util.ArrayList;

/**
 * Web view of the web components: reports page loads to its load listeners and scrolling to its
 * scroll listener, keeps http(s) pages inside and opens other schemes (tel:, mailto:, ...) with
 * the activity.
 */
public class MIAWebView extends WebView {

	/**
	 * Scroll states given to {@link WebViewScrollListener#onScrollStateChanged}: finger down, finger
	 * dragging, finger lifted.
	 */
	public static final int SCROLL_STATE_TOUCH = 1;
	public static final int SCROLL_STATE_DRAGGING = 2;
	public static final int SCROLL_STATE_RELEASED = 3;

	/**
	 * Null until setActivity; while null, non-http links are blocked but not opened.
	 */
	private Activity activity;
	private final ArrayList<WebViewLoadListener> loadListeners = new ArrayList<WebViewLoadListener>();
	private WebViewScrollListener scrollListener;
	/**
	 * 0 matches none of the SCROLL_STATE constants, so the first touch is always reported.
	 */
	private int scrollState = 0;

	public MIAWebView(Context context) {
		super(context);
	}

	public MIAWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Turns on JavaScript and DOM storage, fits pages to the width, and installs the clients that
	 * report loads.
	 */
	public void init() {
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);

		setWebChromeClient(new WebChromeClient());
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri uri = Uri.parse(url);
				String scheme = uri.getScheme();
				// Returning false lets the web view load the url itself, and a null scheme covers
				// relative urls.
				if (scheme == null || scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")) {
					return false;
				}
				if (activity != null) {
					try {
						activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
					} catch (ActivityNotFoundException e) {
						// When no app handles the scheme the link is dropped, yet true is still
						// returned so the view does not try to load it.
						e.printStackTrace();
					}
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Iterates over a copy, so a listener may register more listeners during the
				// callback without a ConcurrentModificationException.
				for (WebViewLoadListener listener : new ArrayList<WebViewLoadListener>(loadListeners)) {
					listener.onPageLoadStart();
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				for (WebViewLoadListener listener : new ArrayList<WebViewLoadListener>(loadListeners)) {
					listener.onPageLoadEnd(url);
				}
			}

			@SuppressWarnings("deprecation")
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				for (WebViewLoadListener listener : new ArrayList<WebViewLoadListener>(loadListeners)) {
					listener.onPageLoadFail(failingUrl);
				}
			}
		});
	}

	public void addWebViewLoadListener(WebViewLoadListener listener) {
		loadListeners.add(listener);
	}

	public void setWebViewScrollListener(WebViewScrollListener listener) {
		scrollListener = listener;
	}

	/**
	 * Pinch zoom, without the on-screen zoom buttons.
	 */
	public void setZoomEnabled(boolean enabled) {
		getSettings().setSupportZoom(enabled);
		getSettings().setBuiltInZoomControls(enabled);
		getSettings().setDisplayZoomControls(false);
	}

	/**
	 * Runs a toolbar action: "back", "forward" or "reload".
	 */
	public void onAction(String action) {
		// action must not be null, and any other action is ignored; matching ignores case, so
		// "Back" works too.
		if (action.equalsIgnoreCase("back")) {
			navigateBack();
		} else if (action.equalsIgnoreCase("forward")) {
			navigateForward();
		} else if (action.equalsIgnoreCase("reload")) {
			reload();
		}
	}

	public void navigateBack() {
		if (canGoBack()) {
			goBack();
		}
	}

	public void navigateForward() {
		if (canGoForward()) {
			goForward();
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollListener != null) {
			scrollListener.onScrolled(l, t, oldl, oldt);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				setScrollState(SCROLL_STATE_TOUCH);
				break;
			// MOVE arrives many times per drag, and setScrollState reports only the first one.
			case MotionEvent.ACTION_MOVE:
				setScrollState(SCROLL_STATE_DRAGGING);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				setScrollState(SCROLL_STATE_RELEASED);
				break;
		}
		// The state is tracked without consuming the event, so scrolling and taps on links still
		// work.
		return super.onTouchEvent(event);
	}

	private void setScrollState(int state) {
		// Example: DOWN, MOVE, MOVE, UP reports 1, 2, 3, because the repeated MOVE is filtered out
		// here.
		if (state != scrollState) {
			scrollState = state;
			if (scrollListener != null) {
				scrollListener.onScrollStateChanged(state);
			}
		}
	}
}
