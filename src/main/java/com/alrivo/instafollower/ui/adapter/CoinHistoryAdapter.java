/*
 * Shows coin history entries as a list, one row per NamedValue, using a view holder cached in each
 * row's tag. getView either inflates a new row and attaches a holder or reuses the holder of a
 * recycled row. It then calls bindView to fill in a name, a date-like text and a coin count.
 */
package com.alrivo.instafollower.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.common.AppUtils;
import com.alrivo.instafollower.common.SessionManager;
import com.alrivo.instafollower.core.ApplicationLoader;
import com.alrivo.instafollower.model.NamedValue;

import java.util.ArrayList;

public class CoinHistoryAdapter extends ArrayAdapter {

    /**
     * Instantiates a new Coin history adapter.
     *
     * @param transfers the transfers
     */
    public CoinHistoryAdapter(ArrayList transfers) {
        // The list becomes the adapter's data, and getView casts each item to NamedValue, so an
        // element of any other type throws ClassCastException.
        super(ApplicationLoader.applicationContext, R.layout.adapter_transfor_coin_history, transfers);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final NamedValue info = (NamedValue) getItem(position);
        CoinHistoryViewHolder viewHolder;

        // check the existing view being reused
        if (view == null) {
            // inflate layout
            view = ApplicationLoader.layoutInflater.inflate(R.layout.adapter_transfor_coin_history, parent, false);
            // viewHolder pattern
            viewHolder = new CoinHistoryViewHolder(view);
            view.setTag(viewHolder);
        } else {
            // Recycled rows were created by the branch above, so their tag already holds a holder
            // and no id lookups are repeated.
            viewHolder = (CoinHistoryViewHolder) view.getTag();
        }

        viewHolder.bindView(this, info, position);

        return view;
    }

    private static class CoinHistoryViewHolder {
        private TextView usernameView;
        private TextView dateView;
        private TextView countView;

        /**
         * Instantiates a new Coin history view holder.
         *
         * @param view the view
         */
        public CoinHistoryViewHolder(View view) {
            this.usernameView = (TextView) view.findViewById(R.id.txtUsername);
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
        public void bindView(ArrayAdapter adapter, NamedValue info, int position) {
            // When AppUtils.isEmpty reports the name empty, the row shows SessionManager's
            // username instead.
            if (!AppUtils.isEmpty(info.name))
                this.usernameView.setText(info.name);
            else
                this.usernameView.setText(SessionManager.getUsername());
            // Every hyphen becomes a slash, so a value of 1-2-3 shows as 1/2/3.
            this.dateView.setText("" + info.value.replaceAll("-", "/"));
            // The score, a space and the coin string resource, so a score of 20 shows as 20
            // followed by that text.
            this.countView.setText(info.score + " " + AppUtils.getString(R.string.coin));
        }
    }
}
