package com.zentetix.framework.components;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zentetix.framework.AppRun;
import com.zentetix.framework.R;
import com.zentetix.framework.core.MIAPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Screens made of other screens: the pager with a tab per controller, the split view with a container in each pane,
 * and controller hosts showing the container a loader made.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenKindsTest {

	@After
	public void tearDown() throws Exception {
		AppRun.endProcess();
	}

	/** controller_pager_component (tabstrip): one tab per controller of the sequence, each tab turning to its page. */
	@Test
	public void pagerShowsAPagePerTab() throws Exception {
		Activity screen = Kinds.open(new AppRun(), "Tabs");
		View root = screen.getWindow().getDecorView();
		// Both screens hold one tab strip and one pager, so the first found is the one.
		TabLayout tabs = Kinds.all(root, TabLayout.class).get(0);
		MIAPager pager = Kinds.all(root, MIAPager.class).get(0);
		assertEquals(2, tabs.getTabCount());
		assertEquals("First", tabs.getTabAt(0).getText());
		assertEquals(0, pager.getCurrentItem());

		((View) AppRun.findText(tabs, "Second").getParent()).performClick();
		AppRun.idle(300);

		assertEquals(1, pager.getCurrentItem());
		MIAPagerComponentAdapter pages = (MIAPagerComponentAdapter) pager.getAdapter();
		assertTrue(AppRun.texts(pages.getItem(0).getView()).contains("Content of the first page"));
		assertTrue(AppRun.texts(pages.getItem(1).getView()).contains("Content of the second page"));
	}

	/** segmented_pager_navigator: the pager hands it its one-controller sequence, and it shows a tab per entry that turns the pager. */
	@Test
	public void navigatorShowsTheSequenceOfAOneControllerPager() throws Exception {
		Activity screen = Kinds.open(new AppRun(), "Gallery");
		View root = screen.getWindow().getDecorView();
		View navigator = root.findViewById(R.id.mia_pager_indicator);
		MIAPager pager = Kinds.all(root, MIAPager.class).get(0);
		// The navigator shows exactly one entry, the single controller of the pager's sequence.
		assertEquals(Arrays.asList("Only page"), AppRun.texts(navigator));
		assertEquals(1, pager.getAdapter().getCount());
		int[] navigatorAt = new int[2], pagerAt = new int[2];
		navigator.getLocationOnScreen(navigatorAt);
		pager.getLocationOnScreen(pagerAt);
		// Index 1 is the on-screen y. The navigator's bottom must lie at or above the pager's top.
		assertTrue("the pager lies below the navigator", navigatorAt[1] + navigator.getHeight() <= pagerAt[1]);

		Kinds.tap(navigator, "Only page");
		AppRun.idle(300);

		assertEquals(0, pager.getCurrentItem());
		// The selected entry's text is opaque white.
		assertEquals(0xFFFFFFFF, ((TextView) AppRun.findText(navigator, "Only page")).getCurrentTextColor());
		// The one page holds the second page's content.
		assertTrue(AppRun.texts(((MIAPagerComponentAdapter) pager.getAdapter()).getItem(0).getView()).contains("Content of the second page"));
	}

	/** mia.split_view: a container above and one below the track; a tap on the centred track docks it at the bottom. */
	@Test
	public void splitViewTrackTapMovesTheSplit() throws Exception {
		Activity screen = Kinds.open(new AppRun(), "Split");
		View root = screen.getWindow().getDecorView();
		List<String> texts = AppRun.texts(root);
		assertTrue(texts.toString(), texts.contains("Upper pane") && texts.contains("Lower pane"));
		View frame = root.findViewWithTag("drawerView");
		View track = root.findViewById(R.id.split_view_track_id);
		int height = frame.getHeight(), trackHeight = track.getHeight();
		// The track starts centred. For example, a frame 1000 high with a track of 40 puts it at
		// 500 - 20 = 480. The delta of 1 allows for rounding.
		assertEquals(height / 2 - trackHeight / 2, track.getTranslationY(), 1);

		long now = SystemClock.uptimeMillis();
		// Touches the middle of the track: its translation plus half its height.
		float x = frame.getWidth() / 2f, y = track.getTranslationY() + trackHeight / 2f;
		frame.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// Down and up at the same point 50 ms apart make a tap, not a drag.
		frame.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		// 600 ms lets the docking move finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

		// The track is docked at the bottom, 1000 - 40 = 960 in the example above. The upper
		// holder takes that height.
		assertEquals(height - trackHeight, track.getTranslationY(), 1);
		assertEquals(height - trackHeight, ((FrameLayout) root.findViewById(R.id.top_fragment_holder)).getLayoutParams().height);
	}

	/** mia.container_loader presents the controller of its instance in its target mia.controller_host; a loader
	 * naming an instance the settings lack (an unknown route) leaves its host empty. */
	@Test
	public void hostShowsTheLoadedControllerAndNothingForAnUnknownInstance() throws Exception {
		Activity screen = Kinds.open(new AppRun(), "Child screens");
		List<FrameLayout> hosts = Kinds.all(screen.getWindow().getDecorView(), FrameLayout.class);
		// Keeps only the controller hosts: one filled by a loader and one whose loader names an
		// unknown instance.
		hosts.removeIf(frame -> frame.getId() != R.id.controller_host);
		assertEquals(2, hosts.size());

		assertTrue(AppRun.texts(hosts.get(0)).contains("Content of the first page"));
		assertEquals(0, hosts.get(1).getChildCount());
	}

	/** category_cursor: a category with children is rebuilt as a new screen by its component_container_builder
	 * (base components + the cursor again), with the category in its context; a leaf opens the target instance. */
	@Test
	public void categoryCursorBuildsAScreenPerCategoryLevel() throws Exception {
		AppRun run = new AppRun();
		Activity screen = Kinds.open(run, "Categories");

		Kinds.tap(screen.getWindow().getDecorView(), "Furniture");
		Activity built = run.settle(1500);
		List<String> texts = AppRun.texts(built.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("Subcategories") && texts.contains("Furniture") && texts.contains("Lamps"));
		// The built screen's arguments carry the category_cursor component again, so the next
		// level can be built the same way.
		assertTrue(built.getIntent().getStringExtra("controller_args").contains("\"name\":\"category_cursor\""));

		Kinds.tap(built.getWindow().getDecorView(), "Lamps");
		Activity leaf = run.settle(1500);
		assertEquals("kinds_category", leaf.getIntent().getStringExtra("instance_id"));
		assertTrue(AppRun.describe(leaf), AppRun.texts(leaf.getWindow().getDecorView()).contains("Lamps"));
	}
}
