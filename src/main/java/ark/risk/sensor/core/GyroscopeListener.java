package ark.risk.sensor.core;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.lang.ref.WeakReference;

/**
 * Integrates the gyroscope's angular speed into turned angles since registration and reports to
 * the AngleChangeListener once any axis has turned by at least ANGLE_THRESHOLD degrees. The
 * owner registers it on sensorManager and unregisters it again.
 */
public class GyroscopeListener implements SensorEventListener {

    /**
     * Sensor timestamps are in nanoseconds; this factor turns a difference into seconds.
     */
    private static final float NS2S = 1.0f / 1000000000.0f;
    /**
     * Whole degrees that any one axis must turn before a report.
     */
    private static final int ANGLE_THRESHOLD = 5;

    /**
     * Weak, so a listener left registered does not keep the context from being collected.
     */
    public final WeakReference<Context> contextRef;
    public SensorManager sensorManager;

    private final AngleChangeListener angleChangeListener;
    private long lastTimestamp;
    private final float[] angles = new float[3];

    private GyroscopeListener(Context context, AngleChangeListener angleChangeListener) {
        this.contextRef = new WeakReference<>(context);
        this.angleChangeListener = angleChangeListener;
    }

    public static GyroscopeListener create(Context context, AngleChangeListener angleChangeListener) {
        return new GyroscopeListener(context, angleChangeListener);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Events from other sensors are ignored, so they never enter the sum.
        if (event.sensor == null || event.sensor.getType() != Sensor.TYPE_GYROSCOPE) {
            return;
        }
        // The first event only sets the start time, because there is no interval to integrate yet.
        if (lastTimestamp != 0) {
            // The angle grows by rad/s × s. For example, 0.5 rad/s over 20,000,000 ns (0.02 s)
            // adds 0.01 rad.
            float dT = (event.timestamp - lastTimestamp) * NS2S;
            for (int i = 0; i < 3; i++) {
                angles[i] += event.values[i] * dT;
            }
            // The cast truncates toward zero, so 4.9° counts as 4 and does not reach the
            // threshold.
            int x = (int) Math.toDegrees(angles[0]);
            int y = (int) Math.toDegrees(angles[1]);
            int z = (int) Math.toDegrees(angles[2]);
            if (Math.abs(x) >= ANGLE_THRESHOLD || Math.abs(y) >= ANGLE_THRESHOLD || Math.abs(z) >= ANGLE_THRESHOLD) {
                // Reset before the report, so the next report needs another full 5° turn.
                angles[0] = 0;
                angles[1] = 0;
                angles[2] = 0;
                if (angleChangeListener != null) {
                    angleChangeListener.onAngleXChanged(x, y, z);
                }
            }
        }
        lastTimestamp = event.timestamp;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
