/*
 * Builds a menu screen of six rows. Each row's label is set to 15 dip, and a click on the row's
 * container launches a separate activity through AppUtils.startActivity. The listeners keep no
 * state of their own and read ApplicationLoader.currentActivity only when clicked. On every resume
 * the screen is reported to AnalyticsTracker under a fixed name.
 */
package com.alrivo.instafollower.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.analytics.AnalyticsTracker;
import com.alrivo.instafollower.common.AppUtils;
import com.alrivo.instafollower.core.ApplicationLoader;
import com.alrivo.instafollower.ui.ActivityBuyFollower;
import com.alrivo.instafollower.ui.ActivityFreeCoinFollower;
import com.alrivo.instafollower.ui.ActivityGetFollower;
import com.alrivo.instafollower.ui.ActivitySelectUser;
import com.alrivo.instafollower.ui.ActivityShop;
import com.alrivo.instafollower.ui.ActivityTransferCoin;

public class FragmentFollower extends Fragment {

    /**
     * The context argument is never read, and every call returns a new fragment with no arguments.
     */
    public static Fragment createInstance(Context context) {
        return new FragmentFollower();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflating with a null parent means the root element's layout parameters from XML are not
        // applied. The fragment manager attaches the returned view after onCreateView returns.
        View view = inflater.inflate(R.layout.fragment_follower, null);

        TextView txtFreeCoin = (TextView) view.findViewById(R.id.txtFreeCoin);
        // Each label gets a fixed size of 15 dip in code, which overrides any size the layout sets
        // for these labels.
        txtFreeCoin.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        view.findViewById(R.id.llFreeCoin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Launches from ApplicationLoader.currentActivity rather than this fragment's own
                // activity, so that field must hold a live activity when the row is clicked.
                AppUtils.startActivity(ApplicationLoader.currentActivity, ActivityFreeCoinFollower.class, false);

            }
        });

        TextView txtGetFollower = (TextView) view.findViewById(R.id.txtGetFollower);
        txtGetFollower.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        // Click listeners sit on the container views rather than the TextViews, so the whole row
        // is the touch target.
        view.findViewById(R.id.llGetFollower).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppUtils.startActivity(ApplicationLoader.currentActivity, ActivityGetFollower.class, false);
            }
        });

        TextView txtShop = (TextView) view.findViewById(R.id.txtShop);
        txtShop.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        view.findViewById(R.id.llShop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppUtils.startActivity(ApplicationLoader.currentActivity, ActivityShop.class, false);
            }
        });

        TextView txtStatistics = (TextView) view.findViewById(R.id.txtStatistics);
        txtStatistics.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        view.findViewById(R.id.llStatistics).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The statistics row opens ActivitySelectUser rather than a statistics screen
                // directly.
                AppUtils.startActivity(ApplicationLoader.currentActivity, ActivitySelectUser.class, false);
            }
        });

        TextView txtBuyFollower = (TextView) view.findViewById(R.id.txtBuyFollower);
        txtBuyFollower.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        view.findViewById(R.id.llBuyFollower).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppUtils.startActivity(ApplicationLoader.currentActivity, ActivityBuyFollower.class, false);
            }
        });

        TextView txtTransferCoin = (TextView) view.findViewById(R.id.txtTransferCoin);
        txtTransferCoin.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        view.findViewById(R.id.llTransferCoin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppUtils.startActivity(ApplicationLoader.currentActivity, ActivityTransferCoin.class, false);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, including returns from the activities launched above, so the
        // screen is recorded once per resume.
        AnalyticsTracker.getInstance().trackScreen("Fragment Follower");
    }
}
