package com.alrivo.instafollower.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.alrivo.instafollower.R;

/**
 * A spinner shown while the app waits for a reply.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        // The title feature has to be dropped before setContentView, which otherwise throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
    }
}
