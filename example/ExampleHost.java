/*
 * The example: it plays the Flutter app that loads this plug-in (no registry serves Flutter here;
 * Android's part runs under Robolectric). It starts the identity service stand-in, attaches the
 * plug-in to the stand-in engine and a host activity, sends the Dart call openFaceSDK, starts the
 * screen that Android is asked for and prints what it shows, and any toast or Dart reply.
 *
 *   mvn -q -Pexample test [-Dappid=demo-app-02 -DappAuthToken=token-02 -Daction=1 -Dname=李四 -DidCard=110101198506150022]
 */
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import branonix.face.verify.zz_face_verify.ZzFaceVerifyPlugin;
import cc.pk.edas.tmcv.android.api.SDKAPI;
import identityservice.IdentityServer;

import com.alibaba.fastjson.JSONObject;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    @Test
    public void run() throws Exception {
        IdentityServer server = new IdentityServer(0, Paths.get("stubs/server/data.json"));
        System.setProperty("tmcv.server", server.url());
        Application app = RuntimeEnvironment.getApplication();
        // The device: a back and a front camera, and the camera permission that the user granted.
        for (int facing = 0; facing < 2; facing++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
        // Without this grant the plug-in asks for the permission and starts no screen, so the wait
        // below would run its full 20 seconds.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // setup takes the host through create, start and resume, so it is a live activity able to
        // start others.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        BinaryMessenger messenger = new BinaryMessenger();
        ZzFaceVerifyPlugin plugin = new ZzFaceVerifyPlugin();
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(messenger));
        plugin.onAttachedToActivity(new ActivityPluginBinding(host));

        // An ordered fastjson object, so the printed and sent JSON keep the keys in insertion
        // order.
        JSONObject arguments = new JSONObject(true);
        arguments.put("appid", System.getProperty("appid", "demo-app-01"));
        arguments.put("appAuthToken", System.getProperty("appAuthToken", "token-01"));
        // action is sent as a number: 0 gives the SIMPLE mode and 1 the NORMAL one.
        arguments.put("action", Integer.parseInt(System.getProperty("action", "0")));
        arguments.put("name", System.getProperty("name", "张三"));
        arguments.put("idCard", System.getProperty("idCard", "110101199003070011"));
        System.out.println("Dart calls openFaceSDK " + arguments);
        // The arguments travel as one JSON string. A reply comes only when the SDK's data callback
        // fires, so none prints unless the flow gets that far.
        messenger.send("zzfacelib", new MethodCall("openFaceSDK", arguments.toJSONString()), new MethodChannel.Result() {
            public void success(Object result) {
                System.out.println("Dart reply: " + result);
            }

            public void notImplemented() {
                System.out.println("Dart reply: not implemented");
            }
        });

        // Polls for up to 20 seconds until a screen start or a toast appears. Each pass runs the
        // main looper's queued tasks, where HTTP replies are delivered, and sleeps 10 ms so
        // background work can progress.
        long end = System.currentTimeMillis() + 20000;
        while (shadowOf(app).peekNextStartedActivity() == null && ShadowToast.shownToastCount() == 0
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Unlike the peek above, this takes the intent off the queue. Null means the wait ended on
        // a toast or on the timeout.
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next != null) {
            // The intent names its screen only as a class-name string, so the class is loaded and
            // checked to be an Activity before it is built.
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity shown = Robolectric.buildActivity(screen, next).setup().get();
            System.out.println("Screen up: " + screen.getSimpleName() + " for " + SDKAPI.getInstance().getRName()
                    + " (auth key " + SDKAPI.getInstance().getAuthKey() + ", process " + SDKAPI.getInstance().getProcess() + ")");
            // Prints the texts of the screen as it stands right after setup, before any user
            // action.
            printTexts(shown.getWindow().getDecorView());
        }
        // A toast can appear with or without a screen; only the latest one is printed.
        if (ShadowToast.shownToastCount() > 0) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        server.stop();
    }

    /**
     * Walks the view tree depth first and prints every visible TextView that has text, including
     * buttons, since Button extends TextView. Containers print nothing themselves, and the
     * children of a hidden container fail isShown.
     */
    public static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  shows: " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
