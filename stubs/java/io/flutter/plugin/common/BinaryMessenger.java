/*
 * Stand-in for the Flutter embedding's BinaryMessenger (the host program that loads this plug-in).
 * Keeps the handler set on each channel name and lets the host deliver a Dart call to it.
 */
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
    public final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    /** Host side: delivers a Dart call on the channel; a channel with no handler is not implemented. */
    public void send(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(call, result);
        }
    }
}
