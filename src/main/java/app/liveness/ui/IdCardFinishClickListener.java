/*
 * Click listener that closes the activity it was built with by calling finish, whichever view was
 * clicked.
 */
package app.liveness.ui;

import android.view.View;

import cc.pk.edas.tmcv.android.activity.IDCardActivity;

public class IdCardFinishClickListener implements View.OnClickListener {
    public final IDCardActivity activity;

    public IdCardFinishClickListener(IDCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
