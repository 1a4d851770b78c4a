package com.zentetix.framework;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import backend.BackEnd;

/**
 * The app's start (README): serves the example app named by -Dexample (default: the dashboard app), launches
 * the launcher activity, lets the app run to the screen it reaches, prints that screen and writes its PNG
 * to -Dpng (default target/start.png). Not a test of its own: run it by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@After
	public void tearDown() {
		// Runs after the test whether it passed or failed, so the back end never outlives it.
		BackEnd.stop();
	}

	@Test
	public void start() throws Exception {
		// Without -Dexample only the shared "app" folder is served; a comma list gives variant
		// folders in order.
		String example = System.getProperty("example", "");
		if (example.isEmpty())
			AppRun.backEnd();
		else
			AppRun.backEnd(example.split(","));
		// -Dsettle sets the quiet window in milliseconds, 3000 by default.
		Activity screen = new AppRun().launch(Long.getLong("settle", 3000));
		File png = new File(System.getProperty("png", "target/start.png"));
		AppRun.screenshot(screen, png);
		System.out.println("== Screen reached\n" + AppRun.describe(screen) + "== Picture: " + png.getAbsolutePath());
	}
}
