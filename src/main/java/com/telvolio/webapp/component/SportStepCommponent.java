/*
 * Counts the steps taken since openStep, using the device's cumulative step counter sensor. One
 * shared instance registers itself as the sensor listener. The first reading after opening becomes
 * the baseline and later readings update the current total, so getCurrentTimeSportStep returns
 * their difference. stopStep unregisters and clears the open flag but keeps the last counts.
 */
package com.telvolio.webapp.component;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.telvolio.webapp.utils.AppUtils;

/**
 * 计步: 系统计步传感器 (TYPE_STEP_COUNTER), 记录打开计步以来的步数
 */
public class SportStepCommponent implements SensorEventListener {

    private static SportStepCommponent stepInstance;

    private SensorManager sensorManager;
    private boolean isOpen;
    /**
     * 打开后第一次读数 (开机以来的总步数), -1 表示还没有读数
     */
    private float startCount = -1;
    /**
     * Latest cumulative reading; it has meaning only once startCount has been set.
     */
    private float currentCount = -1;

    public static synchronized SportStepCommponent getStepInstance() {
        if (stepInstance == null) {
            stepInstance = new SportStepCommponent();
        }
        return stepInstance;
    }

    public boolean isOpenStport() {
        return isOpen;
    }

    /**
     * @return 打开计步以来的步数, 还没有读数时为 -1
     */
    public int getCurrentTimeSportStep() {
        if (startCount < 0) {
            return -1;
        }
        // Example: a baseline of 5230 and a current reading of 5318 give 88 steps.
        return (int) (currentCount - startCount);
    }

    public void openStep(Context context) {
        sensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        if (sensor == null) {
            AppUtils.showToast(context, "您的设备不支持计步");
            return;
        }
        // Reset so a reopened counter takes a fresh baseline instead of reusing the last
        // session's.
        startCount = -1;
        currentCount = -1;
        // isOpen records whether registration succeeded.
        isOpen = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void stopStep(Context context) {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        isOpen = false;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // values[0] is the cumulative count. The first event after opening sets the baseline, so
        // the result starts at 0.
        currentCount = event.values[0];
        if (startCount < 0) {
            startCount = currentCount;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
