/*
 * Exercises the shared HttpClient against ServerTestBase's server. A form post and a multipart
 * post must arrive with the expected bodies, and their text must be delivered on the main thread.
 * Failing posts must reach the listener behind each dialog-wrapping callback with the dialog
 * already dismissed. recorder appends, for each reply, whether it ran on the main looper followed
 * by the text, so an entry reads like "true {...}". The failure test points tmcv.server at a bare
 * server and restores it in finally.
 */
package cc.pk.edas.tmcv.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import app.support.DialogCallback;
import app.support.DismissDialogCallback;
import app.support.ErrorDialogCallback;
import app.support.ProgressDialogCallback;
import net.jalvovia.HttpCallback;
import net.jalvovia.HttpClient;
import net.jalvovia.ResultListener;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HttpTest extends ServerTestBase {
    /**
     * The posts still land on the test server, whose bodies are checked below, so this host is not
     * where they are sent.
     */
    public static final String URL = "https://api.example/admin/sdk/index/";
    public final List<String> outcomes = new ArrayList<>();

    public HttpCallback recorder() {
        return new HttpCallback() {
            public void onStart(Request request) {
            }

            public void onText(String result) {
                outcomes.add((Looper.myLooper() == Looper.getMainLooper()) + " " + result);
            }

            public void onError(Request request, IOException e) {
            }

            public void onBadResponse(Response response, int errorCode) {
            }
        };
    }

    @Test
    public void postsReachTheServer() throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        // The keys go in as b then a, yet the body reads a=1%262&b=x+y: the client orders the
        // names and form-encodes the values, so '&' becomes %26 and a space becomes +.
        params.put("b", "x y");
        params.put("a", "1&2");
        HttpClient.getInstance().postForm(URL, params, recorder());
        waitFor(() -> outcomes.size() == 1);
        assertEquals("a=1%262&b=x+y", server.bodies.get(server.bodies.size() - 1));
        // The leading "true" proves onText ran on the main looper.
        assertTrue(outcomes.get(0), outcomes.get(0).startsWith("true {\"apiResult\""));

        File photo = File.createTempFile("card", ".jpg");
        Files.write(photo.toPath(), "JPEGDATA".getBytes());
        HttpClient.getInstance().postMultipart(URL, Map.of("appId", "demo-app-01"), "photo", photo, recorder());
        waitFor(() -> outcomes.size() == 2);
        String body = server.bodies.get(server.bodies.size() - 1);
        // (?s) lets . match across the multipart lines. The pattern requires the appId field
        // before the photo part, which carries the temp file's own name and its bytes.
        assertTrue(body, body.matches("(?s).*name=\"appId\".*demo-app-01.*name=\"photo\"; filename=\"" + photo.getName() + "\".*JPEGDATA.*"));
    }

    @Test
    public void failuresAreRetriedPerRequestAndDismissTheDialog() throws Exception {
        AtomicInteger hits = new AtomicInteger();
        HttpServer failing = pointAtBareServer(exchange -> {
            hits.incrementAndGet();
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        try {
            // Four posts against an always-500 server make 12 hits, so each post is tried three
            // times before its failure reaches the listener, with the status reason as the
            // message.
            assertEquals(Collections.nCopies(4, "Internal Server Error"), postWithEachDialogCallback());
            assertEquals(12, hits.get());
            failing.stop(0);
            // With the server stopped, the connections fail, so the hit count stays at 12 and
            // every message reports the connect failure.
            assertTrue(postWithEachDialogCallback().stream().allMatch(message -> message.startsWith("Failed to connect")));
            assertEquals(12, hits.get());
        } finally {
            System.setProperty("tmcv.server", server.url());
        }
    }

    /** Posts once with each dialog callback; returns the failures, once their dialogs are dismissed. */
    public List<String> postWithEachDialogCallback() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Dialog> dialogs = new ArrayList<>();
        List<String> failures = new ArrayList<>();
        ResultListener listener = new ResultListener() {
            public void onSuccess(String result) {
            }

            public void onFail(String errorMsg) {
                failures.add(errorMsg);
            }
        };
        for (int i = 0; i < 4; i++) {
            dialogs.add(new Dialog(activity));
        }
        HttpClient client = HttpClient.getInstance();
        client.postForm(URL, Map.of("a", "1"), new DialogCallback(dialogs.get(0), listener));
        client.postForm(URL, Map.of("a", "1"), new DismissDialogCallback(dialogs.get(1), listener));
        client.postForm(URL, Map.of("a", "1"), new ErrorDialogCallback(dialogs.get(2), listener));
        client.postForm(URL, Map.of("a", "1"), new ProgressDialogCallback(dialogs.get(3), listener));
        // Each dialog is showing as soon as its post is issued, before any reply arrives.
        assertTrue(dialogs.stream().allMatch(Dialog::isShowing));
        waitFor(() -> failures.size() == 4);
        // By the time all four failures are in, every dialog has been dismissed, whichever
        // callback class wrapped it.
        assertFalse(dialogs.stream().anyMatch(Dialog::isShowing));
        return failures;
    }
}
