/*
 * Tracks the Y component of the device's accelerometer and raises a ready flag three seconds after
 * construction. The constructor registers this object as the listener only when a default
 * accelerometer exists, then posts an EnableSensorTask that sets sensorReady.
 */
package app.support;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

public class AccelerometerMonitor implements SensorEventListener {
	public float accelerationY;
	public SensorManager sensorManager;
	public Sensor accelerometer;
	public Handler handler;
	public boolean sensorReady;

	public AccelerometerMonitor(Context context) {
		sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		accelerometer = sensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (accelerometer != null) {
			sensorManager.registerListener(this, accelerometer,
					SensorManager.SENSOR_DELAY_NORMAL);
		}

		// 延迟3秒，传入的Runnable将由Handler所在的线程调用
		this.handler = new Handler();
		// The no-argument Handler binds to the constructing thread's Looper, so construction must
		// happen on a thread that has one. sensorReady turns true after 3000 ms even when no
		// accelerometer was registered.
		this.handler.postDelayed(new EnableSensorTask(this), 3000);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// values[1] is the Y axis; only it is kept, overwritten on every event.
		accelerationY = event.values[1];
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}
}
