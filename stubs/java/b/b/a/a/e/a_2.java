/*
 * Stand-in for the native liveness detector's queued camera frame (not served here).
 */
package b.b.a.a.e;

import com.megvii.kas.livenessdetection.Detector;

public class a_2 {
    public final byte[] data;

    public a_2(byte[] data, int width, int height, int rotation, Detector.c type) {
        this.data = data;
    }
}
