/*
 * Shows purchase-history rows from ReportData. getView reuses adapter_shop_history rows through a
 * ShopHistoryHolder stored in the view's tag, and bind writes the date, pack, amount and status at
 * 14 dp. An amount appears only for status 2 and is worded by the report type. The status text and
 * its colour come from the status code.
 */
package com.alrivo.instafollower.ui.adapter;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.common.AppUtils;
import com.alrivo.instafollower.core.ApplicationLoader;
import com.alrivo.instafollower.model.ReportData;

import java.util.ArrayList;

public class ShopHistoryAdapter extends ArrayAdapter {

    public ShopHistoryAdapter(ArrayList history) {
        super(ApplicationLoader.applicationContext, R.layout.adapter_shop_history, history);
    }


    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ReportData item = (ReportData) getItem(position);
        ShopHistoryHolder holder;
        if (view == null) {
            view = ApplicationLoader.layoutInflater.inflate(R.layout.adapter_shop_history, viewGroup, false);
            holder = new ShopHistoryHolder(view);
            view.setTag(holder);
        } else {
            holder = (ShopHistoryHolder) view.getTag();
        }
        holder.bind(this, item, position);

        return view;
    }


    private static class ShopHistoryHolder {

        private TextView dateText;
        private TextView packText;
        private TextView coinsText;
        private TextView statusText;

        public ShopHistoryHolder(View view) {

            this.dateText = (TextView) view.findViewById(R.id.txtDate);
            this.packText = (TextView) view.findViewById(R.id.txtPack);
            this.coinsText = (TextView) view.findViewById(R.id.txtCoins);
            this.statusText = (TextView) view.findViewById(R.id.txtStatus);

        }

        public void bind(ArrayAdapter adapter, ReportData report, int position) {
            // Dashes become slashes, so "a-b-c" shows as "a/b/c". report.date must not be null.
            this.dateText.setText(report.date.replaceAll("-", "/"));
            this.dateText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            this.packText.setText(report.pack);
            this.packText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            // Only status 2 shows an amount: type 1 uses the coins string, type 2 followers, and
            // any other type views, with nn replaced by count. For example, type 2 with count 50
            // puts 50 into the followers text. Every other status shows a dash.
            if(report.status == 2)
            {
                if(report.type == 1)
                    this.coinsText.setText(AppUtils.getString(R.string.coins).replace("nn", "" + report.count));
                else if(report.type == 2)
                    this.coinsText.setText(AppUtils.getString(R.string.followers).replace("nn", "" + report.count));
                else
                    this.coinsText.setText(AppUtils.getString(R.string.views).replace("nn", "" + report.count));
            }
            else
                this.coinsText.setText("-");
            this.coinsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            this.statusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

            // Status 0 is gray_dark, 1 red_pressed and 2 green_dark. Any other status sets neither
            // text nor colour, so the row keeps what its previous bind left.
            if(report.status == 0) {
                this.statusText.setText(R.string.shop_status_0);
                this.statusText.setTextColor(AppUtils.getColor(R.color.gray_dark));
            }else if(report.status == 1) {
                this.statusText.setText(R.string.shop_status_1);
                this.statusText.setTextColor(AppUtils.getColor(R.color.red_pressed));
            }else if(report.status == 2) {
                this.statusText.setText(R.string.shop_status_2);
                this.statusText.setTextColor(AppUtils.getColor(R.color.green_dark));
            }
        }
    }
}
