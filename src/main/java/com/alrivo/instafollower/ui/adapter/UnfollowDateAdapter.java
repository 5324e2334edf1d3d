package com.alrivo.instafollower.ui.adapter;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.common.AppUtils;
import com.alrivo.instafollower.core.ApplicationLoader;
import com.alrivo.instafollower.model.KeyValue;

import java.util.ArrayList;

/**
 * Lists KeyValue items. Any other item type fails the cast in getView.
 */
public class UnfollowDateAdapter extends ArrayAdapter {

    /**
     * Instantiates a new Unfollow date adapter.
     *
     * @param dates the dates
     */
    public UnfollowDateAdapter(ArrayList dates) {
        super(ApplicationLoader.applicationContext, R.layout.adapter_unfollow_date, dates);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final KeyValue info = (KeyValue) getItem(position);
        UnfollowDateViewHolder viewHolder;

        // check the existing view being reused
        if (view == null) {
            // inflate layout
            view = ApplicationLoader.layoutInflater.inflate(R.layout.adapter_unfollow_date, parent, false);
            // viewHolder pattern
            viewHolder = new UnfollowDateViewHolder(view);
            // Tagging the row with its holder lets recycled rows reuse the views already looked
            // up.
            view.setTag(viewHolder);
        } else {
            viewHolder = (UnfollowDateViewHolder) view.getTag();
        }

        viewHolder.bindView(this, info, position);

        return view;
    }

    private static class UnfollowDateViewHolder {
        private TextView dateView;
        private TextView countView;

        /**
         * Instantiates a new Unfollow date view holder.
         *
         * @param view the view
         */
        public UnfollowDateViewHolder(View view) {
            this.dateView = (TextView) view.findViewById(R.id.txtDate);
            this.countView = (TextView) view.findViewById(R.id.txtCount);
        }

        /**
         * Bind view.
         *
         * @param adapter  the adapter
         * @param info     the info
         * @param position the position
         */
        public void bindView(ArrayAdapter adapter, KeyValue info, int position) {
            // info.key must be non-null. All dashes are shown as slashes, so "a-b" becomes "a/b".
            this.dateView.setText("" + info.key.replaceAll("-", "/"));
            this.dateView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            this.countView.setText(info.count + " " + AppUtils.getString(R.string.coin));
            this.countView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        }
    }
}
