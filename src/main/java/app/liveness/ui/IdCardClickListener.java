/*
 * Click listener that forwards any click to IDCardActivity.handleConfirm for the activity it was
 * built with, ignoring which view was clicked.
 */
package app.liveness.ui;

import android.view.View;

import cc.pk.edas.tmcv.android.activity.IDCardActivity;

public class IdCardClickListener implements View.OnClickListener {
    public final IDCardActivity activity;

    public IdCardClickListener(IDCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        IDCardActivity.handleConfirm(activity);
    }
}
