/*
 * Runnable that passes an unsuccessful or unreadable response and its status code to
 * callback.onBadResponse when run, normally on the main thread.
 */
package net.jalvovia;

import okhttp3.Response;

public class ResponseErrorNotifier implements Runnable {
	public final HttpCallback callback;
	public final Response response;
	public final int code;

	public ResponseErrorNotifier(HttpClient client, HttpCallback callback,
			Response response, int code) {
		this.callback = callback;
		this.response = response;
		this.code = code;
	}

	@Override
	public void run() {
		callback.onBadResponse(response, code);
	}
}
