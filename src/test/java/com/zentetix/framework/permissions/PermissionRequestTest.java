package com.zentetix.framework.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.zentetix.framework.AppRun;
import com.zentetix.framework.core.ComponentContainer;
import com.zentetix.framework.core.StartTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import backend.BackEnd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A dashboard module whose controller reads the location ("$mia.location.lat", stubs/example/wiring) asks for the
 * location permissions one at a time through the PermissionManager, and opens once the answers have come back
 * through the activity.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionRequestTest {

	/**
	 * Extras of the system's permission request intent, read and answered here by hand.
	 */
	private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
	private static final String RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

	@After
	public void tearDown() {
		BackEnd.stop();
	}

	@Test
	public void aModuleNeedingTheLocationOpensAfterTheAnswersReachTheActivity() throws Exception {
		AppRun.backEnd("wiring");
		AppRun run = new AppRun();
		Activity dashboard = StartTest.launch(run);

		AppRun.tap(dashboard.getWindow().getDecorView(), "Nearby");
		// Fine location is asked first, on its own.
		allow(dashboard, Manifest.permission.ACCESS_FINE_LOCATION);
		// Between the two answers no module opens and the dashboard stays, because the second
		// permission has not been asked yet.
		assertSame(dashboard, run.settle(500));
		allow(dashboard, Manifest.permission.ACCESS_COARSE_LOCATION);

		Activity nearby = run.settle(1500);
		assertSame(ComponentContainer.class, nearby.getClass());
		assertEquals("nearby", nearby.getIntent().getStringExtra("instance_id"));
		assertTrue(AppRun.texts(nearby.getWindow().getDecorView()).contains("Nearby"));
	}

	/**
	 * The system's permission dialog, asked by the activity for one permission: the user allows it, the system
	 * grants it and hands the answer back to the activity as the result of the dialog.
	 */
	private static void allow(Activity activity, String permission) {
		// The next activity started for a result must be the request for this one permission.
		// Anything else means the app asked nothing, or asked for another permission.
		IntentForResult dialog = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", dialog.intent.getAction());
		assertArrayEquals(new String[] { permission }, dialog.intent.getStringArrayExtra(NAMES));
		// Granted in the application too, so a later check finds it granted, not only the answer
		// delivered.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
		shadowOf(activity).receiveResult(dialog.intent, Activity.RESULT_OK, new Intent()
				.putExtra(NAMES, new String[] { permission })
				.putExtra(RESULTS, new int[] { PackageManager.PERMISSION_GRANTED }));
	}
}
