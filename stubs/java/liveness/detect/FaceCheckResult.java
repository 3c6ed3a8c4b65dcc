/*
 * Stand-in for the native liveness detector's result (not served here): bestCompareParam holds the
 * image bytes under "image_env".
 */
package liveness.detect;

import java.util.Map;

public class FaceCheckResult {
    public Map<String, Object> bestCompareParam;
}
