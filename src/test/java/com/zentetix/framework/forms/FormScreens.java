package com.zentetix.framework.forms;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zentetix.framework.AppRun;

import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackEnd;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Opens a screen of the "forms" example from the app's start, and taps views as a finger would
 * (a dashboard cell through its grid, anything else through the nearest view that listens).
 */
class FormScreens {

	final AppRun run = new AppRun();

	/** Launcher -> settings -> dashboard -> the screen whose dashboard cell shows title. */
	Activity open(String title) throws Exception {
		// Every call starts the "forms" back end and the app, so a test opens one screen only.
		AppRun.backEnd("forms");
		Activity dashboard = run.launch(1500);
		// The assertion fails with a description of the dashboard if no cell shows the title.
		assertNotNull(AppRun.describe(dashboard), AppRun.findText(dashboard.getWindow().getDecorView(), title));
		tap(dashboard, title);
		Activity screen = run.settle(1500);
		// The opened screen must show the same title, which confirms that the right screen opened.
		assertNotNull(title, AppRun.findText(screen.getWindow().getDecorView(), title));
		return screen;
	}

	/** For @After: stops the back end; a device creates MIABundle once, here each test does, and Glide takes its tag id once. */
	static void stop() throws Exception {
		AppRun.endProcess();
	}

	static void tap(Activity activity, String text) {
		AppRun.tap(activity.getWindow().getDecorView(), text);
	}

	/**
	 * This searches depth-first and returns the first EditText in child order whose hint matches,
	 * or null when none does.
	 */
	static EditText byHint(View view, String hint) {
		// String.valueOf lets a view without a hint be compared without throwing.
		if (view instanceof EditText && hint.equals(String.valueOf(((EditText) view).getHint())))
			return (EditText) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				EditText found = byHint(((ViewGroup) view).getChildAt(i), hint);
				if (found != null)
					return found;
			}
		return null;
	}

	/** The message of the alert dialog shown last, if it is still showing. */
	static String alert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when no dialog was shown or the last one was dismissed, so a closed alert
		// is not read again.
		return dialog != null && dialog.isShowing() ? String.valueOf(shadowOf(dialog).getMessage()) : null;
	}

	static int sent(String path) {
		// Counts every request to the path since this test's back end started.
		return BackEnd.received(path).size();
	}
}
