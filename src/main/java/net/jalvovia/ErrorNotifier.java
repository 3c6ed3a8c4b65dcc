/*
 * Runnable that delivers a transport failure to callback.onError when run; CallbackDispatcher
 * posts it to the main-thread handler.
 */
package net.jalvovia;

import java.io.IOException;

import okhttp3.Request;

public class ErrorNotifier implements Runnable {
	public final HttpCallback callback;
	public final Request request;
	public final IOException e;

	public ErrorNotifier(HttpClient client, HttpCallback callback, Request request,
			IOException e) {
		this.callback = callback;
		this.request = request;
		this.e = e;
	}

	@Override
	public void run() {
		callback.onError(request, e);
	}
}
