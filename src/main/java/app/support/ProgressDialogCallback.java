/*
 * HTTP callback that shows an optional dialog when a request starts and dismisses it when the
 * outcome arrives. It forwards the response text or an error message to an optional listener. On a
 * transport error the listener is told before the dialog is dismissed; for a body or a bad
 * response the dialog is dismissed first.
 */
package app.support;

import android.app.Dialog;

import java.io.IOException;

import net.jalvovia.HttpCallback;
import net.jalvovia.ResultListener;

import okhttp3.Request;
import okhttp3.Response;

public final class ProgressDialogCallback extends HttpCallback {
    public final Dialog dialog;
    public final ResultListener listener;

    public ProgressDialogCallback(Dialog dialog, ResultListener listener) {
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
        // Checking isShowing keeps a dialog that is already on screen from being shown again.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public void onError(Request request, IOException e) {
        if (listener != null) {
            listener.onFail(e.getMessage());
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onBadResponse(Response response, int errorCode) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (listener != null) {
            listener.onFail(response.message());
        }

    }
}
