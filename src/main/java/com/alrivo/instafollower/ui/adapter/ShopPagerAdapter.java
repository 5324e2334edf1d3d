/*
 * Backs the shop screen's ViewPager. The page count and the tab titles both come from the
 * shop_tabs string array, so they always match in length. Page 0 is the shop history fragment, and
 * page 1 or any later position gets a shop fragment.
 */
package com.alrivo.instafollower.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.ui.fragment.FragmentShop;
import com.alrivo.instafollower.ui.fragment.FragmentShopHistory;

public class ShopPagerAdapter extends FragmentPagerAdapter {

    private Context context;

    public ShopPagerAdapter(Context context, FragmentManager manager) {
        super(manager);
        this.context = context;
    }

    @Override
    public int getCount() {
        return context.getResources().getStringArray(R.array.shop_tabs).length;
    }

    @Override
    public Fragment getItem(int position) {
        // Each call creates a new fragment through that fragment's createInstance factory, passing
        // the pager's context.
        switch (position) {
            case 0:
                return FragmentShopHistory.createInstance(context);
            case 1:
                return FragmentShop.createInstance(context);
            default:
                return FragmentShop.createInstance(context);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getResources().getStringArray(R.array.shop_tabs)[position];
    }

}
