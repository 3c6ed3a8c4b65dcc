/*
 * Stand-in for the native face detector's face (not served here): rect is in 0..1 of the view.
 */
package detect.face.core.model.info;

import android.graphics.RectF;

public class FaceInfo {
    public RectF rect;
}
