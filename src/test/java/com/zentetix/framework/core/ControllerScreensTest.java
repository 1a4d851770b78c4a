package com.zentetix.framework.core;

import android.app.Activity;

import com.zentetix.framework.AppRun;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.BackEnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The controller screens of the example variant "screens", each opened from the dashboard the app starts on.
 */
@RunWith(RobolectricTestRunner.class)
public class ControllerScreensTest {

	@After
	public void tearDown() {
		BackEnd.stop();
	}

	/** Taps the dashboard cell that shows the title, as a user would, and follows the app. */
	static Activity open(AppRun run, Activity dashboard, String title) {
		AppRun.tap(dashboard.getWindow().getDecorView(), title);
		return run.settle(1500);
	}

	@Test
	public void componentContainerScreensShowTheirConfiguredComponents() throws Exception {
		AppRun.backEnd("screens");
		AppRun run = new AppRun();
		Activity dashboard = run.launch(1500);
		assertTrue(AppRun.describe(dashboard), dashboard instanceof DashBoardActivity);

		// Each row gives the dashboard title, the expected activity class name and a text that
		// screen shows.
		String[][] screens = {
				{ "Our story", BiographyActivity.class.getName(), "Founded by the harbour in 1952" },
				{ "Summer fair", EventDetailActivity.class.getName(), "Stalls open from ten to six" },
				{ "Info points", MIAInfoComponentContainer.class.getName(), "Ask at the blue kiosk" } };
		// Every screen is opened by tapping the first dashboard's view, with no going back in
		// between.
		for (String[] screen : screens) {
			Activity shown = open(run, dashboard, screen[0]);
			// Names are compared exactly, so a subclass of the expected activity fails.
			assertEquals(screen[1], shown.getClass().getName());
			List<String> texts = AppRun.texts(shown.getWindow().getDecorView());
			assertTrue(AppRun.describe(shown), texts.contains(screen[2]));
		}
	}
}
