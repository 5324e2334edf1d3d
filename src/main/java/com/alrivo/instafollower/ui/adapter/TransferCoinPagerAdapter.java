/*
 * Backs the coin-transfer ViewPager. The page count and the tab titles both come from the
 * transfer_coin_tabs string array, so they always match in length. Page 0 is the transfer history
 * and page 1 or any later position is the transfer form.
 */
package com.alrivo.instafollower.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.ui.fragment.FragmentTransferCoin;
import com.alrivo.instafollower.ui.fragment.FragmentTransferCoinHistory;

public class TransferCoinPagerAdapter extends FragmentPagerAdapter {

    private Context context;

    public TransferCoinPagerAdapter(Context context, FragmentManager manager) {
        super(manager);
        this.context = context;
    }

    @Override
    public int getCount() {
        return context.getResources().getStringArray(R.array.transfer_coin_tabs).length;
    }

    @Override
    public Fragment getItem(int position) {
        // History pages are built with newInstance and transfer pages with createInstance, each
        // receiving the pager's context.
        switch (position) {
            case 0:
                return FragmentTransferCoinHistory.newInstance(context);
            case 1:
                return FragmentTransferCoin.createInstance(context);
            default:
                return FragmentTransferCoin.createInstance(context);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getResources().getStringArray(R.array.transfer_coin_tabs)[position];
    }

}
