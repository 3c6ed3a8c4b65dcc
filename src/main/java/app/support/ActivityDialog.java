/*
 * Shows a blocking alert whose title is the given message and whose single button finishes the
 * owning activity.
 */
package app.support;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class ActivityDialog {
    public Activity activity;
    public AlertDialog dialog;

    public ActivityDialog(Activity activity) {
        this.activity = activity;
    }

    public void showAlert(String message){
        // Each call builds a new dialog and overwrites the field, and setCancelable(false) keeps
        // back presses and outside taps from dismissing it.
        dialog =new AlertDialog.Builder(activity)
                .setTitle(message)

                .setNegativeButton("确认", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .setCancelable(false).create();
        dialog.show();
    }
}
