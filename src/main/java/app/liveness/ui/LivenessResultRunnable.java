/*
 * Takes the liveness detector's result and hands it to the UI thread. There the camera is
 * released, the best comparison image is stored in photoLiveness as Base64 text, the loading
 * dialog is shown and queryCardPhoto is called.
 */
package app.liveness.ui;

import android.util.Base64;

import app.support.AuthHelper;
import liveness.detect.FaceCheckResult;
import cc.pk.edas.tmcv.android.activity.LivenessActivity;

import java.util.Map;

public class LivenessResultRunnable implements Runnable {
    public final LivenessActivity activity;

    public LivenessResultRunnable(LivenessActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The result is read on whatever thread runs this task, before the work moves to the UI
        // thread.
        final FaceCheckResult faceCheckResult = activity.detector.getResult();

        final Map<String, Object> bestCompareParam = faceCheckResult.bestCompareParam;


        activity.runOnUiThread(new Runnable() {
            public void run() {
                AuthHelper.uploadAuthLog("03","");
                activity.cameraHelper.releaseCamera();
                // The "image_env" entry must hold a byte array, because the cast fails for any
                // other type.
                final byte[] imgData = (byte[]) (bestCompareParam.get("image_env"));
                // NO_WRAP keeps the Base64 text on one line.
                activity.photoLiveness = Base64.encodeToString(imgData, Base64.NO_WRAP);
                activity.loadingDialog.show();
                activity. queryCardPhoto();
            }
        });
    }
}
