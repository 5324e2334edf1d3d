/*
 * Lists ranked followers, one RangeInfo per row, with two alternating background colors and a rank
 * image looked up by name. getView inflates a new row or reuses a recycled one together with its
 * cached TopFollowerViewHolder. bindView then fills in the rank image, username and award text
 * from the item and its position.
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

public class YesterdayTopFollowerAdapter extends ArrayAdapter {

    /**
     * Read once when the class loads and reused for every drawable lookup by name in bindView.
     */
    private static String packageName = AppUtils.getPackageName();

    /**
     * Instantiates a new Yesterday top follower adapter.
     *
     * @param followers the followers
     */
    public YesterdayTopFollowerAdapter(ArrayList followers) {
        super(ApplicationLoader.applicationContext, R.layout.adapter_yesterday_top_follower, followers);
    }

    @Override
    public int getItemViewType(int position) {
        return position % 2;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final RangeInfo info = (RangeInfo) getItem(position);
        TopFollowerViewHolder viewHolder;

        // check the existing view being reused
        if (view == null) {
            // inflate layout
            view = ApplicationLoader.layoutInflater.inflate(R.layout.adapter_yesterday_top_follower, parent, false);
            // viewHolder pattern
            viewHolder = new TopFollowerViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (TopFollowerViewHolder) view.getTag();
        }

        viewHolder.bindView(this, info, position);

        return view;
    }

    private static class TopFollowerViewHolder {
        private LinearLayout rowLayout;
        private ImageView rateImage;
        private TextView usernameView;
        private TextView awardsView;

        /**
         * Instantiates a new Top follower view holder.
         *
         * @param view the view
         */
        public TopFollowerViewHolder(View view) {
            this.rowLayout = (LinearLayout) view.findViewById(R.id.llAdapter);
            this.rateImage = (ImageView) view.findViewById(R.id.imgRate);
            this.usernameView = (TextView) view.findViewById(R.id.txtUsername);
            this.awardsView = (TextView) view.findViewById(R.id.txtAwards);
        }

        /**
         * Bind view.
         *
         * @param adapter  the adapter
         * @param info     the info
         * @param position the position
         */
        public void bindView(ArrayAdapter adapter, RangeInfo info, int position) {
            // Any exception raised while binding is caught and dropped, so the row keeps whatever
            // the steps before the failing one had set.
            try {
                // Even positions get gray_light and odd ones white_dark, so position 0 is
                // gray_light and position 1 is white_dark.
                if (position % 2 == 0)
                    this.rowLayout.setBackgroundColor(AppUtils.getColor(R.color.gray_light));
                else
                    this.rowLayout.setBackgroundColor(AppUtils.getColor(R.color.white_dark));

                // The drawable is found by name from the 1-based rank, so position 0 looks up
                // top_1 and position 4 looks up top_5. A name with no matching drawable gives id
                // 0.
                int id = ApplicationLoader.applicationContext.getResources().getIdentifier("top_" + (position + 1), "drawable", packageName);
                rateImage.setImageResource(id);
                usernameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);

                // Prefixing an empty string turns a null username into the text null instead of
                // throwing.
                usernameView.setText("" + info.username);
                awardsView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);

                // Every "nn" in the string resource is replaced with info.award. With award 50, the
                // text shows "50" in that place.
                awardsView.setText(AppUtils.getString(R.string.top_followers_coin).replace("nn", "" + info.award));
            } catch (Exception e) {
            }
        }
    }
}
