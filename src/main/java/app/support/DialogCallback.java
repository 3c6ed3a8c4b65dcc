/*
 * HTTP callback that ties a request to an optional progress dialog and result listener. The dialog
 * is shown when the request starts and dismissed before the listener hears of success or failure.
 * A null dialog or listener is skipped.
 */
package app.support;

import android.app.Dialog;

import java.io.IOException;

import net.jalvovia.HttpCallback;
import net.jalvovia.ResultListener;

import okhttp3.Request;
import okhttp3.Response;

public final class DialogCallback extends HttpCallback {
    public final Dialog dialog;
    public final ResultListener listener;

    public DialogCallback(Dialog dialog, ResultListener listener) {
        this.dialog = dialog;
        this.listener = listener;
    }

    @Override
    public void onText(String result) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (listener != null) {
            listener.onSuccess(result);
        }

    }

    @Override
    public void onStart(Request request) {
        // onStart runs on the thread that called postForm or postMultipart, before the call is
        // enqueued.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public void onError(Request request, IOException e) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (listener != null) {
            listener.onFail(e.getMessage());
        }
    }

    @Override
    public void onBadResponse(Response response, int errorCode) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (listener != null) {
            // A bad response reports the HTTP status message, not the body.
            listener.onFail(response.message());
        }
    }
}
