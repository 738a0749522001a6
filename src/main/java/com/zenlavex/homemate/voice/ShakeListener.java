/*
 * Registers itself for accelerometer readings as soon as it is built. On each reading it compares
 * the acceleration beyond gravity with a threshold worked out from the sensitivity setting, and
 * calls the OnShakeListener at most once per SHAKE_INTERVAL. stop unregisters and start registers
 * again. The setting is read on every reading, so a change takes effect without restarting.
 */
package com.zenlavex.homemate.voice;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.zenlavex.homemate.prefs.AppFlagPrefs;

/**
 * Detects a shake of the phone from the accelerometer; the threshold follows the shake sensitivity
 * setting (AppFlagPrefs, 0-100, higher = more sensitive).
 */
public class ShakeListener implements SensorEventListener {

    public interface OnShakeListener {
        void onShake();
    }

    /**
     * Shortest time between two reported shakes.
     */
    private static final long SHAKE_INTERVAL = 2000;

    private final Context context;
    private SensorManager sensorManager;
    private OnShakeListener onShakeListener;
    private long lastShakeTime;

    public ShakeListener(Context context) {
        // Keeps the application context rather than the caller's, so the sensor registration holds
        // no Activity.
        this.context = context.getApplicationContext();
        start();
    }

    public void setOnShakeListener(OnShakeListener listener) {
        onShakeListener = listener;
    }

    public void start() {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Without a sensor service or an accelerometer nothing is registered, and shakes are never
        // reported.
        if (sensorManager != null) {
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (sensor != null) {
                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
            }
        }
    }

    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // The magnitude of the reading minus standard gravity is about 0 for a phone at rest. A
        // reading of (0, 0, 25) gives 25 - 9.81 ≈ 15.2, just over the threshold of 15 at
        // sensitivity 50.
        double force = Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH;
        // Sensitivity 50 -> 15 m/s2 above gravity; 100 -> 8; 0 -> 22.
        double threshold = 22 - AppFlagPrefs.getShakeSensitivity(context) * 0.14;
        long now = System.currentTimeMillis();
        // lastShakeTime starts at 0, so the first shake always passes the time test. It is updated
        // even when no listener is set, so such a shake still starts a quiet period of more than
        // 2000 ms.
        if (force > threshold && now - lastShakeTime > SHAKE_INTERVAL) {
            lastShakeTime = now;
            if (onShakeListener != null) {
                onShakeListener.onShake();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
