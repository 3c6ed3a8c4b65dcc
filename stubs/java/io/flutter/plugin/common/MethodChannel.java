/*
 * Stand-in for the Flutter embedding's MethodChannel (the host program that loads this plug-in):
 * sets a handler for one channel name on the messenger.
 */
package io.flutter.plugin.common;

public class MethodChannel {
    public final BinaryMessenger messenger;
    public final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.handlers.put(name, handler);
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    /** The reply to one Dart call. */
    public interface Result {
        void success(Object result);

        void notImplemented();
    }
}
