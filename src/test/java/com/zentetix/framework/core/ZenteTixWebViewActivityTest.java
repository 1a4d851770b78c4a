package com.zentetix.framework.core;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.AppRun;
import com.zentetix.framework.beacons.Event;
import com.zentetix.framework.beacons.Executor;
import com.zentetix.framework.beacons.actions.Action;
import com.zentetix.framework.beacons.executions.ExternalUrlExecution;
import com.zentetix.framework.objectstore.ObjectStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackEnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The web view screen of the example variant "screens": opened from the dashboard with the controller's url,
 * and by a beacon's external-url action over the visible screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ZenteTixWebViewActivityTest {

	@After
	public void tearDown() {
		BackEnd.stop();
	}

	@Test
	public void webViewScreenLoadsTheUrlItIsGiven() throws Exception {
		AppRun.backEnd("screens");
		// As on a device: unbinding a screen from the UI service does not report the service disconnected.
		shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
		AppRun run = new AppRun();
		Activity dashboard = run.launch(1500);

		// From the settings: the controller record's "url".
		Activity web = ControllerScreensTest.open(run, dashboard, "Web page");
		assertTrue(AppRun.describe(web), web instanceof ZenteTixWebViewActivity);
		// This is the "url" of the controller record in the settings.
		assertEquals("http://api.appservice.example/pages/about.html", lastLoadedUrl(web));

		// From a beacon's external-url action over the visible screen (it asks the provider for the class by name).
		assertEquals(web, UIService.getVisibleActivity());
		LinkedTreeMap<String, Object> args = new LinkedTreeMap<>();
		args.put("action_id", "offer");
		args.put("target_url", "api.appservice.example/pages/offer.html");
		Event event = new Event();
		event.setAction(new Action(Action.Type.NEAR, "ExternalUrl", args));
		new ExternalUrlExecution(new Executor(web, event, new ObjectStore(web))).execute();
		Activity offer = run.settle(1500);
		// The action must open a new web view screen, not reload the existing one.
		assertTrue(AppRun.describe(offer), offer instanceof ZenteTixWebViewActivity && offer != web);
		assertEquals("http://api.appservice.example/pages/offer.html", lastLoadedUrl(offer));
	}

	private static String lastLoadedUrl(Activity activity) {
		// The screen sets its WebView as the first child of the content view.
		View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(content instanceof WebView);
		return shadowOf((WebView) content).getLastLoadedUrl();
	}
}
