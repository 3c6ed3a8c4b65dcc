/*
 * Checks the SDK's guard rules and helpers. startTMCV must reject each missing or invalid argument
 * with a toast before any request. The init reply decides between a toast and the screen.
 * LivenessActions picks three distinct actions in NORMAL mode and one in SIMPLE. SoundPlayer maps
 * actions to sound resources, and DebugLog writes only while debug is on. Every test relies on
 * ServerTestBase's running server and its helpers.
 */
package cc.pk.edas.tmcv.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.util.Log;

import app.support.DebugLog;
import app.support.LivenessActions;
import app.support.SoundPlayer;
import cc.pk.edas.tmcv.android.activity.LivenessActivity;
import cc.pk.edas.tmcv.android.api.AuthMode;
import cc.pk.edas.tmcv.android.api.DataCallBack;
import cc.pk.edas.tmcv.android.api.DetectionType;
import cc.pk.edas.tmcv.android.api.SDKAPI;

import com.megvii.kas.livenessdetection.Detector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class RulesTest extends ServerTestBase {

    @Test
    public void startChecksEveryFieldBeforeAnyRequest() {
        // This start passes a null name and counts as the first of the seven rejections.
        Activity host = startVerification(AuthMode.SIMPLE, "demo-app-01", "token-01", CARD, null);
        SDKAPI sdk = SDKAPI.getInstance();
        DataCallBack callBack = results::add;
        ArrayList<DetectionType> two = new ArrayList<>(Arrays.asList(DetectionType.BLINK, DetectionType.MOUTH));
        sdk.startTMCV(host, null, null, "demo-app-01", "token-01", NAME, CARD, callBack);
        sdk.startTMCV(host, AuthMode.SIMPLE, null, "", "token-01", NAME, CARD, callBack);
        sdk.startTMCV(host, AuthMode.SIMPLE, null, "demo-app-01", "", NAME, CARD, callBack);
        sdk.startTMCV(host, AuthMode.SIMPLE, null, "demo-app-01", "token-01", NAME, "", callBack);
        sdk.startTMCV(host, AuthMode.SIMPLE, null, "demo-app-01", "token-01", NAME, CARD, null);
        sdk.startTMCV(host, AuthMode.NORMAL, two, "demo-app-01", "token-01", NAME, CARD, callBack);
        // One null name plus six bad startTMCV calls give seven toasts: null mode, empty appid,
        // empty token, empty card, null callback, and NORMAL with only two detection types.
        assertEquals(7, ShadowToast.shownToastCount());
        assertEquals("", ShadowToast.getTextOfLatestToast());
        // No rejected call stores its appid.
        assertEquals("", sdk.getAppId());
        two.add(DetectionType.POS_YAW);
        // With a third type, NORMAL is accepted, and the types come back as the matching
        // Detector.c values in the same order.
        sdk.startTMCV(host, AuthMode.NORMAL, two, "demo-app-01", "token-01", NAME, CARD, callBack);
        assertEquals(Arrays.asList(Detector.c.BLINK, Detector.c.MOUTH, Detector.c.POS_YAW), sdk.getTmpTypes());
        nextStarted();
    }

    @Test
    public void refusedOrUnreachableInitShowsAToast() {
        startVerification(AuthMode.SIMPLE, "demo-app-01", "wrong-token", CARD, NAME);
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        // A wrong token gets past the local checks; the toast comes from the server's refusal.
        assertEquals("应用认证失败", ShadowToast.getTextOfLatestToast());
        // Port 1 on the loopback address refuses connections, so init fails before any reply and
        // the toast carries the connect error.
        System.setProperty("tmcv.server", "http://127.0.0.1:1");
        try {
            startVerification(AuthMode.SIMPLE, "demo-app-01", "token-01", CARD, NAME);
            waitFor(() -> ShadowToast.shownToastCount() == 2);
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Failed to connect"));
        } finally {
            System.setProperty("tmcv.server", server.url());
        }
    }

    @Test
    public void actionsSoundsAndPrompts() {
        LivenessActivity activity = openLiveness(AuthMode.NORMAL, "demo-app-01", "token-01", CARD, NAME);
        List<Detector.c> normal = new LivenessActions(activity, null, null).actions;
        assertEquals(3, new HashSet<>(normal).size());
        // Setting the field directly switches the mode without a new start.
        SDKAPI.getInstance().authMode = AuthMode.SIMPLE;
        assertEquals(1, new LivenessActions(activity, null, null).actions.size());

        SoundPlayer sounds = activity.soundPlayer;
        assertEquals(R.raw.meglive_eye_blink, sounds.getSoundResId(Detector.c.BLINK));
        assertEquals(R.raw.meglive_mouth_open, sounds.getSoundResId(Detector.c.MOUTH));
        assertEquals(R.raw.meglive_pitch_down, sounds.getSoundResId(Detector.c.POS_PITCH));
        for (Detector.c yaw : new Detector.c[]{Detector.c.POS_YAW, Detector.c.POS_YAW_LEFT, Detector.c.POS_YAW_RIGHT}) {
            assertEquals(R.raw.meglive_yaw, sounds.getSoundResId(yaw));
        }
        // DONE has no sound and maps to -1.
        assertEquals(-1, sounds.getSoundResId(Detector.c.DONE));

        activity.a(0, new b.b.a.a.b_2(null));
        assertEquals(activity.getString(R.string.meglive_phone_vertical), activity.promptText.getText().toString());
    }

    @Test
    public void debugLogWritesOnlyWhenEnabled() {
        // This message comes before debug is switched on, so it must not appear in the log.
        DebugLog.logDebug("hidden");
        SDKAPI.getInstance().isDebug(true);
        try {
            DebugLog.logDebug("shown");
        } finally {
            // Switching debug back off in finally keeps later tests from logging.
            SDKAPI.getInstance().isDebug(false);
        }
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Only entries at ERROR level with a tag starting "SDKAPI:" count as DebugLog output.
            if (item.type == Log.ERROR && item.tag.startsWith("SDKAPI:")) {
                logged.add(item.msg);
            }
        }
        assertEquals(Arrays.asList("shown"), logged);
        assertFalse(DebugLog.debugEnabled);
    }
}
