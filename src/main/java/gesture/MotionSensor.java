/*
 * Listens to the accelerometer only between resume() and pause(), keeps the previous reading, and
 * stores in delta the sum of the absolute changes on x, y and z. delta is volatile so that other
 * threads read the latest value.
 */
package gesture;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Follows the accelerometer while resumed; delta is how much the acceleration changed between
 * the last two readings (sum over the axes, m/s^2), 0 while paused or still.
 */
public class MotionSensor implements SensorEventListener {

    public volatile double delta;
    private final SensorManager sensorManager;
    private final Sensor sensor;
    private float[] last;
    private boolean listening;

    public MotionSensor(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Null when there is no sensor service or no accelerometer; resume() then does nothing.
        sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    public void resume() {
        if (!listening && sensor != null) {
            // Holds registerListener's result, so a failed registration lets a later resume() try
            // again.
            listening = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void pause() {
        if (listening) {
            sensorManager.unregisterListener(this);
            listening = false;
        }
        // Clearing the last reading makes the first event after resume only set a new baseline.
        last = null;
        delta = 0;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] values = event.values;
        if (last != null) {
            // Example: last (0, 9.8, 0) and now (1, 9.3, 0) gives 1 + 0.5 + 0 = 1.5.
            delta = Math.abs(values[0] - last[0]) + Math.abs(values[1] - last[1]) + Math.abs(values[2] - last[2]);
        }
        // The values are copied because the framework may reuse the event's array.
        last = new float[]{values[0], values[1], values[2]};
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
