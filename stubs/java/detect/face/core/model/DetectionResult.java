/*
 * Stand-in for the native face detector's result (not served here), read by FaceMask.
 */
package detect.face.core.model;

import detect.face.core.model.info.FaceInfo;

public class DetectionResult {
    public FaceInfo face;
}
