/*
 * Stand-in for the native liveness detector's face-quality checker (not served here): a frame
 * without a face gets FACE_NOT_FOUND, any other frame no tips.
 */
package b.b.a.a;

import java.util.ArrayList;
import java.util.List;

public class c {
    public enum a_2 {
        FACE_NOT_FOUND, FACE_POS_DEVIATED, FACE_NONINTEGRITY, FACE_TOO_DARK, FACE_TOO_BRIGHT,
        FACE_TOO_SMALL, FACE_TOO_LARGE, FACE_TOO_BLURRY, FACE_OUT_OF_RECT
    }

    public c(float pivotX, float pivotY) {
    }

    public List<a_2> a(b_2 frame) {
        List<a_2> tips = new ArrayList<>();
        if (frame == null || frame.a == null) {
            tips.add(a_2.FACE_NOT_FOUND);
        }
        return tips;
    }
}
