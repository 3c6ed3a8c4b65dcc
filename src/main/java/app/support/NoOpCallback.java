/*
 * HTTP callback that ignores every event, for requests whose start, response and errors do not
 * matter to the caller, such as the auth log upload.
 */
package app.support;

import java.io.IOException;

import net.jalvovia.HttpCallback;

import okhttp3.Request;
import okhttp3.Response;

public final class NoOpCallback extends HttpCallback {
    @Override
    public void onText(String result) {
    }

    @Override
    public void onStart(Request request) {
    }

    @Override
    public void onError(Request request, IOException e) {
    }

    @Override
    public void onBadResponse(Response response, int errorCode) {
    }
}
