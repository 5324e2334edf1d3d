package com.alrivo.instafollower.follower;

import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.shadows.ShadowToast;

/** Steps shared by this package's tests. */
final class Steps {

    private Steps() {
    }

    /**
     * Returns null before any toast. It assumes the app's toasts use a TextView as their view.
     */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView()).getText().toString();
    }
}
