/*
 * Builds a menu of three rows, and each row opens another activity from the current activity: a
 * video picker, a view-order tracker, or a search screen started with a flag. Each row's label is
 * set to 15 dip in code, and the screen is reported to analytics on every resume.
 */
package com.alrivo.instafollower.ui.fragment;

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
import com.alrivo.instafollower.ui.ActivitySearch;
import com.alrivo.instafollower.ui.ActivitySelectVideo;
import com.alrivo.instafollower.ui.ActivityViewOrderTracker;

public class FragmentView extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_view, null);

        TextView txtGetView=(TextView)v.findViewById(R.id.txtGetView);
        // Setting the size in code in dip replaces the size the layout gives. The same value of 15
        // is used for the other two rows.
        txtGetView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
        v.findViewById(R.id.llGetView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.startActivity(ApplicationLoader.currentActivity, ActivitySelectVideo.class, false);
            }
        });

        TextView txtStatistics=(TextView)v.findViewById(R.id.txtStatistics);
        txtStatistics.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        v.findViewById(R.id.llStatistics).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.startActivity(ApplicationLoader.currentActivity, ActivityViewOrderTracker.class, false);
            }
        });

        TextView txtBuyForOthers=(TextView)v.findViewById(R.id.txtBuyForOthers);
        txtBuyForOthers.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        v.findViewById(R.id.llBuyForOthers).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle=new Bundle();
                // The search activity gets this true flag in its extras. The other two rows start
                // their activities without a bundle.
                bundle.putBoolean("isForLikeOrView", true);
                AppUtils.startActivity(ApplicationLoader.currentActivity, ActivitySearch.class, bundle, false);
            }
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sent each time the fragment resumes, so returning from any of the three activities
        // counts as a new visit.
        AnalyticsTracker.getInstance().trackScreen("Fragment View");

    }
}
