/*
 * Turns raw accelerometer events into shake callbacks. A reading counts as strong when any axis
 * magnitude exceeds 16. Each strong reading adds its signed axis values to three running sums and
 * raises a count. If more than 200 ms pass since the last strong reading, count and sums start
 * over. Once the count reaches 6 and this event came under 30 ms after the previous event, the
 * registered listener gets the sum of the axis that dominates the current reading, and the sums
 * are cleared. All state lives in fields updated by onSensorChanged.
 */
package com.jalmezo.multimobile.module.sensor.shake;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.jalmezo.multimobile.logging.Logger;

public class ShakeListener implements SensorEventListener {
    private int shakeCount; // 摇一摇的次数
    private long lastShakeTime; // 上次摇一摇的时间
    /**
     * Time of the previous accelerometer event of any strength, used for the 30 ms gap test; the
     * 200 ms reset uses lastShakeTime instead.
     */
    private long lastTime;

    // 每次摇一摇三个轴向上的速度加速度
    private double sumX;
    private double sumY;
    private double sumZ;
    public static int instanceCount = 0;


    @Override
    public void onAccuracyChanged(Sensor arg0, int arg1) {

    }


    public interface OnShakeListener {
        /**
         * Receives the signed sum of whichever axis dominated the triggering reading, which is not
         * always X.
         */
        void onShake(double sumX);
    }

    private OnShakeListener listener;

    public void setOnShakeListener(OnShakeListener listener) {
        this.listener = listener;
    }


    @Override
    public void onSensorChanged( SensorEvent event) {

        Logger.log("ShakeListener","---onSensorChanged---");

        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            long currTime = System.currentTimeMillis();
            // 如果上次摇一摇与本次摇一摇的时间间隔大于200毫秒，将摇一摇的次数置为0
            if (currTime - lastShakeTime > 200) {
                // The reset runs before the new reading is examined, so a strong reading after a
                // quiet spell begins a fresh count at 1.
                shakeCount = 0;
                sumX = sumY = sumZ = 0;
            }
            // 距上次传感器事件的时间
            long accumulatedTime = currTime - lastTime;

            double x = event.values[0]; // x轴方向的加速度
            double y = event.values[1]; // y轴方向的加速度
            double z = event.values[2]; // z轴方向的加速度

            // 如果三个轴向上的任一加速度大于某值
            if ((Math.abs(x) > 16 || Math.abs(y) > 16 || Math.abs(z) > 16)) {
                sumX = sumX + x;
                sumY = sumY + y;
                sumZ = sumZ + z;
                shakeCount++;

                // 如果累计摇一摇的次数大于等于6次，并且时间间隔小于30毫秒，就认为此次摇一摇有效
                if (shakeCount >= 6 && accumulatedTime < 30) {
                    // Example: six strong readings, each within 200 ms of the one before, fire
                    // here only if the sixth arrives under 30 ms after the previous event.
                    // Otherwise the count goes on to 7 and is tested again on the next strong
                    // reading.
                    shakeCount = 0;
                    if (listener != null) {

                        // If two axes tie for the largest magnitude, no branch matches and nothing
                        // is reported, but the sums are still cleared below.
                        if (Math.abs(x) > Math.abs(y) && Math.abs(x) > Math.abs(z)) {
                            listener.onShake(sumX);
                        } else if (Math.abs(y) > Math.abs(x) && Math.abs(y) > Math.abs(z)) {
                            listener.onShake(sumY);
                        } else if (Math.abs(z) > Math.abs(y) && Math.abs(z) > Math.abs(x)) {
                            listener.onShake(sumZ);
                        }
                    }
                    // Each shake reports its own sums.
                    sumX = sumY = sumZ = 0;
                }
                // 将本次摇一摇时间赋值给上次摇一摇时间
                lastShakeTime = currTime;
            }

            // Updated on every accelerometer event, strong or weak, so the 30 ms test measures the
            // sensor's event spacing.
            lastTime = currTime;

        }

    }
}
