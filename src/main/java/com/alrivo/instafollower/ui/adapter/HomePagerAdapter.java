/*
 * Supplies the home screen's ViewPager. The page count and the tab titles both come from the
 * home_tabs string array, so the two always match in length, and getItem builds the fragment for
 * each page.
 */
package com.alrivo.instafollower.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.ui.fragment.FragmentFollower;
import com.alrivo.instafollower.ui.fragment.FragmentLike;

public class HomePagerAdapter extends FragmentPagerAdapter {

    private Context context;

    public HomePagerAdapter(Context context, FragmentManager manager) {
        super(manager);
        this.context = context;
    }

    @Override
    public int getCount() {
        return context.getResources().getStringArray(R.array.home_tabs).length;
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0 gets a like fragment, and position 1 or any higher position gets a follower
        // fragment, each created new on every call.
        switch (position) {
            case 0:
                return FragmentLike.createInstance(context);
            case 1:
                return FragmentFollower.createInstance(context);
            default:
                return FragmentFollower.createInstance(context);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getResources().getStringArray(R.array.home_tabs)[position];
    }

}
