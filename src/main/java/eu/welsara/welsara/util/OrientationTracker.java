package eu.welsara.welsara.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import io.reactivex.subjects.BehaviorSubject;

/**
 * Tracks the device azimuth from the rotation vector sensor, or from the accelerometer and
 * magnetometer where that isn't available.
 */
public class OrientationTracker implements SensorEventListener {
    private SensorManager sensorManager = null;

    public class OrientationReading {
        // Azimuth angle
        public float angle = 0;

        // Accuracy estimate
        public int accuracy = SensorManager.SENSOR_STATUS_ACCURACY_HIGH;
    }

    // For old fallback method of acquisition.
    private SensorEvent lastAccelEvent;
    private SensorEvent lastMagnetEvent;

    /**
     * Multiplier from radians to degrees, about 57.3.
     */
    private final float radToDeg = (float) (180.0f / Math.PI);

    // Every orientation reading.
    public BehaviorSubject<OrientationReading> rawOrientation
            = BehaviorSubject.createDefault(new OrientationReading());

    // Readings that moved at least the compass threshold away from the last published one.
    public BehaviorSubject<OrientationReading> filteredOrientation
            = BehaviorSubject.createDefault(new OrientationReading());

    private void publishOrientation(float[] vector, int accuracy) {
        // getOrientation fills azimuth, pitch and roll in radians; only the azimuth is used.
        float[] azimuth = new float[3];
        SensorManager.getOrientation(vector, azimuth);

        // Convert the azimuth from radians to degrees, negated.
        final OrientationReading reading = new OrientationReading();
        // Azimuth from getOrientation lies in minus pi to pi, so angles here lie in minus 180 to
        // 180 degrees.
        reading.angle = -azimuth[0] * radToDeg;
        reading.accuracy = accuracy;
        rawOrientation.onNext(reading);

        // The last published filtered value always exists because the subject starts with a
        // default reading at angle 0.
        final float delta = Math.abs(reading.angle - filteredOrientation.getValue().angle);

        // Take the shortest route to the target angle.
        final float shortestDelta = (delta > 180) ? 360 - delta : delta;
        if (shortestDelta >= AppPreferences.getCompassThreshold()) {
            filteredOrientation.onNext(reading);
        }
    }

    /**
     * Stop tracking orientation.
     * @return True on success.
     */
    public boolean stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }

        sensorManager = null;

        return true;
    }

    /**
     * Start tracking orientation.
     * @param context Context for accessing the sensor manager.
     * @return True if the sensor is running, otherwise false.
     */
    public boolean start(Context context) {
        // Hook up to the sensor manager. A rotation sensor is preferred; otherwise the
        // accelerometer and magnetometer are used.
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
            if (sensor != null) {
                // Calculate and publish orientation from rotation vector
                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
                return true;
            } else {
                Sensor accelSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                Sensor magnetSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

                // If accelerometer and magnetometer are available, listen to those
                if (accelSensor != null && magnetSensor != null) {
                    sensorManager.registerListener(this, accelSensor, SensorManager.SENSOR_DELAY_UI);
                    sensorManager.registerListener(this, magnetSensor, SensorManager.SENSOR_DELAY_UI);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
            // Nine floats hold the 3 x 3 rotation matrix that getOrientation expects.
            float[] vector = new float[9];
            SensorManager.getRotationMatrixFromVector(vector, event.values);
            publishOrientation(vector, event.accuracy);
        } else {
            // Fallback: remember the latest accelerometer and magnetometer events and publish
            // once both are present.
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                lastAccelEvent = event;
            } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                lastMagnetEvent = event;
            }

            // Only publishes after both sensors have reported at least once; each later event
            // reuses the other sensor's last values.
            if (lastAccelEvent != null && lastMagnetEvent != null) {
                float[] R = new float[9];
                float[] I = new float[9];
                // Free fall or degenerate readings give no matrix, and nothing is published.
                if (!SensorManager.getRotationMatrix(R, I, lastAccelEvent.values, lastMagnetEvent.values)) return;
                // Accuracy is taken from the magnetometer event, as it usually limits compass
                // heading.
                publishOrientation(R, lastMagnetEvent.accuracy);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
