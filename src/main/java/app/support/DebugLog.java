/*
 * Logs a message at error level, tagged with the caller's simple class name, method and line, but
 * only while the static debugEnabled flag is set.
 */
package app.support;

import android.text.TextUtils;
import android.util.Log;

public class DebugLog {
	public static boolean debugEnabled = false;
	private static final String TAG = "SDKAPI";

	public static void logDebug(String info) {
		if (!debugEnabled) {
			return;
		}

		// Picks a fixed depth in the current stack, so wrapping the call in another method changes
		// which frame is reported.
		StackTraceElement traceElement = Thread.currentThread().getStackTrace()[4];
		String clsName = traceElement.getClassName();
		clsName = clsName.substring(clsName.lastIndexOf(".") + 1);
		String className = String.format("%s.%s(Line:%d)", clsName,
				traceElement.getMethodName(), traceElement.getLineNumber());
		if (!TextUtils.isEmpty(TAG)) {
			className = TAG + ":" + className;
		}
		Log.e(className, info);
	}
}
