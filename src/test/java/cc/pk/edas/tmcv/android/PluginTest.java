/*
 * Checks the Flutter side of the plug-in. A Dart call on channel zzfacelib must set up the SDK,
 * start LivenessActivity, and reply only through the SDK's data callback. Without camera
 * permission, the plug-in must request it first and start only after a grant. attach builds a
 * fresh plug-in and host activity each time, while the messenger and the replies list last for the
 * whole test. call always sends the same identity, with the action chosen by the caller.
 */
package cc.pk.edas.tmcv.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import branonix.face.verify.zz_face_verify.ZzFaceVerifyPlugin;
import cc.pk.edas.tmcv.android.activity.LivenessActivity;
import cc.pk.edas.tmcv.android.api.AuthMode;
import cc.pk.edas.tmcv.android.api.SDKAPI;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PluginTest extends ServerTestBase {
    public final BinaryMessenger messenger = new BinaryMessenger();
    public final List<Object> replies = new ArrayList<>();
    public ActivityPluginBinding binding;

    /** Attaches a new plug-in to the engine and a host activity, the way Flutter does. */
    public Activity attach() {
        ZzFaceVerifyPlugin plugin = new ZzFaceVerifyPlugin();
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(messenger));
        // binding is kept so the permission test can feed results back through it.
        binding = new ActivityPluginBinding(Robolectric.buildActivity(Activity.class).setup().get());
        plugin.onAttachedToActivity(binding);
        return binding.getActivity();
    }

    public void call(String method, int action) {
        String arguments = "{\"appid\":\"demo-app-01\",\"appAuthToken\":\"token-01\",\"action\":" + action
                + ",\"name\":\"" + NAME + "\",\"idCard\":\"" + CARD + "\"}";
        messenger.send("zzfacelib", new MethodCall(method, arguments), new MethodChannel.Result() {
            public void success(Object result) {
                replies.add(result);
            }

            public void notImplemented() {
                replies.add("notImplemented");
            }
        });
    }

    @Test
    public void dartCallStartsTheSdk() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        attach();
        call("openFaceSDK", 0);
        // Action 0 selects SIMPLE, and action 1 below selects NORMAL.
        assertEquals(AuthMode.SIMPLE, SDKAPI.getInstance().getAuthMode());
        assertEquals(LivenessActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The auth key the SDK holds is one the server issued during init, so starting the screen
        // involved a server round trip.
        assertTrue(server.authKeys.containsKey(SDKAPI.getInstance().getAuthKey()));
        assertEquals("01", SDKAPI.getInstance().getProcess());
        assertEquals(NAME, SDKAPI.getInstance().getRName());
        call("openFaceSDK", 1);
        assertEquals(AuthMode.NORMAL, SDKAPI.getInstance().getAuthMode());
        SDKAPI.getInstance().getDataCallBack().onResult("{\"auth_result\":\"03\"}");
        call("closeFaceSDK", 0);
        // Two openFaceSDK calls yield a single reply here, the callback's raw JSON. closeFaceSDK
        // has no registered function, so it gets notImplemented.
        assertEquals(List.of("{\"auth_result\":\"03\"}", "notImplemented"), replies);
    }

    @Test
    public void cameraPermissionIsAskedFirst() {
        Activity host = attach();
        call("openFaceSDK", 0);
        assertEquals(SDKAPI.EXTERNAL_STORAGE_REQ_CAMERA_CODE, shadowOf(host).getLastRequestedPermission().requestCode);
        // Clears any intent already queued, so the later nextStarted sees only the start that
        // follows the grant.
        shadowOf(app).getNextStartedActivity();
        int requests = server.requests.size();
        // Empty permission and result arrays still count as a refusal and show a toast.
        binding.onRequestPermissionsResult(SDKAPI.EXTERNAL_STORAGE_REQ_CAMERA_CODE, new String[0], new int[0]);
        assertEquals(1, ShadowToast.shownToastCount());
        binding.onRequestPermissionsResult(SDKAPI.EXTERNAL_STORAGE_REQ_CAMERA_CODE, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("", ShadowToast.getTextOfLatestToast());
        binding.onRequestPermissionsResult(SDKAPI.EXTERNAL_STORAGE_REQ_CAMERA_CODE, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(LivenessActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Exactly one new request after the grant: the refusals sent none.
        assertEquals(requests + 1, server.requests.size());
    }
}
