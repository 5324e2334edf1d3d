package com.alrivo.instafollower.ui;

import com.alrivo.instafollower.R;

/**
 * About screen opened from the side menu: the action-bar header and a page of text, built as
 * ActivityPrivateHelp builds its own.
 */
public class ActivityAboutus extends ActivityPrivateHelp {

    /**
     * Set in the constructor, so the values are in place before any lifecycle method runs.
     */
    public ActivityAboutus() {
        layout = R.layout.activity_aboutus;
        title = R.string.menu_about_us;
        icon = R.drawable.ic_menu_about_us;
    }
}
