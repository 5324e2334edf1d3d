package com.alrivo.instafollower.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrivo.instafollower.R;

/**
 * A message with an icon and two buttons (positive, negative). Both buttons close the dialog
 * until the caller sets its own listener.
 */
public class MessageDialog extends Dialog {

    public TextView messageText;
    public ImageView iconView;
    public TextView positiveButton;
    public TextView negativeButton;

    /**
     * Theme 0 lets Dialog use the default dialog theme of the context.
     */
    public MessageDialog(Context context) {
        this(context, 0);
    }

    public MessageDialog(Context context, int theme) {
        super(context, theme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_message);
        messageText = (TextView) findViewById(R.id.txtDialogMessage);
        iconView = (ImageView) findViewById(R.id.imgDialogIcon);
        positiveButton = (TextView) findViewById(R.id.txtDialogPositive);
        negativeButton = (TextView) findViewById(R.id.txtDialogNegative);
        // Both buttons share one listener that only dismisses. A caller's setOnClickListener
        // replaces it, so that listener must call dismiss itself if the dialog should close.
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        positiveButton.setOnClickListener(close);
        negativeButton.setOnClickListener(close);
    }
}
