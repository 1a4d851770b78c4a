package com.zentetix.framework.navigation;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import com.zentetix.framework.AppRun;
import com.zentetix.framework.R;
import com.zentetix.framework.core.ComponentContainer;
import com.zentetix.framework.core.CreditsActivity;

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

/** The menu navigation (example "menu"): the left drawer lists the active controllers and opens the one picked. */
@RunWith(RobolectricTestRunner.class)
public class MenuNavigationTest {

	@After
	public void tearDown() {
		BackEnd.stop();
	}

	@Test
	public void theDrawerListsTheActiveControllersAndOpensThePickedOne() throws Exception {
		AppRun.backEnd("menu");
		AppRun run = new AppRun();
		Activity home = Nav.launch(run, ComponentContainer.class);
		assertEquals(ComponentContainer.class, home.getClass());
		assertNotNull(AppRun.describe(home), AppRun.findText(Nav.root(home), "Home"));

		// The navigation bar's left button is the menu button of a root screen.
		DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
		AppRun.findText(Nav.root(home), "\uf0c9").performClick();
		// The drawer is only open once its slide has run frame by frame.
		Nav.slide(drawer);
		assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
		// Titles from the settings, in their order; the inactive "Archive" is left out.
		assertEquals(Arrays.asList("Home", "News", "Credits"), AppRun.texts(home.findViewById(R.id.left_drawer)));

		// A component container's entry is built in place, once the drawer has closed.
		AppRun.tap(home.findViewById(R.id.left_drawer), "News");
		Nav.slide(drawer);
		assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
		// The same activity comes back, because News is built in place rather than opened anew.
		assertSame(home, run.settle(1000));
		assertNotNull(AppRun.describe(home), AppRun.findText(home.findViewById(R.id.fragmentContainer), "Latest news"));

		// Any other screen is opened as its own activity.
		AppRun.findText(Nav.root(home), "\uf0c9").performClick();
		// Opened again, since picking News closed the drawer.
		Nav.slide(drawer);
		AppRun.tap(home.findViewById(R.id.left_drawer), "Credits");
		Nav.slide(drawer);
		Activity credits = run.settle(1500);
		assertTrue(AppRun.describe(credits), credits instanceof CreditsActivity);
		// The activity is started with the picked controller's instance_id.
		assertEquals("credits", credits.getIntent().getStringExtra("instance_id"));
	}
}
