/*
 * Drives the SDK's screens under Robolectric against the in-process IdentityServer from
 * ServerTestBase, checking both what each screen shows and which form posts reached the server. A
 * test starts a verification, takes each started intent with nextStarted, and builds the next
 * screen from it through open, which first checks that the intent names that screen. livenessDone
 * skips real detection by planting LIVE_FACE and calling queryCardPhoto; after that the SDK asks
 * the server for the photo on file. The server's request and log lists last for the whole class,
 * so the checks read the latest matching entry rather than a fixed index.
 */
package cc.pk.edas.tmcv.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import app.support.AuthHelper;
import cc.pk.edas.tmcv.android.activity.CVResultActivity;
import cc.pk.edas.tmcv.android.activity.IDCardActivity;
import cc.pk.edas.tmcv.android.activity.LivenessActivity;
import cc.pk.edas.tmcv.android.activity.LivenessResultActivity;
import cc.pk.edas.tmcv.android.api.AuthMode;
import cc.pk.edas.tmcv.android.api.SDKAPI;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class ScreensTest extends ServerTestBase {
    /**
     * Three bytes are enough for IdentityServer.isImage, which only asks for non-empty valid
     * base64, and they differ from any PNG file, so the asserts can tell the live image from the
     * one on file.
     */
    public static final String LIVE_FACE = Base64.getEncoder().encodeToString(new byte[]{1, 2, 3});
    /**
     * A second person, whom noPhotoOnFileEndsByProcess expects the data file to list with no
     * photo, so the card-photo query answers without photoHex.
     */
    public static final String OTHER_CARD = "110101198506150022", OTHER_NAME = "李四";

    /**
     * Scans every recorded request and keeps the last one with this method, so requests from
     * earlier tests in the class never shadow this test's. With no match, last stays null and the
     * get below throws NullPointerException, which fails the test. bizContent is a JSON string
     * inside the form and is parsed here into a map.
     */
    public Map<String, String> lastBiz(String method) {
        Map<String, String> last = null;
        for (Map<String, String> request : server.requests) {
            if (request.get("method").equals(method)) {
                last = request;
            }
        }
        return JSON.parseObject(last.get("bizContent"), Map.class);
    }

    /**
     * Checking the component first makes a wrong screen fail with a class-name mismatch before
     * anything is built; setup then runs the activity through create, start and resume. An intent
     * with no component throws NullPointerException here.
     */
    public <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Setting photoLiveness directly means no camera frames or detector run, and LIVE_FACE is what
     * the compare request is then expected to carry as the live image.
     */
    public LivenessActivity livenessDone(String appId, String token, String card, String name) {
        LivenessActivity liveness = openLiveness(AuthMode.SIMPLE, appId, token, card, name);
        liveness.photoLiveness = LIVE_FACE;
        liveness.queryCardPhoto();
        return liveness;
    }

    @Test
    public void photoOnFileIsComparedAndMatches() throws Exception {
        // CARD has a photo on file, so under demo-app-01 the flow reaches the compare call and
        // then CVResultActivity.
        livenessDone("demo-app-01", "token-01", CARD, NAME);
        CVResultActivity result = open(CVResultActivity.class, nextStarted());
        Map<String, String> compared = lastBiz("tmcv.compare.face.comparison");
        assertEquals(LIVE_FACE, compared.get("imageBestBase64"));
        // The server answers the card-photo query with the file named in data.json, resolved
        // against that file's folder and base64-encoded. This read from the working folder matches
        // only if the data file names photos/<CARD>.png, and the match shows that the SDK passes
        // the photo through unchanged.
        assertEquals(Base64.getEncoder().encodeToString(Files.readAllBytes(Paths.get("stubs/server/photos/" + CARD + ".png"))),
                compared.get("imageIdcardBase64"));
        // IdentityServer passes any two images that decode to some bytes, so success is the only
        // expected outcome here.
        assertTrue(result.authSuccess);
        assertEquals("完成认证", result.actionButton.getText().toString());
    }

    @Test
    public void noPhotoOnFileEndsByProcess() throws Exception {
        // The same person runs under two apps. init hands back each app's process from data.json,
        // and the test expects the first app to stop at a result screen and the second to offer a
        // camera shot instead.
        livenessDone("demo-app-01", "token-01", OTHER_CARD, OTHER_NAME);
        CVResultActivity noPhoto = open(CVResultActivity.class, nextStarted());
        assertEquals("未获取到人社照片", noPhoto.resultText.getText().toString());
        assertFalse(noPhoto.authSuccess);

        LivenessActivity liveness = livenessDone("demo-app-02", "token-02", OTHER_CARD, OTHER_NAME);
        // The dialog appears only after the server's answers come back on other threads, so the
        // main looper is pumped until the dialog exists.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button asks for a camera shot whose output must be the file AuthHelper
        // names for this activity.
        Intent camera = nextStarted();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(AuthHelper.getLivenessImageFile(liveness).getPath(), output.getPath());
        // Plays the camera app by writing a real PNG to the requested path and then delivering
        // RESULT_OK. Files.copy throws if the file already exists, so the path must be empty when
        // the test gets here.
        Files.copy(Paths.get("stubs/server/photos/" + CARD + ".png"), Paths.get(output.getPath()));
        shadowOf(liveness).receiveResult(camera, Activity.RESULT_OK, null);

        IDCardActivity idCard = open(IDCardActivity.class, shadowOf(liveness).getNextStartedActivity());
        // The ID-card screen keeps the live photo from the liveness screen; the camera shot only
        // feeds photoView, which is checked next by its drawable's width.
        assertEquals(LIVE_FACE, idCard.photoLiveness);
        assertEquals(60, idCard.photoView.getDrawable().getIntrinsicWidth());
        // Confirming runs the compare, which the server passes, and then finishes the ID-card
        // screen.
        idCard.findViewById(R.id.idcard_confirm).performClick();
        CVResultActivity compared = open(CVResultActivity.class, nextStarted());
        assertTrue(compared.authSuccess);
        assertEquals("02", compared.authType);
        assertTrue(idCard.isFinishing());
    }

    @Test
    public void cancelledIdCardPhotoClosesTheScreen() {
        // A resultCode of RESULT_CANCELED in the starting intent is enough for IDCardActivity to
        // finish during setup, so no verification or server call is needed.
        Intent intent = new Intent(app, IDCardActivity.class).putExtra("resultCode", Activity.RESULT_CANCELED);
        assertTrue(Robolectric.buildActivity(IDCardActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void livenessFailureScreenReportsAndRetries() {
        // The verification comes first because IdentityServer refuses an auth log unless it
        // carries an auth key issued to the same app. nextStarted then takes the liveness intent
        // off the queue, so that intent is not mistaken for the retry intent later.
        startVerification(AuthMode.SIMPLE, "demo-app-01", "token-01", CARD, NAME);
        nextStarted();
        JSONObject reason = new JSONObject();
        reason.put("result", "活体检测超时失败");
        // The result extra is JSON whose result field holds the text to show, and RName carries
        // the name on to the retry.
        Intent intent = new Intent(app, LivenessResultActivity.class).putExtra("RName", NAME).putExtra("result", reason.toString());
        LivenessResultActivity failed = Robolectric.buildActivity(LivenessResultActivity.class, intent).setup().get();
        assertEquals("活体检测超时失败", failed.resultText.getText().toString());
        // The auth log is posted in the background, and the list may already hold logs from
        // earlier tests in the class, so the wait is for a last entry that has failReason set.
        waitFor(() -> !server.authLogs.isEmpty() && server.authLogs.get(server.authLogs.size() - 1).getString("failReason") != null);
        // The server stored bizContent as sent, plus the perCard taken from the auth key.
        JSONObject log = server.authLogs.get(server.authLogs.size() - 1);
        assertEquals("02", log.getString("authResult"));
        assertEquals("活体检测超时失败", log.getString("failReason"));
        // Retry starts LivenessActivity again with the same RName and closes the failure screen.
        failed.retryButton.performClick();
        Intent retry = shadowOf(failed).getNextStartedActivity();
        assertEquals(LivenessActivity.class.getName(), retry.getComponent().getClassName());
        assertEquals(NAME, retry.getStringExtra("RName"));
        assertTrue(failed.isFinishing());
    }

    @Test
    public void resultScreenHandsTheResultOver() {
        // Starting a verification sets up the SDK state and the results callback; the liveness
        // intent it starts is taken off the queue and not used.
        startVerification(AuthMode.SIMPLE, "demo-app-01", "token-01", CARD, NAME);
        nextStarted();
        // A code of 10000 is IdentityServer.OK, the success code; authType is expected to pass
        // straight into the handed result.
        Intent match = new Intent(app, CVResultActivity.class).putExtra("result", "{\"code\":\"10000\"}").putExtra("authType", "01");
        open(CVResultActivity.class, match).actionButton.performClick();
        JSONObject handed = JSON.parseObject(results.get(0));
        // The handed JSON carries the auth key SDKAPI holds, plus the person given to
        // startVerification.
        assertEquals(SDKAPI.getInstance().getAuthKey(), handed.getString("auth_key"));
        assertEquals(NAME, handed.getString("per_name"));
        assertEquals(CARD, handed.getString("per_card"));
        assertEquals("01", handed.getString("authType"));
        // The test expects auth_result 03 for this success and 02 for the failure below.
        assertEquals("03", handed.getString("auth_result"));

        // This has the same shape IdentityServer returns for invalid photos: a code other than
        // 10000 plus a sub_msg, which the screen shows.
        Intent mismatch = new Intent(app, CVResultActivity.class).putExtra("result", "{\"code\":\"40005\",\"sub_msg\":\"照片无效\"}");
        CVResultActivity failed = open(CVResultActivity.class, mismatch);
        assertEquals("照片无效", failed.resultText.getText().toString());
        failed.submitButton.performClick();
        assertEquals("02", JSON.parseObject(results.get(1)).getString("auth_result"));
        // After a failure, the action button offers a new attempt instead of finishing.
        assertEquals("重新认证", failed.actionButton.getText().toString());
        // Counting requests before the click shows that starting again makes exactly one server
        // call.
        int requests = server.requests.size();
        open(CVResultActivity.class, mismatch).actionButton.performClick();
        assertEquals(LivenessActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(requests + 1, server.requests.size());
    }

}
