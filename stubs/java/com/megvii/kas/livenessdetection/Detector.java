/*
 * Stand-in for the native face-liveness detector (not served here; no served package does its
 * work). It computes its answers from the camera frames it is given: a frame has a face unless all
 * its bytes are the same, and an action is done when a frame differs from the action's first
 * frame. A worker thread takes the offered frames; the listener is called on the main thread.
 */
package com.megvii.kas.livenessdetection;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import liveness.detect.FaceCheckResult;

public class Detector {
    /** The actions, in the order whose ordinals LivenessActivity.showStep reads. */
    public enum c { NONE, BLINK, MOUTH, POS_YAW, POS_PITCH, POS_YAW_LEFT, POS_YAW_RIGHT, DONE }

    /** The failures, in the order whose ordinals LivenessActivity maps to its messages. */
    public enum a_2 { ACTIONBLEND, NOTVIDEO, TIMEOUT }

    public interface b_2 {
        void a(a_2 failure);

        c a(b.b.a.a.b_2 frame);

        void a(long msLeft, b.b.a.a.b_2 frame);
    }

    public final b.b.a.a.a_2 config;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final BlockingQueue<b.b.a.a.e.a_2> f = new LinkedBlockingQueue<>();
    /** Not 0 once the model is loaded. */
    public int b_4;
    public b_2 h;
    /** The action being detected. */
    public volatile c r = c.NONE;
    /** True once released: no more frames are taken. */
    public volatile boolean i;
    public Thread worker;
    public long actionStart;
    public byte[] actionFirstFrame;
    public byte[] lastFrame;

    public Detector(Context context, b.b.a.a.a_2 config) {
        this.config = config;
    }

    /** Loads the model; an empty model fails. */
    public boolean a(Context context, byte[] model, String key) {
        if (model == null || model.length == 0) {
            return false;
        }
        b_4 = 1;
        worker = new Thread(this::takeFrames, "liveness-detector");
        worker.setDaemon(true);
        worker.start();
        return true;
    }

    public void b() {
        i = true;
        b_4 = 0;
        if (worker != null) {
            worker.interrupt();
        }
    }

    public void a(b_2 listener) {
        h = listener;
    }

    public void c() {
        f.clear();
        r = c.NONE;
        actionFirstFrame = null;
    }

    public void a(c type) {
        r = type;
        actionStart = SystemClock.uptimeMillis();
        actionFirstFrame = null;
    }

    public FaceCheckResult getResult() {
        FaceCheckResult result = new FaceCheckResult();
        result.bestCompareParam = new HashMap<>();
        result.bestCompareParam.put("image_env", lastFrame);
        return result;
    }

    public void takeFrames() {
        try {
            while (!i) {
                final byte[] data = f.take().data;
                final b.b.a.a.b_2 frame = new b.b.a.a.b_2(hasFace(data) ? new b.b.a.a.d.b_2() : null);
                mainHandler.post(() -> detect(data, frame));
            }
        } catch (InterruptedException e) {
            // released
        }
    }

    public static boolean hasFace(byte[] data) {
        for (byte value : data) {
            if (value != data[0]) {
                return true;
            }
        }
        return false;
    }

    /** Runs on the main thread for each frame taken. */
    public void detect(byte[] data, b.b.a.a.b_2 frame) {
        if (i || h == null || r == c.DONE) {
            return;
        }
        lastFrame = data;
        if (r == c.NONE) {
            h.a(0, frame);
            return;
        }
        long msLeft = config.timeout - (SystemClock.uptimeMillis() - actionStart);
        if (msLeft <= 0) {
            r = c.DONE;
            h.a(a_2.TIMEOUT);
            return;
        }
        h.a(msLeft, frame);
        if (actionFirstFrame == null) {
            actionFirstFrame = data;
        } else if (frame.a != null && !Arrays.equals(actionFirstFrame, data)) {
            a(h.a(frame));
        }
    }
}
