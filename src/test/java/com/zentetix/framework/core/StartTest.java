package com.zentetix.framework.core;

import android.app.Activity;
import android.view.View;

import com.zentetix.framework.AppRun;
import com.zentetix.framework.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import backend.BackEnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The app's start from the launcher: the splash loads the settings of the example app (stubs/example/app) from the
 * back end, the dashboard shows their modules, a tapped module opens its controller; without a back end the splash
 * waits, unless settings were stored by an earlier start.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * These are listed in the order the dashboard shows them.
	 */
	private static final List<String> MODULES = Arrays.asList("Home", "Credits", "Favourites");

	@After
	public void tearDown() throws Exception {
		AppRun.endProcess();
	}

	@Test
	public void startShowsTheModulesOfTheSettingsAndATappedModuleOpensItsController() throws Exception {
		AppRun.backEnd();
		AppRun run = new AppRun();
		Activity dashboard = launch(run);

		List<BackEnd.Request> asked = BackEnd.received("/v2/getsettings.php");
		assertEquals(1, asked.size());
		// A first start has stored no settings, so it asks with dbtimestamp "0".
		assertEquals("0", asked.get(0).param("dbtimestamp"));
		assertSame(DashBoardActivity.class, dashboard.getClass());
		// The titles are the values of the controllers' title_key settings
		assertEquals(MODULES, AppRun.texts(dashboard.getWindow().getDecorView()));

		AppRun.tap(dashboard.getWindow().getDecorView(), "Credits");
		Activity credits = run.settle(1500);
		assertSame(CreditsActivity.class, credits.getClass());
		assertEquals("credits", credits.getIntent().getStringExtra("instance_id"));
		assertTrue(AppRun.texts(credits.getWindow().getDecorView()).contains("Credits"));
	}

	@Test
	public void withTheBackEndDownAFirstStartStaysOnTheSplash() {
		// backEnd() is not called, so no settings request is answered.
		Activity splash = launch(new AppRun());

		assertSame(AppSplashActivity.class, splash.getClass());
		assertFalse(splash.isFinishing());
		// Nothing was loaded and nothing was stored by an earlier start.
		assertNull(IPConstants.app_settings);
	}

	@Test
	public void withTheBackEndDownALaterStartUsesTheStoredSettings() throws Exception {
		// The first start stores the settings. The back end is stopped only after that, before the
		// second start.
		AppRun.backEnd();
		launch(new AppRun());
		BackEnd.stop();

		Activity dashboard = launch(new AppRun());
		assertSame(DashBoardActivity.class, dashboard.getClass());
		assertEquals(MODULES, AppRun.texts(dashboard.getWindow().getDecorView()));
	}

	/**
	 * Starts the app and follows it until the splash has loaded the settings (its loading box shows from the
	 * loader's start to its end, which can take seconds on a busy machine) and moved on, or stayed.
	 */
	public static Activity launch(AppRun run) {
		Activity screen = run.launch(1500);
		// The 60 s cap keeps a splash that never hides its loading box from hanging the test.
		long end = System.currentTimeMillis() + 60000;
		// The wait ends when the screen is no longer the splash, the time is up, or the loading
		// box is hidden (the splash stayed).
		while (screen instanceof AppSplashActivity && System.currentTimeMillis() < end
				&& screen.findViewById(R.id.loadingBox).getVisibility() == View.VISIBLE)
			screen = run.settle(500);
		return screen;
	}

}
