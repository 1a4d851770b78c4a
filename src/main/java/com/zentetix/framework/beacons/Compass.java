/*
 * Compass turns accelerometer and magnetometer readings into a heading, both magnetic and true,
 * kept as strings for callers to poll. start registers for both sensors and stop unregisters. Each
 * sensor event stores the latest reading and fetches GPS coordinates, and once both readings exist
 * it derives the azimuth and corrects it by the local declination.
 */
package com.zentetix.framework.beacons;

import android.content.Context;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.zentetix.framework.utils.LocationUtils;

public class Compass implements SensorEventListener {

    private Context context;

    private SensorManager sensorManager;
    private Sensor accelerometer;
    private Sensor magnetometer;
    /**
     * Latest accelerometer and magnetometer readings; both must be non-null before any heading is
     * computed.
     */
    private float[] gravity;
    private float[] geomagnetic;
    /**
     * Both start as "0" and keep that value until the first valid rotation matrix is computed.
     */
    private String user_heading_magnetic, user_heading_true;
    private GeomagneticField geomagneticField;

    /**
     * Reusable output buffers for the rotation matrix, inclination matrix and orientation angles,
     * filled again on each event.
     */
    private float R[] = new float[9];
    private float I[] = new float[9];
    private float orientation[] = new float[3];
    private double[] choords = new double[2];
    private double radians, declination, magnetic_degrees, geographic_degrees;

    public Compass(Context context) {
        this.context = context;
        user_heading_magnetic = "0";
        user_heading_true = "0";
        sensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor returns null when the device lacks the sensor, and then no heading is
        // ever produced.
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    public void start() {
        // Both sensors report at the UI rate, and each of their events triggers a recompute.
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_UI);
    }

    public void stop() {
        // Removes this listener from every sensor it was registered for.
        sensorManager.unregisterListener(this);
    }

    @Override public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            gravity = event.values;
        }
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            geomagnetic = event.values;
        }

        // GPS Choords
        choords = LocationUtils.getGPS(context);

        if (gravity != null && geomagnetic != null) {
            // getRotationMatrix returns false when the readings cannot give an orientation, and
            // the old headings are then kept.
            boolean right = SensorManager.getRotationMatrix(R, I, gravity, geomagnetic);
            if (right) {
                SensorManager.getOrientation(R, orientation);

                // Latitude comes from choords[0] and longitude from choords[1]; altitude is taken
                // as 0 and the current time is used for the field model.
                geomagneticField = new GeomagneticField((float) choords[0], (float) choords[1], 0, System.currentTimeMillis());
                declination = geomagneticField.getDeclination();

                // orientation[0] is the azimuth in radians, from -π to π.
                radians = orientation[0];
                magnetic_degrees = Math.toDegrees(radians);
                // Maps the range to 0 to 360: -90 becomes 270, and 45 stays 45.
                magnetic_degrees = (magnetic_degrees < 0) ? magnetic_degrees + 360 : magnetic_degrees;

                // Adding the declination here, then wrapping again: with a magnetic heading
                // of 10 and a declination of -15, the result is -5, which becomes 355.
                geographic_degrees = magnetic_degrees + declination;
                geographic_degrees = (geographic_degrees + 360) % 360;

                user_heading_magnetic = Double.toString(magnetic_degrees);
                user_heading_true = Double.toString(geographic_degrees);
            }
        }

    }

    public String getUserHeadingMagnetic() {
        return user_heading_magnetic;
    }

    public String getUserHeadingTrue() {
        return user_heading_true;
    }

}
