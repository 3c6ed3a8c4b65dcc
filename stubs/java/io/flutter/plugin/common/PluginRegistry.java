/*
 * Stand-in for the Flutter embedding's PluginRegistry (the host program that loads this plug-in):
 * the types the plug-in names.
 */
package io.flutter.plugin.common;

public interface PluginRegistry {
    interface RequestPermissionsResultListener {
        boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    interface Registrar {
    }
}
