package com.zentetix.framework.navigation;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.zentetix.framework.AppRun;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** What the navigation tests do with the screens: wait for one, let the drawer slide. */
class Nav {

	/** Launches the app and follows it until it shows a screen of the type (the settings load in the background). */
	static Activity launch(AppRun run, Class<? extends Activity> type) {
		Activity screen = run.launch(1500);
		// Waits at most 10 more times, 1000 ms each, after the launch. It returns whatever screen
		// shows then, so callers check the type.
		for (int i = 0; i < 10 && !type.isInstance(screen); i++)
			screen = run.settle(1000);
		return screen;
	}

	static View root(Activity activity) {
		return activity.getWindow().getDecorView();
	}

	/**
	 * Runs the drawer's slide to its end. The drawer moves on each frame drawn (computeScroll); Robolectric
	 * draws no frames, so the frames are given here, each after 16 ms of the looper's clock.
	 */
	static void slide(DrawerLayout drawer) {
		// 60 frames of 16 ms give about 960 ms of looper time, enough for a full slide either way.
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			drawer.computeScroll();
		}
	}

}
