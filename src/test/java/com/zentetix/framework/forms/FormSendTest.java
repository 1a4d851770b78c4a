package com.zentetix.framework.forms;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.zentetix.framework.AppRun;
import com.zentetix.framework.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import backend.BackEnd;

import static com.zentetix.framework.forms.FormScreens.alert;
import static com.zentetix.framework.forms.FormScreens.byHint;
import static com.zentetix.framework.forms.FormScreens.sent;
import static com.zentetix.framework.forms.FormScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The "Contact" form (MIAFormComponent + confirm button + MIADataSenderTmpl1) and the "Newsletter" form
 * (the same with MIAHttpRequest), filled and sent from the app's start.
 * NATIVE graphics: MIAHttpRequest first tries the answer as a picture, which only real decoding refuses.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FormSendTest {

	/**
	 * JUnit 4 builds a new instance for each test method, so each test gets its own FormScreens
	 * and its own AppRun through screens.run.
	 */
	private final FormScreens screens = new FormScreens();

	@After
	public void tearDown() throws Exception {
		FormScreens.stop();
	}

	@Test
	public void validFormReachesTheBackEndAsSerializedAndSuccessShows() throws Exception {
		Activity form = screens.open("Contact");
		View root = form.getWindow().getDecorView();
		// byHint returns null when no EditText has this hint, so a renamed hint fails here with a
		// NullPointerException rather than with an assertion message.
		byHint(root, "Your name").setText("Ann");
		byHint(root, "Email").setText("ann@example.com");
		byHint(root, "Message").setText("Call me");
		((CheckBox) root.findViewById(R.id.toggle)).setChecked(true);
		// the toggle's label names no controller to open: a tap on it does nothing
		((View) root.findViewById(R.id.toggle).getParent()).findViewById(R.id.label).performClick();

		// the date and the time through their dialogs (formdatetimedialog)
		List<View> values = new java.util.ArrayList<>();
		// The date field and the time field share the id value1; collectById adds them in
		// depth-first order, so index 0 is the date and index 1 is the time.
		collectById(root, R.id.value1, values);
		AppRun.tap(values.get(0));
		Dialog dialog = ShadowDialog.getLatestDialog();
		((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(2027, 2, 5);
		dialog.findViewById(R.id.accept).performClick();
		AppRun.tap(values.get(1));
		// The latest dialog is read again because the tap on the time field opened a new one.
		dialog = ShadowDialog.getLatestDialog();
		((TimePicker) dialog.findViewById(R.id.time_picker)).setHour(9);
		((TimePicker) dialog.findViewById(R.id.time_picker)).setMinute(30);
		dialog.findViewById(R.id.accept).performClick();
		assertTrue(AppRun.texts(root).contains("05/03/2027"));

		tap(form, "Send");
		// The wait gives the post and its answer time to finish before the request list and the
		// alert are read.
		screens.run.settle(1500);

		List<BackEnd.Request> posts = BackEnd.received("/v2/contact.php");
		assertEquals(1, posts.size());
		assertEquals("POST", posts.get(0).method);
		// one object per group, toggles after the other fields, the hidden field included
		JSONObject expected = new JSONObject("{\"contact\":{\"intro\":\"Write to us\",\"name\":\"Ann\","
				+ "\"email\":\"ann@example.com\",\"message\":\"Call me\",\"day\":\"2027-03-05\",\"hour\":\"09:30\","
				+ "\"source\":\"app\",\"newsletter\":\"1\"}}");
		// Both sides are rebuilt as JSONObject, so a difference only in spacing does not fail the
		// test.
		assertEquals(expected.toString(), new JSONObject(posts.get(0).bodyText()).toString());
		assertEquals("Data sent with success", alert());
		// asking the form for its data empties it
		assertEquals("", byHint(root, "Email").getText().toString());
	}

	@Test
	public void emptyRequiredFieldOrBadEmailShowsTheErrorAndSendsNothing() throws Exception {
		Activity form = screens.open("Contact");
		View root = form.getWindow().getDecorView();
		byHint(root, "Your name").setText("Ann");
		tap(form, "Send");
		// No request has to finish before the alert shows, so a short idle is enough here instead
		// of settle.
		AppRun.idle(300);
		assertEquals("Please enter a valid email address", alert());

		// Without this dismiss, the first alert would still be showing and the check below would
		// pass whether or not the second address was refused.
		ShadowDialog.getLatestDialog().dismiss();
		// An address with no dot after the @ part is refused just like an empty one.
		byHint(root, "Email").setText("ann@example");
		tap(form, "Send");
		screens.run.settle(800);
		assertEquals("Please enter a valid email address", alert());
		// Neither attempt reached contact.php: both refusals happened before any request was sent.
		assertEquals(0, sent("/v2/contact.php"));
	}

	@Test
	public void anErrorInTheAnswerIsShown() throws Exception {
		Activity form = screens.open("Contact");
		// The back end answers 200 but with an error object, and the alert shows error.message. A
		// successful HTTP status with that body still counts as a failure.
		BackEnd.route("/v2/contact.php", request -> new BackEnd.Response(200, "{\"error\":{\"message\":\"Mailbox full, try later\"}}"));
		byHint(form.getWindow().getDecorView(), "Email").setText("ann@example.com");
		tap(form, "Send");
		screens.run.settle(1500);
		assertEquals(1, sent("/v2/contact.php"));
		assertEquals("Mailbox full, try later", alert());
	}

	@Test
	public void httpRequestSendsTheGroupAsParamsAndShowsTheAnswerOfTheRules() throws Exception {
		Activity form = screens.open("Newsletter");
		View root = form.getWindow().getDecorView();
		byHint(root, "Email").setText("taken@example.com");
		byHint(root, "Your name").setText("Bob");
		tap(form, "Subscribe");
		screens.run.settle(1500);
		List<BackEnd.Request> posts = BackEnd.received("/v2/storeformdata.php");
		assertEquals(1, posts.size());
		assertEquals("taken@example.com", posts.get(0).param("email"));
		assertEquals("Bob", posts.get(0).param("name"));
		// The test never touches "weekly", so "1" is the value the form sends for it by default.
		assertEquals("1", posts.get(0).param("weekly"));
		assertEquals("This address is already subscribed", alert());

		ShadowDialog.getLatestDialog().dismiss();
		byHint(root, "Email").setText("new@example.com");
		tap(form, "Subscribe");
		screens.run.settle(1500);
		// The count adds up over the whole test, so 2 means the second tap sent exactly one more
		// request.
		assertEquals(2, sent("/v2/storeformdata.php"));
		assertEquals("You are subscribed", alert());
	}

	/**
	 * Walks the tree depth-first, parent before children, and adds every view with the id. Unlike
	 * byHint, it does not stop at the first match.
	 */
	private static void collectById(View view, int id, List<View> found) {
		if (view.getId() == id)
			found.add(view);
		if (view instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
				collectById(((android.view.ViewGroup) view).getChildAt(i), id, found);
	}
}
