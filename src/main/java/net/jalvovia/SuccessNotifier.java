/*
 * Runnable that hands a successful response body to callback.onText when run, posted to the main
 * thread by CallbackDispatcher.
 */
package net.jalvovia;

public class SuccessNotifier implements Runnable {
	public final HttpCallback callback;
	public final String text;

	public SuccessNotifier(HttpClient client, HttpCallback callback,
			String text) {
		this.callback = callback;
		this.text = text;
	}

	@Override
	public void run() {
		callback.onText(text);
	}
}
