package com.alrivo.instafollower.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.alrivo.instafollower.R;

/**
 * Shown while auto-follow runs or a follow limit waits: a message, a waiting spinner and one
 * button.
 */
public class LimitDialog extends Dialog {

    public TextView messageText;
    public View waitingView;
    public TextView actionButton;

    public LimitDialog(Context context, int theme) {
        super(context, theme);
        // The title feature has to be dropped before setContentView, because Android refuses
        // window features once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_limit);
        // These views are public so callers set the message, spinner visibility and button
        // listener directly.
        messageText = (TextView) findViewById(R.id.txtLimitMessage);
        waitingView = findViewById(R.id.pbLimitWaiting);
        actionButton = (TextView) findViewById(R.id.txtLimitAction);
    }
}
