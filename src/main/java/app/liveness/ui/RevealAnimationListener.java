/*
 * Animation listener that makes the liveness activity's timeout layout visible once the animation
 * ends; start and repeat events do nothing.
 */
package app.liveness.ui;

import android.view.View;
import android.view.animation.Animation;

import cc.pk.edas.tmcv.android.activity.LivenessActivity;

public class RevealAnimationListener implements Animation.AnimationListener {
    public final LivenessActivity activity;

    public RevealAnimationListener(LivenessActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Runs when the animation completes, so the layout stays in its earlier visibility state
        // while the animation plays.
        activity.timeoutLayout.setVisibility(View.VISIBLE);

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
