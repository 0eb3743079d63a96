/*
 * Builds a title-less dialog with a transparent background and a spinner, the first time it is
 * shown, then reuses it for later shows on the same instance.
 */
package com.app.sas_demo.api;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A see-through, non-cancelable dialog holding a spinner, shown while a request runs.
 */
public class Dialog_CustomProgress {

    Activity activity;
    Dialog dialog;

    public Dialog_CustomProgress(Activity activity) {
        this.activity = activity;
    }

    public void showProgressDialog() {
        if (dialog == null) {
            dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(new ProgressBar(activity));
            // Not cancelable, so Back cannot close the dialog before the reply dismisses it.
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Showing a dialog on a finishing activity would throw, so the show is skipped then.
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    public void dismissProgressDialog() {
        // Does nothing when the dialog was never built or is already hidden.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
