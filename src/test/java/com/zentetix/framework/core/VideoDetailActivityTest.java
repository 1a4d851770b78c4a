package com.zentetix.framework.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import com.zentetix.framework.AppRun;
import com.zentetix.framework.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import backend.BackEnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The video detail of the example variant "screens" (controller "videodetailviewcontroller", uniqueid v1):
 * loaded from getvideos while the back end answers, then, with the back end down and no connection, from the
 * copy the first visit stored.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoDetailActivityTest {

	@After
	public void tearDown() {
		// Only the back end is stopped here.
		BackEnd.stop();
	}

	@Test
	public void showsTheServedVideoAndItsStoredCopyOffline() throws Exception {
		AppRun.backEnd("screens");
		// As on a device: unbinding a screen from the UI service does not report the service disconnected.
		shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
		AppRun run = new AppRun();
		Activity dashboard = run.launch(1500);

		// The screen is opened through the dashboard cell titled "Video".
		Activity online = ControllerScreensTest.open(run, dashboard, "Video");
		assertTrue(AppRun.describe(online), online instanceof VideoDetailActivity);
		// The controller's uniqueid v1 is sent as the "uniqid" parameter.
		assertEquals("v1", BackEnd.received("/v2/getvideos.php").get(0).params.get("uniqid"));
		assertShowsHarbourVideo(online);
		List<String> texts = AppRun.texts(online.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("Lovely light"));

		BackEnd.stop();
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the app sees no connection. It must then show the copy stored on
		// the first visit.
		shadowOf(connectivity).setActiveNetworkInfo(null);

		Activity offline = ControllerScreensTest.open(run, dashboard, "Video");
		// "offline != online" proves a new screen was opened rather than the earlier one still
		// being read.
		assertTrue(AppRun.describe(offline), offline instanceof VideoDetailActivity && offline != online);
		assertShowsHarbourVideo(offline);
	}

	/** Title and text shown, and a tap on the picture opens the video's URL. */
	private static void assertShowsHarbourVideo(Activity detail) {
		List<String> texts = AppRun.texts(detail.getWindow().getDecorView());
		assertTrue(AppRun.describe(detail), texts.contains("Harbour at dawn"));
		WebView text = (WebView) detail.findViewById(R.id.text);
		// The text is rendered as HTML into the WebView, so the test checks the data passed to
		// loadDataWithBaseURL.
		assertTrue(shadowOf(text).getLastLoadDataWithBaseURL().data.contains("Boats leave the harbour at first light."));

		// The tap on the picture must start an ACTION_VIEW intent on the video's URL.
		detail.findViewById(R.id.pic).performClick();
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://videos.appservice.example/harbour.mp4", view.getDataString());
	}
}
