/*
 * Lists like orders as rows showing a 64dp avatar, the ordered count, the received count and a
 * colored status label. getView reuses rows through a LikeOrderTrackerViewHolder kept in each
 * row's tag and calls bind for every position. bind loads the avatar through the shared
 * ImageOptions object's imageLoader, an object the constructor sets up with the default drawable.
 * It then writes the two counts and maps the status code to a string and a color.
 */
package com.alrivo.instafollower.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.common.AppUtils;
import com.alrivo.instafollower.common.ImageOptions;
import com.alrivo.instafollower.core.ApplicationLoader;
import com.alrivo.instafollower.model.OrderData;
import com.alrivo.instafollower.view.CircleRoundedImageView;

import java.util.ArrayList;

public class LikeOrderTrackerAdapter extends ArrayAdapter<OrderData> {

    /**
     * Static, so every instance of this adapter and every holder share one ImageOptions object;
     * bind reads its imageLoader and options fields.
     */
    private static ImageOptions imageManager = ImageOptions.getInstance();

    public LikeOrderTrackerAdapter(ArrayList<OrderData> orders) {
        super(ApplicationLoader.applicationContext, R.layout.adapter_like_order_tracker, orders);
        // Runs on each construction, before any row is bound, so the shared ImageOptions already
        // holds ic_default_img when bind first uses imageManager.options.
        imageManager.setImageResource(R.drawable.ic_default_img);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderData order = getItem(position);
        LikeOrderTrackerViewHolder viewHolder;

        // With no row to reuse, a new one is inflated and its holder stored as the tag. A reused
        // row returns the holder it was given when it was first inflated here.
        if (convertView == null) {
            convertView = ApplicationLoader.layoutInflater.inflate(
                    R.layout.adapter_like_order_tracker, parent, false);
            viewHolder = new LikeOrderTrackerViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (LikeOrderTrackerViewHolder) convertView.getTag();
        }

        viewHolder.bind(this, order, position);
        return convertView;
    }

    private static class LikeOrderTrackerViewHolder {
        private CircleRoundedImageView avatar;
        private TextView total;
        private TextView received;
        private TextView status;

        public LikeOrderTrackerViewHolder(View convertView) {
            this.avatar = (CircleRoundedImageView) convertView.findViewById(R.id.imgPicture);
            this.total = (TextView) convertView.findViewById(R.id.txtTotal);
            this.received = (TextView) convertView.findViewById(R.id.txtReceived);
            this.status = (TextView) convertView.findViewById(R.id.txtStatus);
        }

        public void bind(ArrayAdapter<OrderData> adapter, OrderData order, int position) {
            // The avatar's layout size is set to 64dp square on every bind, converted to pixels by
            // AppUtils.dpToPx, so all rows, reused or new, get the same size.
            avatar.getLayoutParams().width = AppUtils.dpToPx(64.0F);
            avatar.getLayoutParams().height = AppUtils.dpToPx(64.0F);
            try {
                // An empty picture URL shows the default drawable directly. Only a non-empty
                // string is passed to displayImage.
                if (!AppUtils.isEmpty(order.pictureUrl)) {
                    imageManager.imageLoader.displayImage(
                            order.pictureUrl, avatar, imageManager.options);
                } else {
                    avatar.setImageResource(R.drawable.ic_default_img);
                }
            } catch (Exception e) {
                if (ApplicationLoader.debug) {
                    e.printStackTrace();
                }
            }

            // Adding an empty string turns the numbers into text. Passing the raw int would pick
            // the setText overload that takes a string resource id. For example, count 150 is
            // shown as 150.
            total.setText(order.count + "");
            received.setText(order.received + "");

            // status is the status code, with labels for -1, 0, 1, 2, 5 and 7. Codes 0 and 1 share
            // gray_dark, and any other value shows the code-2 label in orange.
            switch (order.status) {
                case -1:
                    status.setText(ApplicationLoader.applicationContext.getText(R.string.status_1));
                    status.setTextColor(ApplicationLoader.applicationContext.getResources().getColor(R.color.red_normal));
                    break;
                case 0:
                    status.setText(ApplicationLoader.applicationContext.getText(R.string.status0));
                    status.setTextColor(ApplicationLoader.applicationContext.getResources().getColor(R.color.gray_dark));
                    break;
                case 1:
                    status.setText(ApplicationLoader.applicationContext.getText(R.string.status1));
                    status.setTextColor(ApplicationLoader.applicationContext.getResources().getColor(R.color.gray_dark));
                    break;
                case 2:
                    status.setText(ApplicationLoader.applicationContext.getText(R.string.status2));
                    status.setTextColor(ApplicationLoader.applicationContext.getResources().getColor(R.color.orange_normal));
                    break;
                case 5:
                    status.setText(ApplicationLoader.applicationContext.getText(R.string.status5));
                    status.setTextColor(ApplicationLoader.applicationContext.getResources().getColor(R.color.green_dark));
                    break;
                case 7:
                    status.setText(ApplicationLoader.applicationContext.getText(R.string.status7));
                    status.setTextColor(ApplicationLoader.applicationContext.getResources().getColor(R.color.vidolet_normal));
                    break;
                default:
                    status.setText(ApplicationLoader.applicationContext.getText(R.string.status2));
                    status.setTextColor(ApplicationLoader.applicationContext.getResources().getColor(R.color.orange_normal));
            }

        }

    }
}
