/*
 * Runnable posted by AccelerometerMonitor that marks the monitor's sensor as ready when the
 * Handler runs it.
 */
package app.support;

public class EnableSensorTask implements Runnable {
	public final AccelerometerMonitor owner;

	public EnableSensorTask(
			AccelerometerMonitor owner) {
		this.owner = owner;
	}

	// 延迟结束后标记传感器已就绪
	@Override
	public void run() {
		owner.sensorReady = true;
	}
}
