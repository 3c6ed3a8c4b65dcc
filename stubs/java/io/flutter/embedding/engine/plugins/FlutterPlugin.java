/*
 * Stand-in for the Flutter embedding's FlutterPlugin (the host program that loads this plug-in):
 * the engine hands a plug-in its binding, which gives the binary messenger.
 */
package io.flutter.embedding.engine.plugins;

import io.flutter.plugin.common.BinaryMessenger;

public interface FlutterPlugin {
    void onAttachedToEngine(FlutterPluginBinding binding);

    void onDetachedFromEngine(FlutterPluginBinding binding);

    class FlutterPluginBinding {
        public final BinaryMessenger binaryMessenger;

        /**
         * Holds only the messenger, whereas Flutter's binding also gives the application context.
         */
        public FlutterPluginBinding(BinaryMessenger binaryMessenger) {
            this.binaryMessenger = binaryMessenger;
        }

        public BinaryMessenger getBinaryMessenger() {
            return binaryMessenger;
        }
    }
}
