package com.alrivo.instafollower.ui;

import android.app.ActionBar;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.common.AppUtils;
import com.alrivo.instafollower.common.SessionManager;

/**
 * Privacy guide opened from the side menu: the action-bar header and a page of text.
 */
public class ActivityPrivateHelp extends ActivityEnhanced {

    /** The page, its title and its icon; ActivityAboutus shows its own. */
    protected int layout = R.layout.activity_private_help, title = R.string.menu_private_help, icon = R.drawable.ic_menu_private_help;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout field is read here. A subclass must set layout, title and icon in field
        // initializers, which run before onCreate.
        setContentView(layout);
        setupActionBar();
    }

    /**
     * Any failure, such as getActionBar() returning null under a theme with no action bar, is
     * ignored and the screen opens without the custom header.
     */
    private void setupActionBar() {
        try {
            ActionBar actionBar = getActionBar();
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.bg_header));

            View customView = getLayoutInflater().inflate(R.layout.include_actionbar, null);

            TextView tv = (TextView) customView.findViewById(R.id.txtUserCoins);
            // Shows the coin count as stored in SessionManager; nothing here fetches a fresh
            // value.
            tv.setText("" + SessionManager.getCounter());
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

            tv = (TextView) customView.findViewById(R.id.txtActionBarTitle);
            tv.setText(title);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

            ImageView iv = (ImageView) customView.findViewById(R.id.imgActionbarIcon);
            iv.setImageResource(icon);

            // This local variable shadows the layout field inside this method only.
            ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            actionBar.setCustomView(customView, layout);
        } catch (Exception ignored) {
        }
    }

}
