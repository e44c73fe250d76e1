/*
 * Keeps at most one non-cancelable ProgressDialog per instance. Showing builds or reuses it and
 * swaps the message; hiding dismisses it and drops it, so the next show builds a new one.
 */
package com.jalmezo.multimobile.util;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * A spinner dialog over an activity, shown with a message and dismissed again.
 */
public class LoadingDialog {
    private final Activity activity;
    private ProgressDialog dialog;

    public LoadingDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * With show false this overload does nothing; hiding is the one-argument overload's job, and
     * that one ignores true.
     */
    public void setLoading(boolean show, int messageRes) {
        if (show) {
            if (dialog == null) {
                dialog = new ProgressDialog(activity);
                dialog.setCancelable(false);
            }
            dialog.setMessage(activity.getString(messageRes));
            dialog.show();
        }
    }

    public void setLoading(boolean show) {
        if (!show && dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
