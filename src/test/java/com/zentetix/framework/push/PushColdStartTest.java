package com.zentetix.framework.push;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;

import com.zentetix.framework.AppRun;
import com.zentetix.framework.core.AppPreference;
import com.zentetix.framework.core.IPConstants;
import com.zentetix.framework.utils.ApplicationUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import backend.BackEnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A message that arrives while the app is not running (its own JVM: no settings loaded in this process yet):
 * GCMIntentService loads the settings from the back end first, then shows the notification once.
 */
@RunWith(RobolectricTestRunner.class)
public class PushColdStartTest {

	@After
	public void tearDown() {
		BackEnd.stop();
	}

	@Test
	public void aMessageLoadsTheSettingsFirstWhenTheyAreNot() throws Exception {
		AppRun.backEnd("push");
		Application app = RuntimeEnvironment.getApplication();
		// the user said yes on an earlier run
		AppPreference.getInstance(app).putBoolean("askUserforPermissionNotificationGranted" + ApplicationUtils.getPackageName(app), true);
		// Settings still null means the service has to fetch them itself.
		assertNull("a fresh process: no settings in memory", IPConstants.app_settings);

		PushTest.deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("alert", "Boats are back")
				.putExtra("c", "videodetailviewcontroller").putExtra("id", "v7").putExtra("collapse_key", "do_not_collapse")
				.putExtra("google.message_id", "m1").putExtra("google.sent_time", "1700000000"));

		// Exactly one settings load.
		assertEquals(1, BackEnd.received("/v2/getsettings.php").size());
		// A value from the loaded settings, read after the message.
		assertEquals("demo", IPConstants.getKeySafely("userid"));
		List<Notification> shown = PushTest.notifications();
		assertEquals(1, shown.size());
		assertEquals("Boats are back", shadowOf(shown.get(0)).getContentText());
		// The tap carries the message's controller and id on to the app.
		Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
		assertEquals("videodetailviewcontroller", tap.getStringExtra("c"));
		assertEquals("v7", tap.getStringExtra("id"));
	}
}
