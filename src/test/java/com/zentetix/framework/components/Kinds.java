package com.zentetix.framework.components;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.zentetix.framework.AppRun;

import java.util.ArrayList;
import java.util.List;


import static org.junit.Assert.assertNotNull;

/**
 * The screens of the "components" example (stubs/example/components): the app is started from its launcher and the
 * screen is opened by tapping its cell on the dashboard, as a user would.
 */
final class Kinds {

	/**
	 * Helpers only; never instantiated.
	 */
	private Kinds() {
	}

	/** Starts the app with the components example and opens the dashboard cell titled title. */
	static Activity open(AppRun run, String title) throws Exception {
		// The example must be chosen before the launch, because the launch reads its settings.
		AppRun.backEnd("components");
		Activity dashboard = run.launch(1500);
		AppRun.tap(dashboard.getWindow().getDecorView(), title);
		return run.settle(1500);
	}

	/** Taps the text: the view showing it, or the nearest view around it that listens for taps. */
	static void tap(View root, String text) {
		View view = AppRun.findText(root, text);
		assertNotNull("\"" + text + "\" on screen: " + AppRun.texts(root), view);
		// The loop stops at the root, whose parent is not a View, and clicks it even when it has
		// no listener.
		while (!view.hasOnClickListeners() && view.getParent() instanceof View)
			view = (View) view.getParent();
		view.performClick();
	}

	/** The views of the given type under root, in layout order. */
	static <T extends View> List<T> all(View root, Class<T> type) {
		List<T> found = new ArrayList<>();
		collect(root, type, found);
		return found;
	}

	private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
		// Depth first, parent before its children, so the result is in layout order; a matching
		// group is still searched.
		if (type.isInstance(view))
			found.add(type.cast(view));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), type, found);
	}
}
