/*
 * Bridges OkHttp's asynchronous callback to an HttpCallback. OkHttp calls this class on a
 * background thread, and each outcome is wrapped in a notifier posted to the client's main-thread
 * handler. Transport failures go to onError, successful bodies to onText, and unsuccessful
 * statuses or unreadable bodies to onBadResponse.
 */
package net.jalvovia;

import app.support.DebugLog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class CallbackDispatcher implements Callback {

	public final HttpClient client;
	public final HttpCallback callback;

	public CallbackDispatcher(HttpClient client, HttpCallback callback) {
		this.client = client;
		this.callback = callback;
	}

	@Override
	public void onFailure(Call call,final IOException e) {
		DebugLog.logDebug("Response:"+e.getMessage());
		client.mainHandler.post(new ErrorNotifier(client, callback, call.request(),
				e));

	}

	@Override
	public void onResponse(Call call, final Response response) {
		if (response.isSuccessful()) {
			try {
				// The body is read in full here, off the main thread, and string() also closes it.
				String responseBody = response.body().string();
				DebugLog.logDebug("Response:"+responseBody);
				client.mainHandler.post(new SuccessNotifier(client, callback, responseBody));
			} catch (Exception e) {
				e.printStackTrace();
				client.mainHandler.post(new ResponseErrorNotifier(client, callback, response,
						response.code()));
			}

		} else {
			DebugLog.logDebug("Response:"+response.message());
			client.mainHandler.post(new ResponseErrorNotifier(client, callback, response,
					response.code()));

		}
	}

}
