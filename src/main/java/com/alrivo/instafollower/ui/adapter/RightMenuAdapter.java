/*
 * Binds side-menu rows from a list of SideMenuItem objects. getView inflates adapter_right_menu
 * only when there is no view to reuse, and stores a RightMenuHolder with the row's child views in
 * the view's tag. It then hands each row to bind. A header item turns the row into a profile block
 * filled from SessionManager (user id, username, picture), and tapping that block opens
 * ActivitySwitchUser. Any other item shows an icon and title, or an empty app_color strip when its
 * title is empty. All rows use one shared ImageOptions instance for image loading.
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
import com.alrivo.instafollower.common.ImageOptions;
import com.alrivo.instafollower.common.SessionManager;
import com.alrivo.instafollower.core.ApplicationLoader;
import com.alrivo.instafollower.model.SideMenuItem;
import com.alrivo.instafollower.ui.ActivitySwitchUser;

import java.util.ArrayList;

/**
 * Side-menu adapter. Rows are recycled through the holder kept in each view's tag, so each bind sets
 * again the visibility, text and colour that its item needs.
 */
public class RightMenuAdapter extends ArrayAdapter {

    /**
     * One ImageOptions instance is fetched when the class loads and shared by every row; bind uses
     * its imageLoader and options to fetch the profile picture.
     */
    private static ImageOptions imageManager;

    static {
        imageManager = ImageOptions.getInstance();
    }

    /**
     * ArrayAdapter keeps a reference to this list, so getItem reads from it and changes to it show
     * after notifyDataSetChanged.
     */
    public RightMenuAdapter(ArrayList menuItems) {
        super(ApplicationLoader.applicationContext, R.layout.adapter_right_menu, menuItems);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // Every list item must be a SideMenuItem, or this cast throws.
        SideMenuItem item = (SideMenuItem) getItem(position);
        RightMenuHolder holder;
        // A null view means there is nothing to reuse, so a fresh row is inflated and its holder
        // is cached on the tag. Passing false lets the row take viewGroup's layout params without
        // attaching it. A reused view already carries the holder made for it.
        if (view == null) {
            view = ApplicationLoader.layoutInflater.inflate(R.layout.adapter_right_menu, viewGroup, false);
            holder = new RightMenuHolder(view);
            view.setTag(holder);
        } else {
            holder = (RightMenuHolder) view.getTag();
        }
        holder.bind(this, item, position);

        return view;
    }


    /**
     * Holds both the menu-entry layout and the profile layout of the same row, so bind can switch
     * between them without searching the view tree again.
     */
    private static class RightMenuHolder {

        private LinearLayout rootLayout;
        private ImageView logoImage;
        private TextView titleText;
        private LinearLayout profileLayout;
        private ImageView userPicImage;
        private TextView nameText;
        private TextView useridText;

        public RightMenuHolder(View view) {

            this.rootLayout = (LinearLayout) view.findViewById(R.id.llAdapter);
            this.logoImage = (ImageView) view.findViewById(R.id.imgLogo);
            this.titleText = (TextView) view.findViewById(R.id.txtTitle);

            this.profileLayout = (LinearLayout) view.findViewById(R.id.llRowProfile);
            this.userPicImage = (ImageView) view.findViewById(R.id.ivUserPic);
            this.nameText = (TextView) view.findViewById(R.id.tvName);
            this.useridText = (TextView) view.findViewById(R.id.tvUserid);

        }

        public void bind(ArrayAdapter adapter, SideMenuItem item, int position) {

            // The header item draws the profile header instead of a menu entry. Both layouts live
            // in the same row, and each branch shows one and hides the other.
            if (item.isHeader) {

                this.useridText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
                // The "nn" placeholder in the userid string is replaced by the user id. For
                // example, a flag of 123 puts 123 where nn stood.
                this.useridText.setText(AppUtils.getString(R.string.userid).replace("nn", "" + SessionManager.getUserId()));
                // Any exception in the header setup is swallowed, and printed only when
                // ApplicationLoader.debug is true, so the row can be left partly set.
                try {
                    this.rootLayout.setVisibility(View.GONE);
                    this.profileLayout.setVisibility(View.VISIBLE);

                    imageManager.setImageResource(R.drawable.ic_default_user);
                    // The picture is forced to a 72 dp square through AppUtils.dpToPx on every
                    // header bind.
                    userPicImage.getLayoutParams().width = AppUtils.dpToPx(72.0F);
                    userPicImage.getLayoutParams().height = AppUtils.dpToPx(72.0F);
                    this.nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    // Falls back to the app name when SessionManager has no username.
                    this.nameText.setText(SessionManager.getUsername() != null ? SessionManager.getUsername() : AppUtils.getString(R.string.app_name));

                    String url = SessionManager.getUserPicture();
                    // A load starts only for a non-null, non-empty URL; otherwise no image request
                    // is made.
                    if (url != null && !AppUtils.isEmpty(url)) {
                        imageManager.imageLoader.displayImage(SessionManager.getUserPicture(), this.userPicImage, imageManager.options);
                    }
                    // Replaces any earlier listener, so tapping the profile block opens
                    // ActivitySwitchUser over ApplicationLoader.currentActivity.
                    this.profileLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AppUtils.startActivity(ApplicationLoader.currentActivity, ActivitySwitchUser.class, false);
                        }
                    });
                } catch (Exception e) {
                    if (ApplicationLoader.debug)
                        e.printStackTrace();
                }
            } else {
                // Regular entries hide the profile block that a header bind may have shown earlier
                // in this reused row.
                this.profileLayout.setVisibility(View.GONE);
                this.rootLayout.setVisibility(View.VISIBLE);
                // A non-empty title shows the icon and title on a transparent background; an empty
                // title takes the else branch below.
                if (!AppUtils.isEmpty(item.title)) {
                    this.titleText.setVisibility(View.VISIBLE);
                    this.logoImage.setVisibility(View.VISIBLE);
                    this.rootLayout.setBackgroundColor(AppUtils.getColor(R.color.transparent));
                    this.titleText.setText("" + item.title);

                    // 7 dp of padding on all four sides of the icon.
                    this.logoImage.setPadding(AppUtils.dpToPx(7.0F), AppUtils.dpToPx(7.0F), AppUtils.dpToPx(7.0F), AppUtils.dpToPx(7.0F));
                    // A failing drawable lookup for item.iconRes is ignored, so the icon keeps
                    // whatever the reused row showed before.
                    try {
                        this.logoImage.setImageDrawable(AppUtils.getDrawable(item.iconRes));
                    } catch (Exception e) {

                    }
                } else {
                    // INVISIBLE, unlike GONE, keeps the title and icon taking up their space,
                    // while the row background switches to app_color.
                    this.titleText.setVisibility(View.INVISIBLE);
                    this.logoImage.setVisibility(View.INVISIBLE);
                    this.rootLayout.setBackgroundColor(AppUtils.getColor(R.color.app_color));
                }
            }

        }
    }
}
