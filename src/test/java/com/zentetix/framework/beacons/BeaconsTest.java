package com.zentetix.framework.beacons;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.zentetix.framework.AppRun;
import com.zentetix.framework.MIABundle;
import com.zentetix.framework.core.AchievementDialog;
import com.zentetix.framework.core.VideoDetailActivity;
import com.zentetix.framework.core.ZenteTixWebViewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import backend.BackEnd;

import static com.zentetix.framework.beacons.BeaconDevice.FAR;
import static com.zentetix.framework.beacons.BeaconDevice.HALL;
import static com.zentetix.framework.beacons.BeaconDevice.IMMEDIATE;
import static com.zentetix.framework.beacons.BeaconDevice.NEAR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The beacons of the example variant "beacons" (region "hall" with the beacons 7/1 "Entrance" and 7/2 "Old
 * stand"), from the app's start on a phone with Bluetooth LE that hears them (BeaconDevice): each beacon's action
 * for the band it is sighted in runs when its policies allow, and entering the region runs the region's action.
 */
@RunWith(RobolectricTestRunner.class)
public class BeaconsTest {

	/**
	 * One device per test; BeaconDevice.tearDown is static, so it runs after every test whatever
	 * this instance did.
	 */
	private final BeaconDevice device = new BeaconDevice(true);

	@After
	public void tearDown() throws Exception {
		BeaconDevice.tearDown();
	}

	@Test
	public void nearSightingsNotifyOnceWithinTheRepeatRuleAndOnlyInsideTheDateRange() throws Exception {
		device.start();

		// The entrance's welcome runs from 2020 to 2099, once an hour; the old stand's sale ended in 2020
		device.air.hear(HALL, 7, 1, -59, NEAR).hear(HALL, 7, 2, -59, NEAR);
		// Both beacons are heard in the NEAR band, but only the entrance's notification may
		// appear, because the old stand's range has ended.
		device.scan(2);

		List<Notification> shown = notifications();
		assertEquals(1, shown.size());
		assertEquals("Welcome to the hall", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Today's tour starts at the entrance.", shown.get(0).extras.getString(Notification.EXTRA_TEXT));

		// Dismissed, it does not come back while the beacons are still heard within the hour
		manager().cancelAll();
		// A second scan within the hour would post the welcome again if the repeat rule were
		// ignored, so the list must stay empty.
		device.scan(2);
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void enteringTheHallShowsItsAchievementOnceAndAnImmediateSightingOpensTheVideo() throws Exception {
		Activity dashboard = device.start();

		// The first scan enters the region, so the hall's points are registered as well as the
		// entrance's IMMEDIATE action running.
		device.air.hear(HALL, 7, 1, -59, IMMEDIATE);
		device.scan(1);

		Map<String, String> points = BackEnd.received("/v2/registerpoints.php").get(0).params;
		assertEquals("visit_hall", points.get("action"));
		assertEquals("10", points.get("value"));
		assertEquals("Hall visited", points.get("message"));
		assertEquals("demo", points.get("userid"));
		Dialog achievement = ShadowDialog.getLatestDialog();
		assertTrue(String.valueOf(achievement), achievement instanceof AchievementDialog && achievement.isShowing());
		// The back end's answer gives the message and the points shown
		List<String> texts = AppRun.texts(achievement.getWindow().getDecorView());
		// The request sent 10, yet the dialog shows "25 points": the dialog takes its numbers from
		// the answer, not from the request.
		assertTrue(texts.toString(), texts.contains("Welcome to the hall") && texts.contains("25 points"));

		// The splash starts the scanner anew with each load of the settings: the hall stays entered
		MIABundle.getInstance().startBeaconManager();
		// Restarting the beacon manager must not count as a new entry into the hall.
		device.scan(1);

		Activity video = device.run.current();
		assertTrue(AppRun.describe(video), video instanceof VideoDetailActivity && video != dashboard);
		assertEquals("v1", String.valueOf(video.getIntent().getExtras().get("uniqueid")));
		assertTrue(AppRun.describe(video), AppRun.texts(video.getWindow().getDecorView()).contains("Harbour at dawn"));
		// One request after two scans and a scanner restart shows that the region's action ran
		// once.
		assertEquals(1, BackEnd.received("/v2/registerpoints.php").size());
	}

	@Test
	public void aFarSightingOpensTheOffersPageAndRefusedPointsShowNoAchievement() throws Exception {
		device.start();
		// The answer is HTTP 200, but its body carries code "403": this is a refusal inside a
		// successful response.
		BackEnd.route("/v2/registerpoints.php", request -> new BackEnd.Response(200,
				"{\"code\": \"403\", \"message\": \"Already visited today\"}"));

		device.air.hear(HALL, 7, 1, -59, FAR);
		device.scan(2);

		// The points are still asked for exactly once, even though they are refused.
		assertEquals(1, BackEnd.received("/v2/registerpoints.php").size());
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			assertFalse(dialog instanceof AchievementDialog);
		Activity page = device.run.current();
		assertTrue(AppRun.describe(page), page instanceof ZenteTixWebViewActivity);
		// The FAR band's action opens this URL in the web view screen.
		assertEquals("http://www.vendor.example/offers", page.getIntent().getStringExtra("url"));
	}

	private static NotificationManager manager() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static List<Notification> notifications() {
		return shadowOf(manager()).getAllNotifications();
	}
}
