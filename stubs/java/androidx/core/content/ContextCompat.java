/*
 * Stand-in for androidx.core's ContextCompat (not served here): the one call SDKAPI makes, handed
 * on to the platform.
 */
package androidx.core.content;

import android.content.Context;

public class ContextCompat {
    public static int checkSelfPermission(Context context, String permission) {
        // Needs API 23, whereas androidx's ContextCompat also serves older versions.
        return context.checkSelfPermission(permission);
    }
}
