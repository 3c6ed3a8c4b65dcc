/*
 * Shares one IdentityServer per test class, reached through the tmcv.server system property, and
 * gives tests the steps to start a verification the way a host app would. The server starts on a
 * free loopback port before the first test; after the last test it is stopped and the property is
 * cleared, so its request and log lists build up over the whole class. Before each test, the
 * SDKAPI and FlutterToNative singletons are dropped and the fresh application is fetched. waitFor
 * runs posted main-thread work while background threads answer, and nextStarted, startVerification
 * and openLiveness all build on it.
 */
package cc.pk.edas.tmcv.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import branonix.face.verify.zz_face_verify.FlutterToNative;
import cc.pk.edas.tmcv.android.activity.LivenessActivity;
import cc.pk.edas.tmcv.android.api.AuthMode;
import cc.pk.edas.tmcv.android.api.SDKAPI;
import identityservice.IdentityServer;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

/** Runs the identity service stand-in in-process, with the tmcv.server setting pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    /**
     * The person ScreensTest expects data.json to list with a photo on file.
     */
    public static final String CARD = "110101199003070011", NAME = "张三";
    /**
     * The field is static so one server serves the whole class; its requests and authLogs are
     * never cleared between tests.
     */
    public static IdentityServer server;
    public Application app;
    /**
     * Holds every string the SDK hands to the callback passed in startVerification, in order.
     * JUnit makes a new instance for each test, so the list starts empty each time.
     */
    public final List<String> results = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the OS pick a free port, which url() reads back. The data path is relative
        // to the working folder, so tests must run from the folder that holds stubs/.
        server = new IdentityServer(0, Paths.get("stubs/server/data.json"));
        System.setProperty("tmcv.server", server.url());
    }

    /** Starts a bare server on loopback that answers with handler, and points the tmcv.server setting at it. */
    public static HttpServer pointAtBareServer(HttpHandler handler) throws IOException {
        // Port 0 again picks a free port. The property stays on this server until something sets
        // it again or stopServer clears it, and the caller must stop the returned server.
        HttpServer bare = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        bare.createContext("/", handler);
        bare.start();
        System.setProperty("tmcv.server", "http://127.0.0.1:" + bare.getAddress().getPort());
        return bare;
    }

    @AfterClass
    public static void stopServer() {
        // stop(0) closes at once, without waiting for open exchanges to finish.
        server.stop();
        // Clearing the property keeps this class's server address out of later test classes in the
        // same JVM.
        System.clearProperty("tmcv.server");
    }

    @Before
    public void resetSingletons() {
        // Robolectric gives each test a new application, so it is fetched again here rather than
        // kept in a static.
        app = RuntimeEnvironment.getApplication();
        // Tests share the JVM, so the singleton fields are cleared here to keep one test's SDK
        // state out of the next.
        SDKAPI.instance = null;
        FlutterToNative.instance = null;
    }

    /** Runs the main looper until done holds, while OkHttp's and the detector's threads work. */
    public static void waitFor(BooleanSupplier done) {
        // The deadline is ten seconds on the wall clock, since the work being waited for runs on
        // real threads.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs every task already posted to the main looper, such as the detector's per-frame
            // posts; without this those tasks would not run and the condition would never turn
            // true.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep leaves time for background threads to post more work.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure instead of looping on.
                throw new AssertionError(e);
            }
        }
    }

    public Intent nextStarted() {
        // Peeking keeps the wait from consuming the intent, and the get then removes it, so each
        // call hands out one started intent in start order.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /** Starts a verification as the host would, with the camera permission granted. */
    public Activity startVerification(AuthMode mode, String appId, String token, String card, String name) {
        // With CAMERA already granted, the permission check passes without a request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // A bare Activity acts as the host app that calls the SDK.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // results::add receives each result string the SDK hands back.
        SDKAPI.getInstance().startTMCV(host, mode, null, appId, token, name, card, results::add);
        return host;
    }

    /** Opens the liveness screen as SDKAPI asks Android to, on a device with a back and a front camera. */
    public LivenessActivity openLiveness(AuthMode mode, String appId, String token, String card, String name) {
        // Facing 0 and 1 are CameraInfo.CAMERA_FACING_BACK and CAMERA_FACING_FRONT, registered
        // under camera ids 0 and 1 so the shadow reports two cameras.
        for (int facing = 0; facing < 2; facing++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
        startVerification(mode, appId, token, card, name);
        // Builds the screen from the intent the SDK started, as Android would.
        return Robolectric.buildActivity(LivenessActivity.class, nextStarted()).setup().get();
    }
}
