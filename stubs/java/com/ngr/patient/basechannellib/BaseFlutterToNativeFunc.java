/*
 * Stand-in for the channel library com.ngr.patient.basechannellib (not served here): a function
 * that answers one Dart method on the plug-in's channel.
 */
package com.ngr.patient.basechannellib;

import io.flutter.plugin.common.MethodChannel;

public interface BaseFlutterToNativeFunc {
    void onMethodCall(Object arguments, MethodChannel.Result result);

    String getMethodName();
}
