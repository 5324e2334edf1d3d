package com.alrivo.instafollower.model;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.common.AppUtils;
import com.alrivo.instafollower.core.ApplicationLoader;

import java.util.ArrayList;

/**
 * Model class for main menu item.
 */
public class SideMenuItem {

    /**
     * title may be null, as it is for the first entry built below.
     */
    public String title;
    public int iconRes;
    public boolean isHeader;

    /**
     * isHeader marks the profile entry. A null title and icon 0 mean it shows neither.
     */
    public SideMenuItem(String title, int iconRes, boolean isHeader) {
        this.title = title;
        this.iconRes = iconRes;
        this.isHeader = isHeader;
    }


    /**
     * Builds the side menu in display order; code that indexes items by position must allow for
     * the optional search entry.
     */
    public static ArrayList buildMenuItems() {
        // The list is raw; every element is a SideMenuItem, so readers cast on get.
        ArrayList menuItems = new ArrayList();
        // The first entry has no title or icon: it is the profile header.
        menuItems.add(new SideMenuItem(null, 0, true));
        // Positions: header 0, buy 1, switch user 2, top followers 3, gift coin 4, unfollow date
        // 5. Search takes 6 when enabled.
        menuItems.add(new SideMenuItem(AppUtils.getString(R.string.menu_buy), R.drawable.ic_menu_shop, false));
        menuItems.add(new SideMenuItem(AppUtils.getString(R.string.menu_switch_user), R.drawable.ic_menu_switch_user, false));
        menuItems.add(new SideMenuItem(AppUtils.getString(R.string.main_top_followers), R.drawable.ic_menu_top_followers, false));
        menuItems.add(new SideMenuItem(AppUtils.getString(R.string.main_get_gift_coin), R.drawable.ic_menu_gift_coin, false));
        menuItems.add(new SideMenuItem(AppUtils.getString(R.string.menu_unfollow_date), R.drawable.ic_menu_unfollow_date, false));
        // The search entry is added only when this flag is on, which shifts every later item down
        // by one.
        if (ApplicationLoader.searchEnabled) {
            menuItems.add(new SideMenuItem(AppUtils.getString(R.string.menu_search), R.drawable.ic_menu_search, false));
        }
        // Support is at 6 without search and 7 with it. Exit app stays last: 11 items in all, or
        // 12 with search.
        menuItems.add(new SideMenuItem(AppUtils.getString(R.string.menu_support), R.drawable.ic_menu_support, false));
        menuItems.add(new SideMenuItem(AppUtils.getString(R.string.menu_private_help), R.drawable.ic_menu_private_help, false));
        menuItems.add(new SideMenuItem(AppUtils.getString(R.string.menu_about_us), R.drawable.ic_menu_about_us, false));
        menuItems.add(new SideMenuItem(AppUtils.getString(R.string.menu_exit_instagram), R.drawable.ic_menu_exit_instagram, false));
        menuItems.add(new SideMenuItem(AppUtils.getString(R.string.menu_exit_app), R.drawable.ic_menu_exit_app, false));
        return menuItems;
    }
}
