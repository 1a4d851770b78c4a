package com.zentetix.framework.components;

import android.app.Activity;
import android.view.View;
import android.webkit.WebViewClient;

import com.zentetix.framework.AppRun;
import com.zentetix.framework.core.MIAWebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import backend.BackEnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The "Web" screen: web_view loading its context_url, its load signals shown by labels, a toolbar and a
 * web_action_component that runs the action of a "js-call:" request.
 */
@RunWith(RobolectricTestRunner.class)
public class WebKindsTest {

	static final String PAGE = "http://api.vendor.example/kinds/about.html";

	@After
	public void tearDown() throws Exception {
		AppRun.endProcess();
	}

	/**
	 * Robolectric's WebView fetches nothing: this plays the web engine for the last URL the view was asked to load,
	 * fetching it from the back end and reporting to the view's client as WebView does.
	 */
	static void engineLoads(MIAWebView web) {
		// Plays the engine for whatever URL the view was last asked to load, so the test sets that
		// URL first.
		String url = shadowOf(web).getLastLoadedUrl();
		WebViewClient client = shadowOf(web).getWebViewClient();
		// The start is reported before the result, in the order WebView uses.
		client.onPageStarted(web, url, null);
		int status;
		try {
			// A connection failure, or a URL java.net.URL cannot open (an IOException), ends as
			// status -1.
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			status = connection.getResponseCode();
			connection.disconnect();
		} catch (IOException e) {
			status = -1;
		}
		// Only 200 counts as loaded. Any other status, including -1, is reported as an error with
		// ERROR_UNKNOWN.
		if (status == 200)
			client.onPageFinished(web, url);
		else
			client.onReceivedError(web, WebViewClient.ERROR_UNKNOWN, "status " + status, url);
		// Gives the signal labels time to update.
		AppRun.idle(200);
	}

	static MIAWebView webView(Activity screen) {
		return Kinds.all(screen.getWindow().getDecorView(), MIAWebView.class).get(0);
	}

	@Test
	public void webViewLoadsItsPageAndSignalsTheEnd() throws Exception {
		Activity screen = Kinds.open(new AppRun(), "Web");
		MIAWebView web = webView(screen);
		// The view starts by loading its context_url.
		assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());

		engineLoads(web);

		List<String> texts = AppRun.texts(screen.getWindow().getDecorView());
		// did_end_load puts the URL on its label, and the error label keeps "no error".
		assertTrue(texts.toString(), texts.contains(PAGE));
		assertTrue(texts.toString(), texts.contains("no error"));
	}

	/** The page's server fails: did_fail carries the failing URL to its label, did_end_load never comes. */
	@Test
	public void failedPageLoadSignalsTheFailure() throws Exception {
		Activity screen = Kinds.open(new AppRun(), "Web");
		// The route must be in place before engineLoads, since the page is only fetched there.
		BackEnd.route("/kinds/about.html", request -> new BackEnd.Response(500, "server down"));

		engineLoads(webView(screen));

		List<String> texts = AppRun.texts(screen.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains(PAGE));
		// did_end_load never fired, so its label keeps its initial text.
		assertTrue(texts.toString(), texts.contains("no page yet"));
		assertFalse(texts.toString(), texts.contains("no error"));
	}

	/** The toolbar's Help button loads a "js-call:" URL; its load request reaches web_action_component, which runs
	 * the action in it: ShowController, opening the controller it names. */
	@Test
	public void jsCallRequestRunsItsAction() throws Exception {
		AppRun run = new AppRun();
		Activity screen = Kinds.open(run, "Web");
		MIAWebView web = webView(screen);
		// The first page must have loaded before Help is tapped.
		engineLoads(web);

		Kinds.tap(screen.getWindow().getDecorView(), "Help");
		AppRun.idle(300);
		assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith("js-call:"));
		// Hands the "js-call:" request to the view's client, where web_action_component picks it
		// up.
		engineLoads(web);

		Activity opened = run.settle(1500);
		assertTrue(opened != screen);
		assertTrue(AppRun.describe(opened), AppRun.texts(opened.getWindow().getDecorView()).contains("Content of the second page"));
	}
}
