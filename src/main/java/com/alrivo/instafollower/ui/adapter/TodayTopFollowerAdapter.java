/*
 * Lists the day's top followers from RangeInfo entries. Each row shows a rank badge, a username
 * and a follow count on alternating backgrounds. getView reuses adapter_today_top_follower rows
 * through a TopFollowerHolder stored in the view's tag. bind then picks the badge drawable by name
 * from the row's position.
 */
package com.alrivo.instafollower.ui.adapter;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.common.AppUtils;
import com.alrivo.instafollower.core.ApplicationLoader;
import com.alrivo.instafollower.model.RangeInfo;

import java.util.ArrayList;

public class TodayTopFollowerAdapter extends ArrayAdapter {

    /**
     * Read once when the class loads; getIdentifier needs it to find the rank drawables by name.
     */
    private static String packageName = AppUtils.getPackageName();

    public TodayTopFollowerAdapter(ArrayList followers) {
        super(ApplicationLoader.applicationContext, R.layout.adapter_today_top_follower, followers);
    }


    @Override
    public int getItemViewType(int position) {
        return position % 2;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // Every list item must be a RangeInfo, or this cast throws.
        RangeInfo item = (RangeInfo) getItem(position);
        TopFollowerHolder holder;
        if (view == null) {
            view = ApplicationLoader.layoutInflater.inflate(R.layout.adapter_today_top_follower, viewGroup, false);
            holder = new TopFollowerHolder(view);
            view.setTag(holder);
        } else {
            holder = (TopFollowerHolder) view.getTag();
        }
        holder.bind(this, item, position);

        return view;
    }


    private static class TopFollowerHolder {

        private LinearLayout rootLayout;
        private ImageView rateImage;
        private TextView usernameText;
        private TextView followText;

        public TopFollowerHolder(View view) {

            this.rootLayout = (LinearLayout) view.findViewById(R.id.llAdapter);
            this.rateImage = (ImageView) view.findViewById(R.id.imgRate);
            this.usernameText = (TextView) view.findViewById(R.id.txtUsername);
            this.followText = (TextView) view.findViewById(R.id.txtFollow);
        }

        public void bind(ArrayAdapter adapter, RangeInfo range, int position) {
            // Any exception in binding is swallowed with nothing printed, so the row can be left
            // partly updated.
            try {
                // set rows background
                if (position % 2 == 0) {
                    // Even rows get gray_light and odd rows white_dark, the reverse of the order
                    // in SearchAdapter.
                    this.rootLayout.setBackgroundColor(AppUtils.getColor(R.color.gray_light));
                } else {
                    this.rootLayout.setBackgroundColor(AppUtils.getColor(R.color.white_dark));
                }


                // set top number
                int tpId = ApplicationLoader.applicationContext.getResources().getIdentifier("top_" + (position + 1), "drawable", packageName);
                // The badge is looked up by name: position 0 gives top_1 and position 4 gives
                // top_5. getIdentifier returns 0 when no drawable has that name.
                this.rateImage.setImageResource(tpId);
                this.usernameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                // Concatenating with an empty string shows the text null for a null username
                // instead of throwing.
                this.usernameText.setText(range.username + "");
                this.followText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                // The "nn" placeholder is replaced by range.follows. For example, 12 follows
                // shows 12 there.
                this.followText.setText(AppUtils.getString(R.string.top_followers_follow).replace("nn", range.follows + ""));
            } catch (Exception e) {

            }

        }
    }
}
