package com.zentetix.framework.beacons;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;

import com.zentetix.framework.AppRun;
import com.zentetix.framework.MIABundle;
import com.zentetix.framework.R;
import com.zentetix.framework.core.AppPreference;
import com.zentetix.framework.core.DashBoardActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the beacons of the example variant "beacons" ask of the phone: Bluetooth LE (the splash warns once when it
 * is missing) and the location (asked for before the navigation), and the compass heading that the beacon events
 * carry, from the phone's sensors and its last known position.
 */
@RunWith(RobolectricTestRunner.class)
public class BeaconDeviceTest {

	@After
	public void tearDown() throws Exception {
		BeaconDevice.tearDown();
	}

	@Test
	public void withoutBluetoothLeTheSplashWarnsOnceThenAsksForTheLocation() throws Exception {
		BeaconDevice device = new BeaconDevice(false);
		Activity splash = device.launch();

		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(warning != null && warning.isShowing());
		Application app = RuntimeEnvironment.getApplication();
		assertEquals(app.getString(R.string.no_ble_title), shadowOf(warning).getTitle().toString());
		warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		device.run.settle(300);
		// the splash waits for the answer to the location request
		assertFalse(splash.isFinishing());

		Activity dashboard = device.allowLocation(splash);
		assertSame(AppRun.describe(dashboard), DashBoardActivity.class, dashboard.getClass());
		assertTrue(AppPreference.getInstance(app).getBoolean("ble_adv_ok"));
	}

	@Test
	public void theCompassGivesTheHeadingFromTheSensorsAndTheLastKnownPosition() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SensorManager sensors = app.getSystemService(SensorManager.class);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		shadowOf(sensors).addSensor(accelerometer);
		shadowOf(sensors).addSensor(magnetometer);
		new BeaconDevice(true).start();

		// Reykjavik, where magnetic north lies well west of true north
		LocationManager locations = app.getSystemService(LocationManager.class);
		Location reykjavik = new Location(LocationManager.GPS_PROVIDER);
		reykjavik.setLatitude(64.1466);
		reykjavik.setLongitude(-21.9426);
		reykjavik.setTime(System.currentTimeMillis());
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locations).simulateLocation(reykjavik);
		// The phone lies flat with its top pointing to magnetic east: the field's horizontal part runs along -x
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer,
				new float[] { 0f, 0f, 9.81f }).build(), accelerometer);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer,
				new float[] { -15f, 0f, -50f }).build(), magnetometer);

		Compass compass = MIABundle.getSpace().getCompass();
		assertEquals(90.0, Double.parseDouble(compass.getUserHeadingMagnetic()), 0.01);
		// The true heading is the magnetic heading plus the declination at the position
		float declination = new GeomagneticField(64.1466f, -21.9426f, 0, System.currentTimeMillis()).getDeclination();
		assertTrue(declination < -5);
		assertEquals(90.0 + declination, Double.parseDouble(compass.getUserHeadingTrue()), 0.05);
	}
}
