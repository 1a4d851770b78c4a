package com.zentetix.framework.navigation;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;

import com.zentetix.framework.AppRun;

import java.time.Duration;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** What the navigation tests do with the screens: wait for one, tap a text, let the drawer slide. */
class Nav {

	/** Launches the app and follows it until it shows a screen of the type (the settings load in the background). */
	static Activity launch(AppRun run, Class<? extends Activity> type) {
		Activity screen = run.launch(1500);
		for (int i = 0; i < 10 && !type.isInstance(screen); i++)
			screen = run.settle(1000);
		return screen;
	}

	static View root(Activity activity) {
		return activity.getWindow().getDecorView();
	}

	/** Taps the text as a finger would: the grid item or the clickable view that holds it. */
	static void tap(View within, String text) {
		View view = AppRun.findText(within, text);
		assertNotNull("no " + text + " in " + AppRun.texts(within), view);
		for (View v = view; v.getParent() instanceof View; v = (View) v.getParent())
			if (v.getParent() instanceof AdapterView) {
				AdapterView<?> grid = (AdapterView<?>) v.getParent();
				int position = grid.getPositionForView(v);
				grid.performItemClick(v, position, grid.getItemIdAtPosition(position));
				return;
			}
		while (!view.hasOnClickListeners() && view.getParent() instanceof View)
			view = (View) view.getParent();
		view.performClick();
	}

	/**
	 * Runs the drawer's slide to its end. The drawer moves on each frame drawn (computeScroll); Robolectric
	 * draws no frames, so the frames are given here, each after 16 ms of the looper's clock.
	 */
	static void slide(DrawerLayout drawer) {
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			drawer.computeScroll();
		}
	}

}
