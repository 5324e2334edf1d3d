/*
 * Lists UserProfile search results. getView reuses or inflates adapter_search rows with a
 * SearchHolder stored in the view's tag, and bind fills each row with the user's phone, country
 * and picture on alternating backgrounds. Each row's buy-follower text opens ActivityGetFollower
 * with that user's details packed into a Bundle. Pictures go through the shared ImageOptions
 * loader, and ic_default_user is used when the profile has no picture URL.
 */
package com.alrivo.instafollower.ui.adapter;

import android.os.Bundle;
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
import com.alrivo.instafollower.ui.ActivityGetFollower;

import java.util.ArrayList;

public class SearchAdapter extends ArrayAdapter {

    /**
     * Fetched once when the class loads and shared by every row for picture loading.
     */
    private static ImageOptions imageManager;

    static {
        imageManager = ImageOptions.getInstance();
    }

    public SearchAdapter(ArrayList users) {
        super(ApplicationLoader.applicationContext, R.layout.adapter_search, users);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // Every list item must be a UserProfile, or this cast throws.
        UserProfile item = (UserProfile) getItem(position);
        SearchHolder holder;
        // Without a view to reuse, a new row is inflated and its holder stored on the tag; a
        // reused view brings its holder back from the tag.
        if (view == null) {
            view = ApplicationLoader.layoutInflater.inflate(R.layout.adapter_search, viewGroup, false);
            holder = new SearchHolder(view);
            view.setTag(holder);
        } else {
            holder = (SearchHolder) view.getTag();
        }
        holder.bind(this, item, position);

        return view;
    }


    private static class SearchHolder {

        private LinearLayout rootLayout;
        private TextView userNameText;
        private ImageView userPicImage;
        private TextView nameText;
        private TextView buyFollowerText;

        public SearchHolder(View view) {

            this.rootLayout = (LinearLayout) view.findViewById(R.id.llAdapter);
            this.userNameText = (TextView) view.findViewById(R.id.tvUserName);
            this.nameText = (TextView) view.findViewById(R.id.tvName);
            this.userPicImage = (ImageView) view.findViewById(R.id.ivUserPic);
            this.buyFollowerText = (TextView) view.findViewById(R.id.txtBuyFollower);
        }

        public void bind(ArrayAdapter adapter, final UserProfile user, int position) {
            // Backgrounds alternate by position: rows 0, 1 and 2 get white_dark, gray_light and
            // white_dark.
            if (position % 2 == 0)
                rootLayout.setBackgroundColor(AppUtils.getColor(R.color.white_dark));
            else
                rootLayout.setBackgroundColor(AppUtils.getColor(R.color.gray_light));

            // An empty phone clears the text view, so a recycled row drops the previous user's
            // name there.
            if (!AppUtils.isEmpty(user.phone))
                userNameText.setText(user.phone);
            else
                userNameText.setText("");
            if (!AppUtils.isEmpty(user.country))
                nameText.setText(user.country);
            nameText.setText(user.country);
            imageManager.setImageResource(R.drawable.ic_default_user);
            // A non-empty pictureUrl is handed to the image loader, and a failure to start the
            // load is printed only in debug. An empty URL sets ic_default_user directly, so a
            // reused row does not keep the previous user's picture.
            if (!AppUtils.isEmpty(user.pictureUrl)) {
                try {
                    imageManager.imageLoader.displayImage(user.pictureUrl, userPicImage, imageManager.options);
                } catch (Exception e) {
                    if (ApplicationLoader.debug)
                        e.printStackTrace();
                }
            } else {
                userPicImage.setImageResource(R.drawable.ic_default_user);
            }

            // The picture is set to a 64 dp square again on each bind.
            userPicImage.getLayoutParams().width = AppUtils.dpToPx(64.0F);
            userPicImage.getLayoutParams().height = AppUtils.dpToPx(64.0F);

            // setOnClickListener replaces the listener from the row's earlier user, so a click
            // uses the user bound last.
            this.buyFollowerText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // These extra keys must match what ActivityGetFollower reads. The startCount
                    // key carries the follower count.
                    Bundle b = new  Bundle();
                    b.putString("userid", user.userId);
                    b.putString("username", user.phone);
                    b.putString("userpic", user.pictureUrl);
                    b.putString("userbio", user.country);
                    b.putInt("startCount", user.followers);
                    // Opens ActivityGetFollower over ApplicationLoader.currentActivity, with the
                    // bundle as its extras.
                    AppUtils.startActivity(ApplicationLoader.currentActivity, ActivityGetFollower.class, b, false);
                }
            });
        }
    }
}
