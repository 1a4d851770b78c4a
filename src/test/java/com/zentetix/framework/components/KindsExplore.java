package com.zentetix.framework.components;

import android.app.Activity;
import android.view.View;

import com.zentetix.framework.AppRun;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import backend.BackEnd;

/** Temporary exploration (helper 2). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KindsExplore {

	@After
	public void tearDown() {
		BackEnd.stop();
	}

	static void dump(View v, String indent) {
		String extra = "";
		if (v instanceof android.widget.ImageView) {
			android.graphics.drawable.Drawable d = ((android.widget.ImageView) v).getDrawable();
			extra = " drawable=" + d + (d != null ? " " + d.getIntrinsicWidth() + "x" + d.getIntrinsicHeight() : "");
		}
		if (v instanceof android.widget.TextView) extra = " text=" + ((android.widget.TextView) v).getText();
		System.out.println(indent + v.getClass().getSimpleName() + " id=" + v.getId() + " vis=" + v.getVisibility() + " " + v.getWidth() + "x" + v.getHeight() + " tag=" + v.getTag() + extra);
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				dump(((android.view.ViewGroup) v).getChildAt(i), indent + "  ");
	}

	@Test
	public void explore() throws Exception {
		if (Boolean.getBoolean("log")) org.robolectric.shadows.ShadowLog.stream = System.out;
		org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
		AppRun.backEnd("components");
		AppRun run = new AppRun();
		Activity screen = run.launch(1500);
		System.out.println("== START\n" + AppRun.describe(screen));
		for (String title : System.getProperty("open", "").split(",")) {
			if (title.isEmpty()) continue;
			View cell = AppRun.findText(screen.getWindow().getDecorView(), title);
			System.out.println("== CLICK " + title + " found=" + (cell != null));
			if (cell == null) continue;
			for (View v = cell; v.getParent() instanceof View; v = (View) v.getParent())
				if (v.getParent() instanceof android.widget.AdapterView) {
					android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
					int pos = list.getPositionForView(v);
					list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
					break;
				}
			screen = run.settle(1500);
			System.out.println("== SCREEN\n" + AppRun.describe(screen));
		}
		for (String text : System.getProperty("click", "").split(",")) {
			if (text.isEmpty()) continue;
			View v = AppRun.findText(screen.getWindow().getDecorView(), text);
			System.out.println("== CLICK2 " + text + " found=" + (v != null));
			while (v != null && !v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
			if (v != null) v.performClick();
			AppRun.idle(1500);
			android.content.Intent started = org.robolectric.Shadows.shadowOf(screen).peekNextStartedActivityForResult() == null ? null : org.robolectric.Shadows.shadowOf(screen).peekNextStartedActivityForResult().intent;
			System.out.println("== STARTED FOR RESULT " + started + (started != null ? " " + started.getExtras() : ""));
			android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
			System.out.println("== DIALOG " + dialog + (dialog != null ? " showing=" + dialog.isShowing() + " " + AppRun.texts(dialog.getWindow().getDecorView()) : ""));
		}
		if (Boolean.getBoolean("settle")) { screen = run.settle(1500); System.out.println("== AFTER\n" + AppRun.describe(screen)); }
		System.out.println("== REQ " + BackEnd.received());
		dump(screen.getWindow().getDecorView(), "");
		AppRun.screenshot(screen, new File("/tmp/rt-2/explore.png"));
	}
}
