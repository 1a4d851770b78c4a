/*
 * Robolectric tests for the "Actions" screen, driven through a FormScreens helper. Most tests
 * first tick the accept_rule box through openAccepted, tap a labelled button, wait with
 * AppRun.idle or run.settle, then check the dialog text, the started screen's intent extras or the
 * requests recorded by BackEnd. FormScreens.stop runs after every test.
 */
package com.zentetix.framework.forms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;

import com.zentetix.framework.AppRun;
import com.zentetix.framework.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import backend.BackEnd;

import static com.zentetix.framework.forms.FormScreens.alert;
import static com.zentetix.framework.forms.FormScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The "Actions" screen: confirm buttons whose configured actions MIAActionsManager runs once the disclaimer is
 * accepted; an answer that is itself an action is run next (the confirm button's chaining).
 */
@RunWith(RobolectricTestRunner.class)
public class FormActionsTest {

	/**
	 * JUnit builds a new instance for each test method, so every test gets a fresh helper.
	 */
	private final FormScreens screens = new FormScreens();

	@After
	public void tearDown() throws Exception {
		FormScreens.stop();
	}

	private Activity openAccepted() throws Exception {
		Activity actions = screens.open("Actions");
		((CheckBox) actions.findViewById(R.id.accept_rule)).setChecked(true);
		AppRun.idle(200);
		return actions;
	}

	@Test
	public void showAlertWaitsForTheDisclaimerThenShowsTheConfiguredDialog() throws Exception {
		Activity actions = screens.open("Actions");
		tap(actions, "Show alert");
		AppRun.idle(200);
		// Before acceptance the tap shows the disclaimer's text instead of running the action.
		assertEquals("I accept the privacy policy", alert());

		((CheckBox) actions.findViewById(R.id.accept_rule)).setChecked(true);
		tap(actions, "Show alert");
		AppRun.idle(200);
		assertEquals("Opening hours 9-18", alert());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Notice", shadowOf(dialog).getTitle().toString());
		// The title and button text come from the action's configuration, not from platform
		// defaults.
		assertEquals("Close", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void showControllerOpensTheInstanceAsAChildWithItsArgs() throws Exception {
		Activity actions = openAccepted();
		tap(actions, "Open thanks");
		// settle returns the activity in front after the wait, and assertNotSame proves a new
		// screen opened.
		Activity thanks = screens.run.settle(1500);
		assertNotSame(actions, thanks);
		assertEquals("thanks", thanks.getIntent().getStringExtra("instance_id"));
		// "origin" holds the id of the screen that opened the child.
		assertEquals("actions", thanks.getIntent().getStringExtra("origin"));
		assertTrue(thanks.getIntent().getBooleanExtra("isChild", false));
		assertNotNull(AppRun.findText(thanks.getWindow().getDecorView(), "Thanks"));
	}

	@Test
	public void formShowControllerPassesItsControllerArgsAsText() throws Exception {
		Activity actions = openAccepted();
		tap(actions, "Open with args");
		Activity thanks = screens.run.settle(1500);
		assertNotSame(actions, thanks);
		assertEquals("thanks", thanks.getIntent().getStringExtra("instance_id"));
		// The args arrive as strings: the number as "3" and the flag as "YES".
		assertEquals("Hello", thanks.getIntent().getStringExtra("greeting"));
		assertEquals("3", thanks.getIntent().getStringExtra("count"));
		assertEquals("YES", thanks.getIntent().getStringExtra("visible"));
	}

	@Test
	public void dismissControllerClosesTheScreenAfterItsDialog() throws Exception {
		Activity actions = openAccepted();
		tap(actions, "Close screen");
		AppRun.idle(200);
		assertEquals("Closing this screen", alert());
		// The tap alone only shows the dialog; the screen finishes once its positive button is
		// pressed.
		assertTrue(!actions.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle(200);
		assertTrue(actions.isFinishing());
	}

	@Test
	public void serverCallQueriesTheApiAndRunsTheActionItAnswers() throws Exception {
		Activity actions = openAccepted();
		tap(actions, "Ask server");
		screens.run.settle(800);
		List<BackEnd.Request> calls = BackEnd.received("/v2/ping.php");
		assertEquals(1, calls.size());
		assertEquals("GET", calls.get(0).method);
		// the api's own query stays, and the action's parameters follow it
		assertEquals("actions", calls.get(0).param("from"));
		assertEquals("app", calls.get(0).param("who"));
		// "ccode" is added to the query besides the api's own and the action's parameters.
		assertEquals("en", calls.get(0).param("ccode"));
		assertEquals("Server says hello", alert());
	}

	@Test
	public void formSendPutsItsBodyAndRunsTheActionItAnswers() throws Exception {
		Activity actions = openAccepted();
		tap(actions, "Send fixed data");
		screens.run.settle(800);
		List<BackEnd.Request> posts = BackEnd.received("/v2/formsend.php");
		assertEquals(1, posts.size());
		// The body goes with PUT, not POST.
		assertEquals("PUT", posts.get(0).method);
		// the api's own query, a number and a value from the screen's context
		assertEquals("vote", posts.get(0).param("form"));
		assertEquals("3", posts.get(0).param("count"));
		assertEquals("actions", posts.get(0).param("screen"));
		// optString reads a number 5 and a string "5" alike, so either JSON form passes.
		assertEquals("5", new JSONObject(posts.get(0).bodyText()).optString("vote"));
		assertEquals("Vote received", alert());
	}
}
