/*
 * Builds a menu of three rows for likes. Each row sets its label to 15 dip and launches an
 * activity through AppUtils.startActivity when clicked. Only the third row passes data: a Bundle
 * with the isForLikeOrView flag set to true, sent to ActivitySearch. Each resume reports the
 * screen to AnalyticsTracker under a fixed name.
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
import com.alrivo.instafollower.ui.ActivityLikeOrderTracker;
import com.alrivo.instafollower.ui.ActivitySearch;
import com.alrivo.instafollower.ui.ActivitySelectPhoto;

public class FragmentLike extends Fragment {

    /**
     * Ignores the context and returns a fresh fragment with no arguments.
     */
    public static Fragment createInstance(Context context) {
        return new FragmentLike();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A null parent leaves the root element's XML layout parameters unapplied, and the
        // fragment manager attaches the returned view.
        View view = inflater.inflate(R.layout.fragment_like, null);

        TextView txtGetLike = (TextView) view.findViewById(R.id.txtGetLike);
        txtGetLike.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        view.findViewById(R.id.llGetLike).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like the other rows, this launches through ApplicationLoader.currentActivity,
                // which must refer to a live activity at click time.
                AppUtils.startActivity(ApplicationLoader.currentActivity, ActivitySelectPhoto.class, false);
            }
        });

        TextView txtStatistics = (TextView) view.findViewById(R.id.txtStatistics);
        txtStatistics.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        view.findViewById(R.id.llStatistics).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.startActivity(ApplicationLoader.currentActivity, ActivityLikeOrderTracker.class, false);
            }
        });

        TextView txtBuyForOthers = (TextView) view.findViewById(R.id.txtBuyForOthers);
        txtBuyForOthers.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        view.findViewById(R.id.llBuyForOthers).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The flag travels under the exact key string isForLikeOrView, so a receiver
                // reading a different key sees nothing. This row always sends true.
                bundle.putBoolean("isForLikeOrView", true);

                AppUtils.startActivity(ApplicationLoader.currentActivity, ActivitySearch.class, bundle, false);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Recorded on every resume, including returns from the launched activities.
        AnalyticsTracker.getInstance().trackScreen("Fragment Like");
    }
}
