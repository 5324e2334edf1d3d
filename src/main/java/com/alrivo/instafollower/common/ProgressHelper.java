package com.alrivo.instafollower.common;

import android.app.Activity;

import com.alrivo.instafollower.view.LoadingDialog;

/**
 * A modal loading spinner over an activity. dismiss may be called more than once.
 */
public class ProgressHelper {

    private final LoadingDialog dialog;

    public ProgressHelper(Activity activity) {
        dialog = new LoadingDialog(activity, 0);
        dialog.setCancelable(false);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        try {
            if (dialog.isShowing())
                dialog.dismiss();
        } catch (Exception ignore) {
        }
    }
}
