/*
 * Turns accelerometer readings into a device rotation angle from 0 to 359 degrees and posts it to
 * the given handler as message 888, with the angle in arg1. Readings taken while the device lies
 * too flat are dropped.
 */
package cn.zenrerio.padbotlib.orientation;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Handler;

/**
 * 重力传感器监听：由加速度计算设备的旋转角度（0~359度），以消息888（arg1为角度）发给处理者
 */
public class OrientationSensorListener implements SensorEventListener {

    private static final int ORIENTATION_UNKNOWN = -1;

    private static final int DATA_X = 0;
    private static final int DATA_Y = 1;
    private static final int DATA_Z = 2;

    private Handler rotateHandler;

    public OrientationSensorListener(Handler handler) {
        this.rotateHandler = handler;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] values = event.values;
        int orientation = ORIENTATION_UNKNOWN;
        float x = -values[DATA_X];
        float y = -values[DATA_Y];
        float z = -values[DATA_Z];
        float magnitude = x * x + y * y;
        // 设备接近水平放置时无法判断方向
        if (magnitude * 4 >= z * z) {
            float oneEightyOverPi = 57.29577957855f;
            float angle = (float) Math.atan2(-y, x) * oneEightyOverPi;
            // Upright portrait, with values[1]=9.8 and values[0]=0: y becomes -9.8, atan2(9.8, 0)
            // is 90 degrees, so orientation is 90-90 = 0.
            orientation = 90 - Math.round(angle);
            while (orientation >= 360) {
                orientation -= 360;
            }
            while (orientation < 0) {
                orientation += 360;
            }
        }
        if (rotateHandler != null && orientation != ORIENTATION_UNKNOWN) {
            rotateHandler.obtainMessage(888, orientation, 0).sendToTarget();
        }
    }
}
