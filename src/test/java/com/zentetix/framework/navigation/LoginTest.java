/*
 * Tests the login example's login screen in two cases. In the first, login is required at
 * start-up, and the right password replaces the login screen with the dashboard. In the second, a
 * single controller requires login, and the login screen covers that controller's screen, already
 * created, until login succeeds. Both tests go through logIn, which fills the fields found by
 * hint, taps "Log in" and settles. They then read the login token and session values through
 * SessionProvider.
 */
package com.zentetix.framework.navigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zentetix.framework.AppRun;
import com.zentetix.framework.core.ComponentContainer;
import com.zentetix.framework.core.DashBoardActivity;
import com.zentetix.framework.core.LoginViewActivityNew;
import com.zentetix.framework.core.SessionProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import java.io.File;
import java.nio.file.Files;

import backend.BackEnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The login gate (example "login", its login screen built from the "loginviewcontroller" record with the
 * authentication component; the back end knows ann / secret).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@After
	public void tearDown() throws Exception {
		AppRun.endProcess();
	}

	@Test
	public void aLoginRequiredAtStartUpOpensTheStoredNavigationOnceTheRightPasswordIsGiven() throws Exception {
		AppRun.backEnd("login");
		AppRun run = new AppRun();
		Activity login = Nav.launch(run, LoginViewActivityNew.class);
		assertTrue(AppRun.describe(login), login instanceof LoginViewActivityNew);
		assertNotNull(AppRun.describe(login), AppRun.findText(Nav.root(login), "Sign in"));

		logIn(run, login, "ann", "wrong");
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(alert);
		assertEquals("Wrong username or password", shadowOf(alert).getMessage().toString());
		// The first recorded request carries the wrong password, so the form's field value is
		// posted as it was typed.
		assertEquals("wrong", BackEnd.received("/auth/dologin.php").get(0).param("password"));
		// A refused login keeps the login screen open and stores no token.
		assertFalse(login.isFinishing());
		assertFalse(SessionProvider.haveLoginToken(login));
		alert.dismiss();

		Activity dashboard = logIn(run, login, "ann", "secret");
		// The right password finishes the login screen, and the settled screen is the dashboard.
		assertTrue(login.isFinishing());
		assertTrue(AppRun.describe(dashboard), dashboard instanceof DashBoardActivity);
		assertNotNull(AppRun.describe(dashboard), AppRun.findText(Nav.root(dashboard), "Profile"));
		// The name stored in the session comes from the back end's login answer.
		assertEquals("Ann Example", SessionProvider.sessionManager(dashboard).get("name"));
		assertTrue(SessionProvider.haveLoginToken(dashboard));
	}

	@Test
	public void aControllerWithHasLoginIsShownUnderTheLoginScreenUntilTheUserLogsIn() throws Exception {
		// The same app without the login at start-up.
		String settings = new String(Files.readAllBytes(new File(AppRun.EXAMPLES, "login/v2/getsettings.php.json").toPath()), "UTF-8")
				.replace("\"app_std_require_login_at_startup\", \"type\": \"boolean\", \"value\": \"YES\"",
						"\"app_std_require_login_at_startup\", \"type\": \"boolean\", \"value\": \"NO\"");
		// The edited settings text is served for getsettings through the route below. If the
		// replaced fragment stopped matching the file exactly, start-up would still ask for login
		// and the dashboard check below would fail.
		AppRun.backEnd("login");
		BackEnd.route("/v2/getsettings.php", request -> new BackEnd.Response(200, settings));
		AppRun run = new AppRun();
		Activity dashboard = Nav.launch(run, DashBoardActivity.class);
		assertTrue(AppRun.describe(dashboard), dashboard instanceof DashBoardActivity);

		AppRun.tap(Nav.root(dashboard), "Profile");
		Activity login = run.settle(1500);
		assertTrue(AppRun.describe(login), login instanceof LoginViewActivityNew);
		Activity profile = null;
		// The profile screen is searched for among stopped activities by its instance_id extra.
		// Finding it there shows it was created beneath the login screen.
		for (Activity under : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.STOPPED))
			if ("profile".equals(under.getIntent().getStringExtra("instance_id")))
				profile = under;
		assertEquals(ComponentContainer.class, profile.getClass());

		logIn(run, login, "ann", "secret");
		assertTrue(login.isFinishing());
		// Success finishes only the login screen; the profile screen stays and now sees the token.
		assertFalse(profile.isFinishing());
		assertTrue(SessionProvider.haveLoginToken(profile));
		// The password is not kept among the session values.
		assertNull(SessionProvider.sessionManager(profile).get("password"));
	}

	/** Fills the login form and taps its button; the screen the app shows then. */
	private static Activity logIn(AppRun run, Activity login, String username, String password) {
		field(Nav.root(login), "Username").setText(username);
		field(Nav.root(login), "Password").setText(password);
		AppRun.tap(Nav.root(login), "Log in");
		// Returns whatever screen is on top after the wait: the dashboard or the profile screen on
		// success, still the login screen on failure.
		return run.settle(1500);
	}

	/**
	 * Depth-first search that returns the first EditText whose hint equals the given text, or null
	 * when none matches.
	 */
	private static EditText field(View view, String hint) {
		if (view instanceof EditText && hint.equals(String.valueOf(((EditText) view).getHint())))
			return (EditText) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				EditText found = field(((ViewGroup) view).getChildAt(i), hint);
				if (found != null)
					return found;
			}
		return null;
	}
}
