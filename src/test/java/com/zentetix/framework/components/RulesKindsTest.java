package com.zentetix.framework.components;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;

import com.zentetix.framework.AppRun;
import com.zentetix.framework.R;
import com.zentetix.framework.core.MIATermsAndConditionsDialog;
import com.zentetix.framework.core.MIAWebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The "Rules" screen: a disclaimer (its text from the back end, its terms in a dialog) and a confirm button that
 * runs its action only once the rules are accepted.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesKindsTest {

	@After
	public void tearDown() throws Exception {
		AppRun.endProcess();
	}

	static String latestAlert() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when no alert was made or the latest one was dismissed. A null message
		// becomes the text "null".
		return alert != null && alert.isShowing() ? String.valueOf(shadowOf(alert).getMessage()) : null;
	}

	/** The terms open in a dialog at the controller's terms_url; accepting there ticks the box; Confirm then acts. */
	@Test
	public void acceptedRulesLetTheConfirmButtonAct() throws Exception {
		Activity screen = Kinds.open(new AppRun(), "Rules");
		View root = screen.getWindow().getDecorView();
		assertTrue(AppRun.texts(root).contains("I have read the contest rules and I accept them"));

		Kinds.tap(root, "Continue");
		// The cast holds only if the latest dialog is the terms dialog that Continue opened.
		MIATermsAndConditionsDialog terms = (MIATermsAndConditionsDialog) ShadowDialog.getLatestDialog();
		MIAWebView page = (MIAWebView) terms.findViewById(R.id.mia_terms_webview);
		// The page is the controller's terms_url.
		assertEquals("http://api.vendor.example/kinds/terms.html", shadowOf(page).getLastLoadedUrl());
		terms.findViewById(R.id.accept).performClick();
		AppRun.idle(200);
		assertTrue(((CheckBox) root.findViewWithTag("accept_rule")).isChecked());
		// Accepting raises the confirm button's parent to full alpha. Before that it stays at 0.5,
		// as the next test checks.
		assertEquals(1f, ((View) root.findViewWithTag("confirmButton").getParent()).getAlpha(), 0.01f);

		Kinds.tap(root, "Confirm");
		AppRun.idle(200);

		// The confirm action's alert only comes once the box is ticked.
		assertEquals("Your entry is registered", latestAlert());
	}

	/** Confirm before accepting only asks to accept the privacy policy; the action does not run. */
	@Test
	public void confirmWithoutAcceptingDoesNotAct() throws Exception {
		Activity screen = Kinds.open(new AppRun(), "Rules");
		View root = screen.getWindow().getDecorView();

		Kinds.tap(root, "Confirm");
		AppRun.idle(200);

		// Without acceptance the latest alert asks for the privacy policy, and the button stays at
		// half alpha.
		assertEquals(screen.getString(R.string.accept_privacy), latestAlert());
		assertEquals(0.5f, ((View) root.findViewWithTag("confirmButton").getParent()).getAlpha(), 0.01f);
	}
}
