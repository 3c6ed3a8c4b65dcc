/*
 * Drives LivenessActivity with synthetic camera frames and sensor events to check the action
 * prompts, the timeout and the card-photo query. openScreen adds an accelerometer, opens the
 * screen in NORMAL mode, sends an upright reading of 9.8 on the y axis, and makes the preview
 * surface available before any frame is sent. frame sets byte 1 to mark a face and puts a counter
 * in byte 2 that advances only when changed is true. It then waits until the detector's lastFrame
 * is that very array, which keeps each step in sync with the detector.
 */
package cc.pk.edas.tmcv.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import cc.pk.edas.tmcv.android.activity.CVResultActivity;
import cc.pk.edas.tmcv.android.activity.LivenessActivity;
import cc.pk.edas.tmcv.android.activity.LivenessResultActivity;
import cc.pk.edas.tmcv.android.api.AuthMode;

import com.alibaba.fastjson.JSON;
import com.megvii.kas.livenessdetection.Detector;
import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

public class LivenessFlowTest extends ServerTestBase {
    public LivenessActivity activity;
    public int frameNo;

    @Before
    public void openScreen() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        activity = openLiveness(AuthMode.NORMAL, "demo-app-01", "token-01", CARD, NAME);
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 9.8f, 0}).build());
        activity.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 480, 640);
    }

    /** Hands one camera frame to the screen and waits until the detector has answered it. */
    public void frame(boolean face, boolean changed) {
        byte[] data = new byte[64];
        if (face) {
            data[1] = 1;
            // For example, the first changed frame writes 1 and an unchanged frame after it writes
            // 1 again, so the two arrays have equal content.
            data[2] = (byte) (changed ? ++frameNo : frameNo);
        }
        shadowOf(activity.cameraHelper.camera).invokePreviewCallback(data);
        waitFor(() -> activity.detector.lastFrame == data);
    }

    @Test
    public void changingFramesGoThroughEveryActionThenQueryTheCardPhoto() {
        // Eleven faceless frames in a row are enough to bring up the face-not-found prompt.
        for (int i = 0; i < 11; i++) {
            frame(false, false);
        }
        assertEquals(app.getString(R.string.face_not_found), activity.promptText.getText().toString());
        frame(true, false);
        waitFor(() -> activity.stepIndex == 0 && activity.detector.r != Detector.c.NONE);
        Set<String> hints = new HashSet<>();
        assertEquals(3, activity.stepViewHelper.currentActions.size());
        // For each of the three actions, a repeated frame leaves the countdown at 9 or more, then
        // a changed frame follows to finish the step.
        for (Detector.c action : activity.stepViewHelper.currentActions) {
            assertEquals(action, activity.detector.r);
            hints.add(activity.stepViewHelper.tipView.getText().toString());
            frame(true, false);
            assertTrue(Integer.parseInt(activity.timeoutText.getText().toString()) >= 9);
            frame(true, true);
        }
        // Three distinct tip texts show that each action had its own prompt.
        assertEquals(3, hints.size());
        Intent result = nextStarted();
        assertEquals(CVResultActivity.class.getName(), result.getComponent().getClassName());
        // Completing every action logs authResult "03" and leads to the card-photo query and the
        // comparison result screen.
        assertEquals("03", server.authLogs.get(0).getString("authResult"));
        assertTrue(server.requests.stream().anyMatch(r -> r.get("method").equals("tmcv.cert.cardphoto.query")));
    }

    @Test
    public void cardPhotoReplyWithoutApiResultEndsTheLoading() throws Exception {
        HttpServer bare = pointAtBareServer(exchange -> {
            // The declared length of 2 matches the "{}" body exactly, so the reply is complete but
            // lacks apiResult.
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        try {
            activity.loadingDialog.show();
            activity.queryCardPhoto();
            waitFor(() -> !activity.loadingDialog.isShowing());
            // A reply without apiResult still closes the loading dialog and brings up an alert
            // instead.
            assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        } finally {
            bare.stop(0);
            // The real server's address is restored so later tests reach it again.
            System.setProperty("tmcv.server", server.url());
        }
    }

    @Test
    public void identicalFramesTimeOut() {
        frame(true, false);
        waitFor(() -> activity.detector.r != Detector.c.NONE);
        frame(true, false);
        // Advancing the main looper's clock by 11 seconds runs past the countdown, so the next
        // frame ends the check with the timeout reason.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        frame(true, false);
        Intent failed = nextStarted();
        assertEquals(LivenessResultActivity.class.getName(), failed.getComponent().getClassName());
        assertEquals(app.getString(R.string.liveness_detection_failed_timeout),
                JSON.parseObject(failed.getStringExtra("result")).getString("result"));
    }
}
