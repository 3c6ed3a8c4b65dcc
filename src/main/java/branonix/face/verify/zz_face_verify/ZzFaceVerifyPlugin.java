/*
 * Bridges Flutter to a native face verification SDK. When the engine attaches, FlutterToNative
 * opens the channel "zzfacelib". Each activity attach, first or after a configuration change,
 * stores the binding and activity, registers this plugin for permission results, passes the
 * activity to FlutterToNative and initialises the SDK. Detaching removes the listener again.
 * Permission results are then forwarded to the SDK along with the stored activity.
 */
package branonix.face.verify.zz_face_verify;

import android.app.Activity;

import cc.pk.edas.tmcv.android.api.SDKAPI;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

public class ZzFaceVerifyPlugin implements FlutterPlugin, ActivityAware, PluginRegistry.RequestPermissionsResultListener {
  private MethodChannel channel;

  @Override
  public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
      FlutterToNative.instance().initChannel(flutterPluginBinding,"zzfacelib");
  }

  public Activity activity;
  private ActivityPluginBinding activityBinding;
  @Override
  public void onAttachedToActivity(ActivityPluginBinding activityPluginBinding) {
      attachToActivity(activityPluginBinding);
  }

  @Override
  public void onDetachedFromActivity() {
      detachActivity();
  }

  @Override
  public void onDetachedFromActivityForConfigChanges() {
      detachActivity();
  }

  @Override
  public void onReattachedToActivityForConfigChanges(ActivityPluginBinding activityPluginBinding) {
      attachToActivity(activityPluginBinding);
  }

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {
  }

  /**
   * The first attach and the reattach after a configuration change both come here, so initSDK runs
   * again on every attach.
   */
  private void attachToActivity(ActivityPluginBinding binding){
        activityBinding = binding;
        activity = binding.getActivity();
      // The listener is registered before the SDK starts, so permission prompts the SDK raises
      // reach onRequestPermissionsResult.
      activityBinding.addRequestPermissionsResultListener(this);
      FlutterToNative.instance().setActivity(binding.getActivity());
      FlutterToNative.instance().initSDK();
  }

  private void detachActivity(){
      // Expects an earlier attachToActivity, because it uses the stored binding directly.
      activityBinding.removeRequestPermissionsResultListener(this);
      activityBinding = null;
  }

  @Override
  public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      // Only the request code and grant results are passed on, not the permission names; returning
      // false leaves the result unhandled for other listeners.
      SDKAPI.getInstance().onRequestPermissionsResult(activity,requestCode,grantResults);
      return false;
  }

    public static void registerWith(PluginRegistry.Registrar registrar) {
    }
}
