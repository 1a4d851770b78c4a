package com.zentetix.framework.navigation;

import android.app.Activity;
import android.view.View;

import com.zentetix.framework.AppRun;
import com.zentetix.framework.R;
import com.zentetix.framework.core.AppTabBarActivity;
import com.zentetix.framework.core.CreditsActivity;
import com.zentetix.framework.core.GenericTabActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import backend.BackEnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The tab bar navigation (example "tabbar"): a tab per active controller, shown in place or over the tabs. */
@RunWith(RobolectricTestRunner.class)
public class TabBarNavigationTest {

	@After
	public void tearDown() {
		BackEnd.stop();
	}

	@Test
	public void theTabsAreTheActiveControllersAndOpenTheirScreens() throws Exception {
		AppRun.backEnd("tabbar");
		AppRun run = new AppRun();
		Activity tabs = Nav.launch(run, AppTabBarActivity.class);
		assertTrue(AppRun.describe(tabs), tabs instanceof AppTabBarActivity);
		// The tab activity is the one GenericTabActivity hands back.
		assertSame(tabs, GenericTabActivity.getActivity());
		View bar = tabs.findViewById(R.id.tab_bar_container);
		// Tab content is shown in this container, under the bar.
		View content = tabs.findViewById(R.id.fragmentContainer);
		// Titles from the settings, in their order; the inactive "Archive" is left out. The first tab shows.
		assertEquals(Arrays.asList("Home", "News", "Credits"), AppRun.texts(bar));
		assertNotNull(AppRun.describe(tabs), AppRun.findText(content, "Home"));

		// A component container's tab switches the content in place.
		AppRun.tap(bar, "News");
		// Same activity; only the content below the bar changes.
		assertSame(tabs, run.settle(1000));
		assertNotNull(AppRun.describe(tabs), AppRun.findText(content, "Latest news"));

		// Any other screen opens over the tabs, which stay.
		AppRun.tap(bar, "Credits");
		Activity credits = run.settle(1500);
		assertTrue(AppRun.describe(credits), credits instanceof CreditsActivity);
		assertEquals("credits", credits.getIntent().getStringExtra("instance_id"));
		// The tabs stay under Credits, not finished.
		assertFalse(tabs.isFinishing());
	}
}
