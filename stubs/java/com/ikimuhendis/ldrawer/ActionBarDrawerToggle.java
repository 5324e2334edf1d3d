/*
 * Stand-in for ldrawer's ActionBarDrawerToggle (com.ikimuhendis.ldrawer), which no registry serves.
 * It hands on to support-v4's android.support.v4.app.ActionBarDrawerToggle, which listens to the
 * drawer, keeps the action bar's description in step and handles the home button. That toggle
 * takes its indicator as a resource id, so it gets a transparent one, and syncState puts the
 * DrawerArrowDrawable in its place.
 */
package com.ikimuhendis.ldrawer;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;

public class ActionBarDrawerToggle extends android.support.v4.app.ActionBarDrawerToggle {

    private final Activity activity;
    private final DrawerArrowDrawable drawerArrow;

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, DrawerArrowDrawable drawerArrow,
                                 int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activity, drawerLayout, android.R.color.transparent, openDrawerContentDescRes, closeDrawerContentDescRes);
        this.activity = activity;
        this.drawerArrow = drawerArrow;
    }

    @Override
    public void syncState() {
        super.syncState();
        if (isDrawerIndicatorEnabled()) {
            activity.getActionBar().setHomeAsUpIndicator(drawerArrow);
        }
    }
}
