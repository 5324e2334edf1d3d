/*
 * Lists user profiles with alternating row colors, a phone line, a country line and a 64dp
 * picture. getView reuses rows through a UserListViewHolder stored as the row's tag and calls bind
 * for every position. bind fills each field from the UserProfile, using an empty string or the
 * default user icon where the phone or picture is missing, so a reused row does not keep the
 * previous user's phone or picture.
 */
package com.alrivo.instafollower.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.common.AppUtils;
import com.alrivo.instafollower.common.ImageOptions;
import com.alrivo.instafollower.core.ApplicationLoader;
import com.alrivo.instafollower.model.UserProfile;

import java.util.ArrayList;

public class UserListAdapter extends ArrayAdapter<UserProfile> {

    /**
     * Static, so one ImageOptions object is shared by every instance of this adapter; its
     * imageLoader and options are used for each picture load.
     */
    private static ImageOptions imageManager = ImageOptions.getInstance();

    public UserListAdapter(ArrayList<UserProfile> newUserList) {
        super(ApplicationLoader.applicationContext, R.layout.adapter_list_user, newUserList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserProfile user = getItem(position);
        UserListViewHolder viewHolder;

        // A row is inflated only when none is given for reuse; a reused row returns the holder
        // stored in its tag.
        if (convertView == null) {
            convertView = ApplicationLoader.layoutInflater.inflate(
                    R.layout.adapter_list_user, parent, false);
            viewHolder = new UserListViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (UserListViewHolder) convertView.getTag();
        }

        viewHolder.bind(this, user, position);
        return convertView;
    }

    private static class UserListViewHolder {
        private LinearLayout layout;
        private TextView userName;
        private TextView name;
        private ImageView picture;

        public UserListViewHolder(View convertView) {
            layout = (LinearLayout) convertView.findViewById(R.id.llAdapter);
            userName = (TextView) convertView.findViewById(R.id.tvUserName);
            name = (TextView) convertView.findViewById(R.id.tvName);
            picture = (ImageView) convertView.findViewById(R.id.ivUserPic);
        }

        public void bind(ArrayAdapter<UserProfile> adapter, UserProfile user, int position) {
            // Parity picks the stripe: even positions get white_dark and odd positions gray_light,
            // the reverse of the order used in ContactUsAdapter.
            if (position % 2 == 0) {
                layout.setBackgroundColor(AppUtils.getColor(R.color.white_dark));
            } else {
                layout.setBackgroundColor(AppUtils.getColor(R.color.gray_light));
            }
            // When phone is empty, userName is cleared, so a recycled row drops the text it showed
            // before.
            if (!AppUtils.isEmpty(user.phone)) {
                userName.setText(user.phone);
            } else {
                userName.setText("");
            }
            if (!AppUtils.isEmpty(user.country)) {
                name.setText(user.country);
            }
            // This write runs for every row whether country is empty or not, so a reused row does
            // not keep the earlier user's country.
            name.setText(user.country);
            // The picture is requested only when pictureUrl is non-empty. Otherwise the default icon is
            // set, so a recycled row does not keep the last user's picture.
            if (!AppUtils.isEmpty(user.pictureUrl)) {
                try {
                    imageManager.imageLoader.displayImage(
                            user.pictureUrl,
                            picture,
                            imageManager.options
                    );
                } catch (Exception e) {
                    if (ApplicationLoader.debug) {
                        e.printStackTrace();
                    }
                }
            } else {
                picture.setImageResource(R.drawable.ic_default_user);
            }
            // The picture is set to 64dp square on every bind, converted to pixels by
            // AppUtils.dpToPx.
            picture.getLayoutParams().width = AppUtils.dpToPx(64.0F);
            picture.getLayoutParams().height = AppUtils.dpToPx(64.0F);
        }

    }
}
