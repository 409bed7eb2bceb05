/*
 * Watches the accelerometer and reports each reading and each strong jolt to one
 * ColorChangeListener. All state is static, so one listener and one callback are shared by the
 * whole process. isAvailable must be called first with a context, because start reads the stored
 * context to reach the sensor service. start registers the listener at game rate and stores the
 * callback, and stop unregisters it.
 */
package com.seltetra.keyboard.language.gujaratikeyboard;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.List;

public class ShakeDetector {
    private static SensorManager sensorManager;
    private static Sensor accelerometer;
    private static boolean listening;
    private static Context context;
    private static ColorChangeListener callback;
    /**
     * A reading counts as a shake when the change in the sum of the three axes since the previous
     * reading exceeds this value.
     */
    static private float shakeThreshold = 15f;
    static private int minShakeInterval = 200;
    /**
     * Null until isAvailable first computes the answer; later calls return the cached result.
     */
    private static Boolean sensorAvailable;

    public ShakeDetector(){
    }

    public static boolean isListening() {
        return listening;
    }

    private static SensorEventListener sensorListener = new SensorEventListener() {
        private long timestamp = 0;
        private long timeSinceLastUpdate = 0;
        private long lastUpdate = 0;
        private long lastShakeTime = 0;

        private float x = 0.0f, y = 0.0f, z = 0.0f,
                last_x = 0.0f, last_y = 0.0f, last_z = 0.0f,
                shakeForce = 0.0f;

        @Override
        public void onSensorChanged(SensorEvent event) {
            timestamp = event.timestamp;

            this.x = event.values[0];
            this.y = event.values[1];
            this.z = event.values[2];

            // The first event only seeds the previous values and times, so it can never report a
            // shake.
            if (lastUpdate == 0) {
                lastUpdate = timestamp;
                lastShakeTime = timestamp;
                last_x = x;
                last_y = y;
                last_z = z;
            } else {
                timeSinceLastUpdate = timestamp - lastUpdate;

                if (timeSinceLastUpdate > 0) {
                    // For example, a reading of (1, 2, 3) followed by (10, 10, 10) gives |30 - 6|
                    // = 24, which passes the threshold of 15.
                    shakeForce = Math.abs(x + y + z - last_x - last_y - last_z);

                    if (Float.compare(shakeForce, ShakeDetector.shakeThreshold) > 0) {
                        long timeSinceLastShake = timestamp - lastShakeTime;
                        // Compared in event timestamp units. lastShakeTime moves on every
                        // over-threshold reading, even a suppressed one, so a run of closely
                        // spaced strong readings reports only its first.
                        if (timeSinceLastShake >= minShakeInterval) {
                            callback.onAlphaChanged(shakeForce);
                        }
                        lastShakeTime = timestamp;
                    }

                    last_x = x;
                    last_y = y;
                    last_z = z;
                    lastUpdate = timestamp;
                }
            }

            // Runs on every event, the first included, so the colour callback sees each raw
            // reading whether or not a shake was found.
            callback.onColorChanged(this.x, this.y, this.z);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {

        }
    };


    public static boolean isAvailable(Context context) {
        ShakeDetector.context = context;
        // A null context caches false, and that answer then holds for later calls that pass a real
        // context.
        if (sensorAvailable == null) {
            if (context != null) {
                sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
                List<Sensor> accelerometers = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);

                sensorAvailable = new Boolean(accelerometers.size() > 0);
            }
            else {
                sensorAvailable = false;
            }
        }
        return sensorAvailable;
    }

    public static void start(ColorChangeListener callback) {

        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);

        if (sensors.size() > 0) {
            accelerometer = sensors.get(0);
            // listening takes the registration result, so it stays false if the manager refuses
            // the listener; with no accelerometer nothing changes and the callback is not stored.
            listening = sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_GAME);
            ShakeDetector.callback = callback;
        }
    }

    public static void stop() {
        // The flag drops before unregistering, and any exception from unregistering is swallowed.
        listening = false;
        try {
            if (sensorManager != null && sensorListener != null) {
                sensorManager.unregisterListener(sensorListener);
            }
        }
        catch (Exception e) {}
    }
}
