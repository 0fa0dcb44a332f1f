/*
 * Turns accelerometer readings into shake callbacks. The constructor registers with the sensor
 * service at game rate. Each reading that arrives at least 70 ms after the last accepted one is
 * compared with that reading, and if the change is fast enough the registered OnShakeListener
 * fires. Callers must call unregisterSensors to stop delivery and can call registerSensors to
 * start it again.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.listener;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 监听摇动
 */
public class ShakeListener implements SensorEventListener {
    private SensorManager sensorManager;
    private Sensor sensor;
    /**
     * These start at zero, so the first accepted reading is measured against the origin;
     * lastUpdateTime also starts at zero, so that first interval is huge and the computed speed
     * tiny.
     */
    private float lastX;
    private float lastY;
    private float lastZ;
    private long lastUpdateTime;
    private Context context;
    private static final int FORCE_THRESHOLD = 3000;
    private static final int TIME_THRESHOLD = 70;
    private static final int SENSOR_SHAKE = 10000;

    /**
     * 摇动监听
     */
    public interface OnShakeListener {
        public void onShake();
    }

    /**
     * Null until set; readings are still tracked in that case, but no callback fires.
     */
    private OnShakeListener listener;

    public void setOnShakeListener(OnShakeListener listener) {
        this.listener = listener;
    }

    public ShakeListener(Context context) {
        this.context = context;
        registerSensors();
    }

    /**
     * If the sensor service or the accelerometer is absent, nothing is registered and no shake is
     * ever reported.
     */
    public void registerSensors() {
        sensorManager = (SensorManager) context
                .getSystemService(Context.SENSOR_SERVICE);

        if (sensorManager != null) {
            sensor = sensorManager
                    .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }

        if (sensor != null) {
            sensorManager.registerListener(this, sensor,
                    SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void unregisterSensors() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long currentUpdateTime = System.currentTimeMillis();
        long timeInterval = currentUpdateTime - lastUpdateTime;
        // Readings closer together than 70 ms are dropped without touching the stored values, so
        // each delta spans at least that gap.
        if (timeInterval < TIME_THRESHOLD)
            return;
        lastUpdateTime = currentUpdateTime;

        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        float deltaX = x - lastX;
        float deltaY = y - lastY;
        float deltaZ = z - lastZ;

        lastX = x;
        lastY = y;
        lastZ = z;

        // 开方
        double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ
                * deltaZ)
                / timeInterval * SENSOR_SHAKE;

        // Example: a combined change of 40 across the three axes over 100 ms gives 40 / 100 *
        // 10000 = 4000, which is at or above 3000, so onShake fires; the same change over 200 ms
        // gives 2000 and does not.
        if (speed >= FORCE_THRESHOLD && listener != null) {

            listener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
