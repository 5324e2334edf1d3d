/*
 * Backs the top-followers ViewPager. The page count and the tab titles both read the
 * top_followers_tabs string array, so they always match in length. Page 0 shows the yesterday
 * fragment, and page 1 or any later position shows the today fragment.
 */
package com.alrivo.instafollower.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.ui.fragment.FragmentTodayTopFollowers;
import com.alrivo.instafollower.ui.fragment.FragmentYesterdayTopFollowers;

public class TopFollowersPagerAdapter extends FragmentPagerAdapter {

    private Context context;

    public TopFollowersPagerAdapter(Context context, FragmentManager manager) {
        super(manager);
        this.context = context;
    }

    @Override
    public int getCount() {
        return context.getResources().getStringArray(R.array.top_followers_tabs).length;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when the manager does not already hold a fragment
        // for the page, and each call creates a new fragment through newInstance.
        switch (position) {
            case 0:
                return FragmentYesterdayTopFollowers.newInstance(context);
            case 1:
                return FragmentTodayTopFollowers.newInstance(context);
            default:
                return FragmentTodayTopFollowers.newInstance(context);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getResources().getStringArray(R.array.top_followers_tabs)[position];
    }

}
