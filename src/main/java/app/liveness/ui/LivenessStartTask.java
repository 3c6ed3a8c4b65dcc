package app.liveness.ui;

import cc.pk.edas.tmcv.android.activity.LivenessActivity;

/**
 * Runnable wrapper so livenessHelper.start() can be posted or scheduled.
 */
public class LivenessStartTask implements Runnable {
    public final LivenessActivity activity;

    public LivenessStartTask(LivenessActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.livenessHelper.start();
    }
}
