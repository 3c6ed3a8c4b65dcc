/*
 * Stand-in for the Flutter embedding's io.flutter.Log (the host program that loads this plug-in):
 * only the call the plug-in makes, handed on to android.util.Log.
 */
package io.flutter;

public final class Log {
    public static void e(String tag, String message) {
        android.util.Log.e(tag, message);
    }
}
