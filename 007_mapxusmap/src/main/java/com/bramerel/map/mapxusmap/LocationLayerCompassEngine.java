/*
 * Works out a compass heading in degrees from device sensors and pushes it to registered
 * CompassListeners. The constructor picks a source: the rotation vector sensor, or else the
 * orientation sensor when a gyroscope exists, or else the accelerometer plus the magnetometer.
 * Sensors are registered when the first listener is added and unregistered when the last is
 * removed. Each accepted event becomes an azimuth, taken from a rotation matrix remapped for the
 * display rotation or read directly from the orientation sensor. Events are dropped while the
 * accuracy stays 0, its starting value, which only onAccuracyChanged can change.
 */
package com.bramerel.map.mapxusmap;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class LocationLayerCompassEngine implements CompassEngine, SensorEventListener {
    private static final String TAG = "LocationLayerCompassEngine";
    /**
     * Sampling period of 100000 µs (100 ms), passed to registerListener.
     */
    private static final int SENSOR_DELAY_US = 100000;
    /**
     * Weight given to each new sample in the low-pass filter; smoothValues uses the literal 0.45F
     * rather than this constant.
     */
    private static final float SMOOTHING_FACTOR = 0.45F;
    private final WindowManager windowManager;
    private final SensorManager sensorManager;
    private final List<CompassListener> compassListeners = new ArrayList<>();
    @Nullable
    private Sensor rotationVectorSensor;
    @Nullable
    private Sensor accelerometerSensor;
    @Nullable
    private Sensor magnetometerSensor;
    /**
     * Reused buffer for rotation vector events that carry more than four values.
     */
    private float[] rotationVectorValues = new float[4];
    private float[] rotationMatrix = new float[9];
    /**
     * Null until the first rotation vector event arrives; calculateHeading uses it when set and
     * otherwise uses the accelerometer and magnetic arrays.
     */
    private float[] rotationVector;
    private float[] accelerometerValues = new float[3];
    private float[] magneticValues = new float[3];
    private float heading;
    /**
     * Starts at 0, which equals SensorManager.SENSOR_STATUS_UNRELIABLE. No heading is produced
     * until onAccuracyChanged reports another value.
     */
    private int accuracy;
    /**
     * Earliest elapsedRealtime, in ms, at which the next event is processed; only the rotation
     * vector branch moves it forward.
     */
    private long nextUpdateTime;

    public LocationLayerCompassEngine(WindowManager windowManager, SensorManager sensorManager) {
        this.windowManager = windowManager;
        this.sensorManager = sensorManager;
        this.rotationVectorSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (this.rotationVectorSensor == null) {
            if (this.hasGyroscope()) {
                // The fallback is stored in rotationVectorSensor, so hasRotationVectorSensor is
                // true and registration uses it; its events are handled by the TYPE_ORIENTATION
                // branch.
                this.rotationVectorSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
            } else {
                this.accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                this.magnetometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            }
        }

    }

    private boolean hasGyroscope() {
        return this.sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null;
    }

    private void calculateHeading() {
        if (this.rotationVector != null) {
            SensorManager.getRotationMatrixFromVector(this.rotationMatrix, this.rotationVector);
        } else {
            SensorManager.getRotationMatrix(this.rotationMatrix, null, this.accelerometerValues, this.magneticValues);
        }

        int xAxis;
        int yAxis;
        // Display rotation values 0 to 3 match Surface.ROTATION_0 to ROTATION_270, and each picks
        // its own axis remap; any other value falls back to the rotation-0 mapping.
        switch(this.windowManager.getDefaultDisplay().getRotation()) {
            case 0:
            default:
                xAxis = SensorManager.AXIS_X;
                yAxis = SensorManager.AXIS_Z;
                break;
            case 1:
                xAxis = SensorManager.AXIS_Z;
                yAxis = SensorManager.AXIS_MINUS_X;
                break;
            case 2:
                xAxis = SensorManager.AXIS_MINUS_X;
                yAxis = SensorManager.AXIS_MINUS_Z;
                break;
            case 3:
                xAxis = SensorManager.AXIS_MINUS_Z;
                yAxis = SensorManager.AXIS_X;
        }

        float[] remappedR = new float[9];
        SensorManager.remapCoordinateSystem(this.rotationMatrix, xAxis, yAxis, remappedR);
        float[] orientation = new float[3];
        SensorManager.getOrientation(remappedR, orientation);
        // The azimuth is in −180 to 180 degrees and is not normalized, unlike the orientation
        // branch; for example, −π/2 rad gives −90.
        float azimuth = (float)Math.toDegrees(orientation[0]);
        this.dispatchHeading(azimuth);
    }

    private void dispatchHeading(float heading) {
        for (CompassListener compassListener : this.compassListeners) {
            compassListener.onHeadingChanged(heading);
        }

        // Listeners are called before the field is updated, so calling getHeading inside a
        // callback returns the previous heading.
        this.heading = heading;
    }

    private void registerSensors() {
        if (this.hasRotationVectorSensor()) {
            this.sensorManager.registerListener(this, this.rotationVectorSensor, SENSOR_DELAY_US);
        } else {
            this.sensorManager.registerListener(this, this.accelerometerSensor, SENSOR_DELAY_US);
            this.sensorManager.registerListener(this, this.magnetometerSensor, SENSOR_DELAY_US);
        }

    }

    private void unregisterSensors() {
        if (this.hasRotationVectorSensor()) {
            this.sensorManager.unregisterListener(this, this.rotationVectorSensor);
        } else {
            this.sensorManager.unregisterListener(this, this.accelerometerSensor);
            this.sensorManager.unregisterListener(this, this.magnetometerSensor);
        }

    }

    private boolean hasRotationVectorSensor() {
        return this.rotationVectorSensor != null;
    }

    private float[] smoothValues(float[] newValues, float[] oldValues) {
        // Example: old 10, new 20 gives 10 + (20 − 10) × 0.45 = 14.5. The old array is updated in
        // place and returned.
        if (oldValues == null) {
            return newValues;
        } else {
            for(int i = 0; i < newValues.length; ++i) {
                oldValues[i] += (newValues[i] - oldValues[i]) * 0.45F;
            }

            return oldValues;
        }
    }

    @NonNull
    private float[] copyEventValues(@NonNull SensorEvent event) {
        // Only the first four values of a longer rotation vector event are copied; shorter arrays
        // are returned as they are, without copying.
        if (event.values.length > 4) {
            System.arraycopy(event.values, 0, this.rotationVectorValues, 0, 4);
            return this.rotationVectorValues;
        } else {
            return event.values;
        }
    }

    @Override
    public void addCompassListener(@NonNull CompassListener compassListener) {
        // Only the first listener starts the sensors; later additions do not register them again.
        if (this.compassListeners.isEmpty()) {
            this.start();
        }

        this.compassListeners.add(compassListener);
    }

    @Override
    public void removeCompassListener(@NonNull CompassListener compassListener) {
        this.compassListeners.remove(compassListener);
        // Also calls stop when the list was already empty and the listener was not in it.
        if (this.compassListeners.isEmpty()) {
            this.stop();
        }

    }

    @Override
    public int getAccuracy() {
        return this.accuracy;
    }

    @Override
    public float getHeading() {
        return this.heading;
    }

    @Override
    public void start() {
        this.registerSensors();
    }

    @Override
    public void stop() {
        this.unregisterSensors();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long currentTime = SystemClock.elapsedRealtime();
        // Example: after an event is processed at 5000 ms, the next is accepted at 5100 ms or
        // later. Only the rotation vector branch sets this limit, so the other sources are not
        // throttled here.
        if (currentTime >= this.nextUpdateTime) {
            if (this.accuracy != 0) {
                if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
                    this.rotationVector = this.copyEventValues(event);
                    this.calculateHeading();
                    this.nextUpdateTime = currentTime + 100L;
                } else if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
                    // Adding 360 and then taking the remainder maps the value into 0 to 360; 350
                    // gives 710 % 360 = 350.
                    float heading = (event.values[0] + 360.0F) % 360.0F;
                    this.dispatchHeading(heading);
                } else if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                    this.accelerometerValues = this.smoothValues(this.copyEventValues(event), this.accelerometerValues);
                    // Each accelerometer or magnetometer event recomputes the heading using the
                    // latest smoothed reading of the other sensor.
                    this.calculateHeading();
                } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                    this.magneticValues = this.smoothValues(this.copyEventValues(event), this.magneticValues);
                    this.calculateHeading();
                }

            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // One field holds the accuracy for all registered sensors; listeners are told only when it
        // changes, and the field is updated after they are told.
        if (this.accuracy != accuracy) {
            for (CompassListener compassListener : this.compassListeners) {
                compassListener.onCompassAccuracyChanged(accuracy);
            }

            this.accuracy = accuracy;
        }
    }
}
