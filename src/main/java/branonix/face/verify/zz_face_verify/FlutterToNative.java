/*
 * Routes each method call arriving on one Flutter channel to a handler chosen by the call's method
 * name, through a process-wide singleton that also holds the current host activity. The dispatcher
 * installed by initChannel reads the functions map only when a call arrives, so initSDK and
 * initChannel may run in either order, as long as initSDK runs before the first call. A method
 * name with no registered function, such as closeFaceSDK, is answered with notImplemented.
 */
package branonix.face.verify.zz_face_verify;

import android.app.Activity;

import branonix.face.verify.zz_face_verify.ftnmethod.ZZFaceSDK;

import com.ngr.patient.basechannellib.BaseFlutterToNativeFunc;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * Answers the Dart calls on the plug-in's channel with the function registered under each method
 * name, and keeps the host activity.
 */
public class FlutterToNative {
    public static FlutterToNative instance;
    public final Map<String, BaseFlutterToNativeFunc> functions = new HashMap<>();
    public Activity activity;

    /**
     * Creation is lazy and synchronized, so concurrent first callers share one instance.
     */
    public static synchronized FlutterToNative instance() {
        if (instance == null) {
            instance = new FlutterToNative();
        }
        return instance;
    }

    public void initChannel(FlutterPlugin.FlutterPluginBinding binding, String channelName) {
        MethodChannel channel = new MethodChannel(binding.getBinaryMessenger(), channelName);
        channel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                // Lookup is by exact method name; the map is filled only by initSDK.
                BaseFlutterToNativeFunc function = functions.get(call.method);
                if (function == null) {
                    result.notImplemented();
                } else {
                    // The function receives only the raw arguments, not the method name, and is
                    // responsible for answering through result.
                    function.onMethodCall(call.arguments, result);
                }
            }
        });
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    /** Registers the plug-in's functions by method name; registering again replaces them. */
    public void initSDK() {
        BaseFlutterToNativeFunc openFaceSDK = new ZZFaceSDK();
        functions.put(openFaceSDK.getMethodName(), openFaceSDK);
    }
}
