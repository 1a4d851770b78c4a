/*
 * Tests push notifications in the "push" example, with GCM played by broadcast intents and the
 * back end recording its requests. A test starts the dashboard, answers its one-time dialog, and
 * then delivers GCM intents through deliver. deliver sends the broadcast, takes the service the
 * receiver starts, and runs GCMIntentService until it stops itself. The checks then read the app's
 * started services, the notification manager, the latest dialog and the back end's requests. The
 * static deliver and notifications are also used by PushColdStartTest.
 */
package com.zentetix.framework.push;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;
import com.zentetix.framework.AppRun;
import com.zentetix.framework.core.AchievementDialog;
import com.zentetix.framework.core.AppSplashActivity;
import com.zentetix.framework.core.DashBoardActivity;
import com.zentetix.framework.core.VideoDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import backend.BackEnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push notifications of the "push" example (dashboard app): the one-time permission dialog on the dashboard,
 * registration with the back end once GCM hands back an id, and messages arriving as GCM's broadcast intents
 * (GCMReciver -> GCMIntentService): notifications, their tap, repeats, and the achievement dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/**
	 * The back end path that device registrations are sent to; its request list stays empty until
	 * GCM has handed back an id.
	 */
	private static final String REGISTER = "/v2/registerdevice.php";

	@After
	public void tearDown() throws Exception {
		// Ends the app's process after each test, so one test's dialogs, services and
		// notifications do not show up in the next.
		AppRun.endProcess();
	}

	@Test
	public void acceptingAsksGcmAndRegistersItsIdWithTheBackEnd() throws Exception {
		AlertDialog dialog = startAndAsk();
		assertEquals(Arrays.asList("Notifications", "Do you want to receive notifications?", "No", "Yes"),
				AppRun.texts(dialog.getWindow().getDecorView()));

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Gives the click's work on the main looper time to run before the started services are
		// read.
		AppRun.idle(500);

		Intent register = shadowOf(app()).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
		assertEquals("com.google.android.gsf", register.getPackage());
		// Asking GCM is not enough to register: the back end call waits for GCM's REGISTRATION
		// answer.
		assertTrue(BackEnd.received(REGISTER).isEmpty());

		// GCM answers with the device's id
		deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "token-1"));

		List<BackEnd.Request> calls = BackEnd.received(REGISTER);
		assertEquals(1, calls.size());
		Map<String, String> params = calls.get(0).params;
		assertEquals("token-1", params.get("dtoken"));
		assertEquals("demo", params.get("userid"));
		assertEquals("android", params.get("platform"));
		assertEquals("com.zentetix.framework", params.get("app_package"));
		// Besides the request itself, GCMRegistrar records the device as registered on the server.
		assertTrue(GCMRegistrar.isRegisteredOnServer(app()));
	}

	@Test
	public void decliningRegistersNothingShowsNothingAndIsNotAskedAgain() throws Exception {
		startAndAsk().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppRun.idle(500);

		// startAndAsk cleared the started services, so a null here means the refusal started
		// nothing at all.
		assertNull("no registration asked of GCM", shadowOf(app()).getNextStartedService());
		// Even a message that does arrive is dropped once the user has declined.
		deliver(message("m1").putExtra("alert", "Boats are back"));
		assertTrue(notifications().isEmpty());
		assertTrue(BackEnd.received(REGISTER).isEmpty());

		// A second launch in the same test stands for a later start, when the stored answer should
		// be used.
		Activity again = new AppRun().launch(3000);
		assertTrue(again instanceof DashBoardActivity);
		// Drains every service started by the relaunch, checking that none of them is a GCM
		// registration.
		for (Intent started; (started = shadowOf(app()).getNextStartedService()) != null; )
			assertNotEquals("no registration asked of GCM on a later start", "com.google.android.c2dm.intent.REGISTER", started.getAction());
		// The dialog either was never created in this run or is not the one on screen.
		assertTrue("the dialog is shown once", ShadowAlertDialog.getLatestAlertDialog() == null
				|| !ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void aMessageWithAnAlertShowsANotificationAndARepeatShowsNothing() throws Exception {
		accept();

		Intent boats = message("m1").putExtra("alert", "Boats are back").putExtra("c", "videodetailviewcontroller").putExtra("id", "v7");
		deliver(boats);

		List<Notification> shown = notifications();
		assertEquals(1, shown.size());
		assertEquals("ZenteTix", shadowOf(shown.get(0)).getContentTitle());
		assertEquals("Boats are back", shadowOf(shown.get(0)).getContentText());

		// The same intent again carries the same google.message_id "m1", so no second notification
		// appears.
		deliver(boats);
		assertEquals("the same message again is dropped", 1, notifications().size());
		// A new id, "m2", counts as a new message and adds a second notification.
		deliver(message("m2").putExtra("alert", "Tide is high"));
		assertEquals(2, notifications().size());
	}

	@Test
	public void tappingTheNotificationStartsTheAppAtTheControllerItNames() throws Exception {
		AppRun run = accept();
		deliver(message("m1").putExtra("alert", "Boats are back").putExtra("c", "videodetailviewcontroller").putExtra("id", "v7"));

		// Sends the notification's PendingIntent, as a tap would.
		notifications().get(0).contentIntent.send();
		// peek reads the started intent without taking it off the queue, so run.settle can still
		// follow it.
		Intent tapped = shadowOf(app()).peekNextStartedActivity();
		// A tap always enters through the splash screen, which then goes on to the named
		// controller.
		assertEquals(AppSplashActivity.class.getName(), tapped.getComponent().getClassName());
		Activity screen = run.settle(3000);

		assertTrue(AppRun.describe(screen), screen instanceof VideoDetailActivity);
		assertTrue(AppRun.texts(screen.getWindow().getDecorView()).contains("Harbour at dawn"));
	}

	@Test
	public void tappingANotificationThatNamesNoKnownControllerStillOpensTheApp() throws Exception {
		AppRun run = accept();
		// "nosuchcontroller" matches no controller, so the app falls back to its dashboard.
		deliver(message("m4").putExtra("alert", "Gone fishing").putExtra("c", "nosuchcontroller").putExtra("id", "9"));

		notifications().get(0).contentIntent.send();
		Activity screen = run.settle(3000);
		assertTrue(AppRun.describe(screen), screen instanceof DashBoardActivity);
	}

	@Test
	public void aMessageWithArgsShowsTheAchievementDialogWithItsPoints() throws Exception {
		accept();

		// A message with "args" and no "alert" is handled as an achievement and opens a dialog.
		deliver(message("m3").putExtra("args", "{\"message\":\"Welcome back\",\"value\":10,\"ui_tmpl\":\"award_box_view\"}"));

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof AchievementDialog);
		assertTrue(dialog.isShowing());
		assertEquals(Arrays.asList("Welcome back", "10 points", "Close"), AppRun.texts(dialog.getWindow().getDecorView()));
		assertTrue("no notification for an achievement", notifications().isEmpty());
	}

	/** Starts the app at its dashboard, which asks once whether to receive notifications. */
	private static AlertDialog startAndAsk() throws Exception {
		AppRun.backEnd("push");
		Activity dashboard = new AppRun().launch(3000);
		assertTrue(AppRun.describe(dashboard), dashboard instanceof DashBoardActivity);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// Clears the services started during launch, so later reads see only what the dialog's
		// answer starts.
		shadowOf(app()).clearStartedServices();
		return dialog;
	}

	/** The user says yes and GCM gives the device its id. */
	private static AppRun accept() throws Exception {
		AppRun.backEnd("push");
		AppRun run = new AppRun();
		run.launch(3000);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle(500);
		// The REGISTRATION answer with "token-1" completes the registration that the tests after
		// accept rely on.
		deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "token-1"));
		return run;
	}

	private static Intent message(String messageId) {
		// Builds a GCM message; the sent time has the id appended, so each id also gets its own
		// sent time.
		return new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("from", "1234567890")
				.putExtra("collapse_key", "do_not_collapse")
				.putExtra("google.message_id", messageId)
				.putExtra("google.sent_time", "1700000000" + messageId);
	}

	/** GCM's broadcast reaches the app's receiver, which starts the intent service that it names; runs that service to its end. */
	static void deliver(Intent gcm) {
		Application app = app();
		// Without this clear, getNextStartedService could return a service started before this
		// broadcast.
		shadowOf(app).clearStartedServices();
		// Setting the package makes the broadcast reach this app's receiver.
		app.sendBroadcast(gcm.setPackage(app.getPackageName()));
		AppRun.idle(100);
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), service.getComponent().getClassName());
		// The receiver only starts the service, so it is built and given its start command here,
		// on the intent the receiver produced.
		GCMIntentService running = Robolectric.buildService(GCMIntentService.class, service).create().startCommand(0, 1).get();
		// the intent service works on its own thread and stops itself when the intent is handled
		long deadline = System.currentTimeMillis() + 30000;
		while (!shadowOf(running).isStoppedBySelf() && System.currentTimeMillis() < deadline)
			AppRun.idle(50);
		// Extra idle time lets work the service posted to the main looper, such as the
		// notification or the dialog, finish before the checks.
		AppRun.idle(300);
	}

	static List<Notification> notifications() {
		// Reads every notification posted through the app's NotificationManager so far, including
		// those from earlier deliveries in the same test.
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}
}
