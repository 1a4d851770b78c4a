package com.zentetix.framework.core;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zentetix.framework.utils.Utils;

/**
 * Screen of the "zentetixwebviewactivity" controller: shows the page named by the "url" extra
 * (set e.g. by the beacon ExternalUrlExecution) in a WebView.
 */
public class ZenteTixWebViewActivity extends UIServiceBaseActivity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		webView = new WebView(this);
		// Pages the loaded one links or redirects to stay in this WebView.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);

		// The extra may be of any type; its toString is loaded. A missing or empty value leaves
		// the page blank.
		Object url = Utils.getBundleValue(getIntent(), "url");
		if (url != null && Utils.isNotEmpty(url.toString())) {
			webView.loadUrl(url.toString());
		}
	}

}
