package com.zentetix.framework.beacons;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.PersistableBundle;

import com.bumptech.glide.request.target.ViewTarget;
import com.zentetix.framework.AppRun;

import org.altbeacon.beacon.BeaconLocalBroadcastProcessor;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.service.MonitoringStatus;
import org.altbeacon.beacon.service.ScanJob;
import org.altbeacon.beacon.service.ScanJobScheduler;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.lang.reflect.Field;
import java.time.Duration;

import backend.BackEnd;
import device.SimulatedBeacons;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The phone under the beacon tests and the system's part: Bluetooth LE (or none), the beacons it hears (the
 * stand-in SimulatedBeacons, given to AltBeacon's simulator hook), the location permission dialog, and the job
 * scheduler that runs the scan job the library schedules.
 */
public class BeaconDevice {

	public static final String HALL = "2F234454-CF6D-4A0F-ADF2-F4911BA9FFA6";
	/** Signal strengths from a beacon calibrated at -59 dBm: about 0.2 m, 2 m and 23 m. */
	public static final int IMMEDIATE = -50, NEAR = -65, FAR = -90;

	/**
	 * The extras of the system's permission request: the names that were asked for, and the
	 * answers sent back.
	 */
	private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
	private static final String RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

	public final SimulatedBeacons air = new SimulatedBeacons();
	public AppRun run;

	/** Bluetooth LE switched on or missing; a debuggable build, as AltBeacon takes simulated beacons only there. */
	public BeaconDevice(boolean bluetoothLe) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, bluetoothLe);
		// The adapter's state follows the feature flag, so a phone without Bluetooth LE also has
		// it switched off.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetoothLe);
		// The |= keeps the other flags of the application.
		app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		// Set before launch; tearDown sets it back to null.
		BeaconManager.setBeaconSimulator(air);
	}

	/** Launcher -> the settings with the beacons: the splash. */
	public Activity launch() throws Exception {
		AppRun.backEnd("beacons");
		run = new AppRun();
		return run.launch(1500);
	}

	/** Launcher -> the settings with the beacons -> the user allows the location -> the dashboard. */
	public Activity start() throws Exception {
		return allowLocation(launch());
	}

	/** The splash asks for the location one permission at a time; the user allows both and the app goes on. */
	public Activity allowLocation(Activity splash) {
		allow(splash, Manifest.permission.ACCESS_FINE_LOCATION);
		// The second request is only started once the first answer has been handled.
		run.settle(300);
		allow(splash, Manifest.permission.ACCESS_COARSE_LOCATION);
		return run.settle(1500);
	}

	/**
	 * The system runs AltBeacon's scheduled scan job for the given number of scan cycles, one job each (a job the
	 * library reschedules is run anew), and the app handles what each cycle reported.
	 */
	public void scan(int cycles) {
		Application app = RuntimeEnvironment.getApplication();
		// The job id AltBeacon uses for immediate scans; each cycle asserts that a job with it is
		// pending.
		int jobId = ScanJob.getImmediateScanJobId(app);
		for (int i = 0; i < cycles; i++) {
			assertNotNull("a scan job is scheduled", app.getSystemService(JobScheduler.class).getPendingJob(jobId));
			// A new ScanJob service each cycle, as the system creates one per run.
			ScanJob job = Robolectric.buildService(ScanJob.class).create().get();
			// Built with the job id and an empty extras bundle; every other argument is null, zero
			// or false.
			JobParameters parameters = new JobParameters(null, null, jobId, new PersistableBundle(), null, null, 0,
					false, false, false, null, null, null);
			// A cycle has ended once the simulated beacons have been read again.
			int reads = air.reads();
			job.onStartJob(parameters);
			// Up to 10 s per cycle; looper time is moved on 100 ms a turn so delayed scan timers
			// fire as well.
			long deadline = System.currentTimeMillis() + 10000;
			while (air.reads() == reads && System.currentTimeMillis() < deadline) {
				AppRun.idle(20);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			}
			assertTrue("the scan cycle ended", air.reads() > reads);
			// The job is stopped before the next cycle, and the app is given 500 ms to handle what
			// was reported.
			job.onStopJob(parameters);
			run.settle(500);
		}
	}

	/** The system's permission dialog: the user allows the permission and the answer goes back to the activity. */
	private static void allow(Activity activity, String permission) {
		IntentForResult dialog = shadowOf(activity).getNextStartedActivityForResult();
		assertNotNull("the location is asked for", dialog);
		// Fails if the splash asks for both permissions in one dialog.
		assertArrayEquals(new String[] { permission }, dialog.intent.getStringArrayExtra(NAMES));
		// Granted before the answer arrives, so a permission check in the result handler agrees
		// with it.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
		shadowOf(activity).receiveResult(dialog.intent, Activity.RESULT_OK, new Intent()
				.putExtra(NAMES, new String[] { permission })
				.putExtra(RESULTS, new int[] { PackageManager.PERMISSION_GRANTED }));
	}

	/** After each test: the back end stops; the library's and Glide's singletons let go of this test's application. */
	public static void tearDown() throws Exception {
		BackEnd.stop();
		// Each singleton is cleared so the next test builds it again with its own application.
		reset(ViewTarget.class, "tagId", null);
		reset(ViewTarget.class, "isTagUsedAtLeastOnce", false);
		reset(BeaconManager.class, "sInstance", null);
		reset(BeaconManager.class, "beaconSimulator", null);
		reset(MonitoringStatus.class, "sInstance", null);
		reset(ScanJobScheduler.class, "sInstance", null);
		reset(BeaconLocalBroadcastProcessor.class, "mInstance", null);
	}

	private static void reset(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
