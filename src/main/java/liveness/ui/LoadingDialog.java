/*
 * Shows a modal loading dialog with an animated GIF and a message over a dimmed background. Both
 * constructors use the shared default theme and call initLayout. initLayout inflates the layout,
 * sets the GIF and text, blocks cancelling and applies the dim amount.
 */
package liveness.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cc.pk.edas.tmcv.android.R;

import com.ant.liao.GifView;

/**
 * 加载中提示框。
 */
public class LoadingDialog extends Dialog {
	/**
	 * Static, so it is read in the super call and applies to every dialog created after it is
	 * changed.
	 */
	public static int defaultThemeResId = R.style.sdk_base_dialog_style;
	public float dimAmount = 0.4F;
	public String message = "加载中...";
	public Context context;

	public LoadingDialog(Context context) {
		super(context, defaultThemeResId);
		this.context = context;
		initLayout(-1);
	}

	public LoadingDialog(Context context, String message, int gifResId) {
		super(context, defaultThemeResId);
		this.context = context;
		this.message = message;
		initLayout(gifResId);
	}

	public final void initLayout(int gifResId) {
		View dialogView = LayoutInflater.from(context).inflate(R.layout.dl_net_loading, null);
		GifView gifView = dialogView.findViewById(R.id.view_gif);
		// -1 selects the bundled loading GIF; the one-argument constructor passes it.
		gifView.setGifImage(gifResId == -1 ? R.raw.loading : gifResId);
		TextView tv = dialogView.findViewById(R.id.tv_msg);
		tv.setText(message);
		setContentView(dialogView);

		// Neither outside touches nor the back key close the dialog, so code must dismiss it.
		setCanceledOnTouchOutside(false);
		setCancelable(false);

		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// dimAmount is applied only here during construction, so changing the field later does not
		// affect this dialog.
		lp.dimAmount = dimAmount;
		window.setAttributes(lp);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}
}
