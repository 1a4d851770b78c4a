package com.zentetix.framework.social;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.facebook.AccessToken;
import com.sromku.simple.fb.SimpleFacebook;
import com.zentetix.framework.AppRun;
import com.zentetix.framework.R;
import com.zentetix.framework.core.AchievementDialog;
import com.zentetix.framework.core.VideoDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import backend.BackEnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sharing from the video detail screen of the "share" example (dashboard -> Video): the share panel, its targets
 * (installed through Robolectric's package manager), the sharers and the results that make the loyalty calls.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	/**
	 * Loyalty calls are read back by path alone, so the host of the request plays no part in these
	 * checks.
	 */
	private static final String LOYALTY = "/v2/loyalty/loyaltymanager.php";

	@After
	public void tearDown() throws Exception {
		// The SimpleFacebook instance outlives a test, so a token set by one test would make the
		// next test's Facebook choice publish instead of failing.
		SimpleFacebook.getInstance().setAccessToken(null);
		AppRun.endProcess();
	}

	@Test
	public void panelOpensWithInstalledTargetsInTheCodesOrderOnPages() throws Exception {
		ShareFragment panel = openPanel(openDetail());

		// Nine targets in pages of eight leave Wiki alone on the second page.
		assertTrue(panel.isOpened());
		// Facebook (built in), Twitter's composer, WhatsApp, the mail clients, then the rest by name; 2 x 4 a page
		assertEquals(Arrays.asList(
				Arrays.asList("Facebook", "Twitter", "WhatsApp", "Gmail", "Blog", "Chat", "Drive", "Notes"),
				Arrays.asList("Wiki")), pages(panel));
	}

	@Test
	public void emailStartsAMailIntentWithTitleDescriptionAndLink() throws Exception {
		Activity detail = openDetail();
		ShareFragment panel = openPanel(detail);

		choose(panel, "Gmail");

		ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
		// The result sent back below is routed to the screen by this request code.
		assertEquals(379, started.requestCode);
		Intent mail = started.intent;
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		// Gmail is the one target that also answers the mailto query in install(), which is why
		// the mail choice lands on its composer.
		assertEquals(new ComponentName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail"), mail.getComponent());
		assertEquals("Harbour at dawn", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// Title, description, link and sign-off each take one line, in that order.
		assertEquals("Harbour at dawn\nPier 4, Old Port\nhttp://video.example/harbour\nShared by ZenteTix",
				mail.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue("the panel closes after the dispatch", panel.isClosed());
	}

	@Test
	public void aReturnedResultShowsItsMessageAndMakesTheLoyaltyCall() throws Exception {
		Activity detail = openDetail();
		choose(openPanel(detail), "Gmail");
		Intent mail = shadowOf(detail).getNextStartedActivityForResult().intent;

		// The result is delivered for the same intent, so it reaches the handler under that
		// intent's request code; no data comes back.
		shadowOf(detail).receiveResult(mail, Activity.RESULT_OK, null);
		// This gives the loyalty request time to come back and the achievement dialog time to
		// show.
		AppRun.idle(1500);

		assertTrue(AppRun.texts(detail.getWindow().getDecorView()).contains("Shared by email"));
		List<BackEnd.Request> calls = BackEnd.received(LOYALTY);
		assertEquals(1, calls.size());
		Map<String, String> params = calls.get(0).params;
		assertEquals("share_email", params.get("action"));
		assertEquals("demo", params.get("userid"));
		assertEquals("videogallery", params.get("content_type"));
		assertEquals("v7", params.get("content_id"));
		// the answer's code 200 (a number) awards its points in the achievement dialog
		assertEquals(Arrays.asList("Thanks for sharing", "5 points", "Close"), award());

		// WhatsApp's answer gives the code as the text "200": the same dialog, with that answer's points
		choose(openPanel(detail), "WhatsApp");
		shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		AppRun.idle(1500);
		// Index 1, because the email call is still kept at index 0: received requests are only
		// cleared when the back end starts again.
		assertEquals("share_whatsapp", BackEnd.received(LOYALTY).get(1).params.get("action"));
		assertEquals(Arrays.asList("Thanks for the message", "3 points", "Close"), award());

		// Twitter's result counts only when it is RESULT_OK: a cancelled tweet shows nothing and calls nothing
		choose(openPanel(detail), "Twitter");
		Intent tweet = shadowOf(detail).getNextStartedActivityForResult().intent;
		shadowOf(detail).receiveResult(tweet, Activity.RESULT_CANCELED, null);
		AppRun.idle(1500);

		assertFalse(AppRun.texts(detail.getWindow().getDecorView()).contains("Shared on Twitter"));
		// Still the email and WhatsApp calls only.
		assertEquals(2, BackEnd.received(LOYALTY).size());
	}

	@Test
	public void facebookWithoutSignInEndsInTheFailurePath() throws Exception {
		Activity detail = openDetail();
		ShareFragment panel = openPanel(detail);

		choose(panel, "Facebook");

		// the stand-in's login fails with no token: nothing is published, started or reported
		assertNull(shadowOf(detail).getNextStartedActivity());
		assertTrue(BackEnd.received(LOYALTY).isEmpty());
		assertTrue(panel.isClosed());

		// signed in (the test's own token), the same choice publishes and reports the post
		SimpleFacebook.getInstance().setAccessToken(new AccessToken("fb-token", "app-1", "u1",
				Collections.singletonList("publish_actions"), null, null, null, null, null));
		// The panel closes after every choice, so it has to be opened again.
		choose(openPanel(detail), "Facebook");

		List<BackEnd.Request> calls = BackEnd.received(LOYALTY);
		assertEquals(1, calls.size());
		assertEquals("share_facebook", calls.get(0).params.get("action"));
		assertEquals("fb-token", calls.get(0).params.get("access_token"));
		// The post id is prefixed with the user id given in the access token.
		assertTrue(calls.get(0).params.get("post_id").startsWith("u1_"));
	}

	/** The app from its start: dashboard, then the "Video" controller's detail screen. */
	private Activity openDetail() throws Exception {
		// The data set is chosen before launch, so the app's first requests are already answered
		// from it.
		AppRun.backEnd("share");
		// Targets are installed before the panel first opens, since the panel reads them from the
		// package manager.
		install();
		AppRun run = new AppRun();
		Activity dashboard = run.launch(1500);
		AppRun.tap(dashboard.getWindow().getDecorView(), "Video");
		Activity detail = run.settle(2000);
		assertTrue(detail instanceof VideoDetailActivity);
		return detail;
	}

	/** The texts of the achievement dialog on screen, which is then closed. */
	private static List<String> award() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog is dismissed after reading, so it does not stay on the screen during the next
		// choice.
		assertTrue(dialog instanceof AchievementDialog && dialog.isShowing());
		List<String> texts = AppRun.texts(dialog.getWindow().getDecorView());
		dialog.dismiss();
		return texts;
	}

	/** Taps the screen's share link and waits for the panel to load its pages and slide in. */
	private static ShareFragment openPanel(Activity detail) {
		// findText gives the label itself, while the click listener can sit on one of its
		// ancestors.
		clickable(AppRun.findText(detail.getWindow().getDecorView(), "Share")).performClick();
		AppRun.idle(1500);
		// The panel is looked up by the tag it is added under; a null here means the panel never
		// opened.
		return (ShareFragment) ((FragmentActivity) detail).getSupportFragmentManager().findFragmentByTag("ShareFragment");
	}

	private static void choose(ShareFragment panel, String target) {
		clickable(AppRun.findText(panel.getView(), target)).performClick();
		AppRun.idle(1500);
	}

	private static View clickable(View view) {
		// If no ancestor has a listener, the walk ends in an exception instead of returning a
		// view.
		while (!view.hasOnClickListeners())
			view = (View) view.getParent();
		return view;
	}

	private static List<List<String>> pages(ShareFragment panel) {
		ShareViewPager pager = (ShareViewPager) panel.getView().findViewById(R.id.share_view_pager);
		List<List<String>> pages = new ArrayList<>();
		// One list per page, in the adapter's order; each page fragment's view must already exist,
		// which the idle in openPanel allows.
		for (SharePageComponent page : ((ShareAdapter) pager.getAdapter()).getData()) {
			Fragment fragment = page.getFragment();
			pages.add(AppRun.texts(fragment.getView()));
		}
		return pages;
	}

	/** Installs the share targets: apps taking plain text, and a mail client that also answers mailto. */
	private static void install() {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		// The apps are registered out of the panel's order, so the expected order in the first
		// test cannot come from registration order.
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
		String[][] apps = { { "org.example.wiki", "Share", "Wiki" }, { "com.whatsapp", "ContactPicker", "WhatsApp" },
				{ "org.example.notes", "Share", "Notes" }, { "com.google.android.gm", "ComposeActivityGmail", "Gmail" },
				{ "com.twitter.android", "composer.ComposerActivity", "Twitter" }, { "org.example.blog", "Post", "Blog" },
				{ "org.example.drive", "Upload", "Drive" }, { "org.example.chat", "Send", "Chat" } };
		for (String[] app : apps)
			pm.addResolveInfoForIntent(send, target(app[0], app[0] + "." + app[1], app[2]));
		pm.addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "test@gmail.com", null)),
				target("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail", "Gmail"));
	}

	private static ResolveInfo target(String packageName, String activity, String label) {
		ResolveInfo info = new ResolveInfo();
		// With no label resource set, this text is the label the panel shows and the tests search
		// for.
		info.nonLocalizedLabel = label;
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = activity;
		info.activityInfo.applicationInfo = new ApplicationInfo();
		info.activityInfo.applicationInfo.packageName = packageName;
		return info;
	}
}
