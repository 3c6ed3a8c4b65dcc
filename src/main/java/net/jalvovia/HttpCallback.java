package net.jalvovia;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Per request, onStart runs first on the caller's thread, then exactly one of onText, onError or
 * onBadResponse runs on the main thread.
 */
public abstract class HttpCallback {

    /**
     * Called with the request before it is enqueued.
     */
    public abstract void onStart(Request request);

    /**
     * Called on the main thread with the body of a successful response.
     */
    public abstract void onText(String result);

    /**
     * Called on the main thread when the request could not be executed.
     */
    public abstract void onError(Request request, IOException e);

    /**
     * Called on the main thread when the response is unsuccessful or its body
     * could not be read.
     */
    public abstract void onBadResponse(Response response, int errorCode);

}
