package app.liveness.ui;

import cc.pk.edas.tmcv.android.activity.LivenessActivity;

/**
 * Runnable wrapper so stepViewHelper.loadHintDrawables() can run on its own thread.
 */
public class LivenessStartTask implements Runnable {
    public final LivenessActivity activity;

    public LivenessStartTask(LivenessActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.stepViewHelper.loadHintDrawables();
    }
}
