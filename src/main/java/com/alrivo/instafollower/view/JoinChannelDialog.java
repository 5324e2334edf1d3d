package com.alrivo.instafollower.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.common.Prefs;
import com.alrivo.instafollower.core.ApplicationLoader;

/**
 * Invites the user to the app's channel. It is offered once: showing it clears JOIN_US_CHANNEL.
 */
public class JoinChannelDialog extends Dialog {

    public JoinChannelDialog(Activity activity, int theme) {
        super(activity, theme);
        // This must come before setContentView, because requesting a window feature after content
        // is added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_join_channel);
        findViewById(R.id.txtJoinChannelOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        // The flag is cleared each time the dialog is shown, before it appears, whether or not the
        // button is tapped.
        Prefs.putBoolean(ApplicationLoader.applicationContext, "JOIN_US_CHANNEL", false);
        super.show();
    }
}
