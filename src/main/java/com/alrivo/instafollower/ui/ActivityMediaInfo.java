/*
 * Shows one post's picture with a loading spinner and two buttons that pass the post's details on
 * to the like-ordering and view-ordering screens. onCreate builds the custom action bar, wires
 * both buttons, sets the shared image loader options and copies the launching Intent's extras into
 * fields. It then starts loading the picture. loadImage shows progress through a listener and, if
 * loading fails, makes the picture tappable so it can be retried. onClick sends the stored fields
 * as extras to the chosen screen.
 */
package com.alrivo.instafollower.ui;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.common.AppUtils;
import com.alrivo.instafollower.common.SessionManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class ActivityMediaInfo extends ActivityEnhanced implements
        OnClickListener {

    // Layout views
    private ProgressBar progressBar;
    private ImageView imageView;

    // variables
    private String picId = null;
    /**
     * Filled from the launching Intent's extras in onCreate. A field whose key is absent keeps its
     * default, so picId, picUrl, picLink and userId may stay null and likes and views may stay 0.
     */
    private String picUrl = null;
    private String picLink = null;
    private int likes = 0;
    private int views = 0;
    private boolean isImage = true;
    private String userId = null;

    // Image loader
    static ImageLoader imageLoader;
    /**
     * Static, so every instance shares both. onCreate reassigns them each time the screen opens,
     * before loadImage reads them.
     */
    static DisplayImageOptions displayOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_info);

        setupActionBar();

        progressBar = (ProgressBar) findViewById(R.id.loading);
        imageView = (ImageView) findViewById(R.id.imgMediaInfoImage);

        ((TextView) findViewById(R.id.txtBuyLike)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        ((TextView) findViewById(R.id.txtBuyView)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        findViewById(R.id.txtBuyLike).setOnClickListener(this);
        findViewById(R.id.txtBuyView).setOnClickListener(this);

        // initialize image loader
        imageLoader = ImageLoader.getInstance();
        // The picture is cached on disk but not in memory. The same placeholder is shown while
        // loading, for an empty URL and on failure. resetViewBeforeLoading clears the previous
        // picture before a new load starts.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_default_img)
                .showImageForEmptyUri(R.drawable.ic_default_img)
                .showImageOnFail(R.drawable.ic_default_img).cacheInMemory(false).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY).resetViewBeforeLoading(true).build();

        // Each key is read only if present, so a partial Intent still opens the screen with the
        // field defaults.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("picid"))
                picId = extras.getString("picid");
            if (extras.containsKey("picUrl"))
                picUrl = extras.getString("picUrl");
            if (extras.containsKey("picLink"))
                picLink = extras.getString("picLink");
            if (extras.containsKey("likes"))
                likes = extras.getInt("likes");
            if (extras.containsKey("views"))
                views = extras.getInt("views");
            if (extras.containsKey("isImage"))
                isImage = extras.getBoolean("isImage");
            // The post's owner, so the order screens check that account's privacy, not the own one.
            if (extras.containsKey("userid"))
                userId = extras.getString("userid");
        }
        // Runs last because it needs picUrl from the extras above.
        loadImage();
    }

    /**
     * Swaps the default action bar for a custom layout showing the saved coin count, the screen
     * title and a 48dp icon. Any exception, including a null action bar, is swallowed, so the
     * screen still opens without the custom bar.
     */
    private void setupActionBar() {
        try {
            ActionBar actionBar = getActionBar();
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

            actionBar.setBackgroundDrawable(new ColorDrawable(AppUtils
                    .getColor(R.color.app_color)));

            View customView = getLayoutInflater().inflate(
                    R.layout.include_actionbar, null);
            TextView txtCoins = (TextView) customView
                    .findViewById(R.id.txtUserCoins);
            // Concatenating with an empty string turns the number into text. Passing the bare int
            // to setText would look it up as a resource id.
            txtCoins.setText(SessionManager.getCounter() + "");
            txtCoins.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

            TextView txtTitle = (TextView) customView
                    .findViewById(R.id.txtActionBarTitle);
            txtTitle.setText(R.string.title_media_info);
            txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

            ImageView imgIcon = (ImageView) customView
                    .findViewById(R.id.imgActionbarIcon);
            imgIcon.setImageResource(R.drawable.ic_menu_private_help_white);
            imgIcon.getLayoutParams().width = AppUtils.dpToPx(48);
            imgIcon.getLayoutParams().height = AppUtils.dpToPx(48);

            // The custom view fills the bar's width and sits against the right edge, centred
            // vertically.
            actionBar.setCustomView(customView, new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.WRAP_CONTENT, Gravity.RIGHT
                    | Gravity.CENTER_VERTICAL));
        } catch (Exception e) {
        }
    }

    /**
     * Asks the shared loader to fill the picture from picUrl. The listener shows the spinner when
     * loading starts and hides it again on completion or failure.
     */
    private void loadImage() {
        imageView.setVisibility(View.VISIBLE);
        try {
            imageLoader.displayImage(picUrl, imageView, displayOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    progressBar.setVisibility(View.GONE);
                    // tap the image to retry loading
                    imageView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityMediaInfo.this.loadImage();
                        }
                    });
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    progressBar.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        // The two screens expect different keys. The like screen gets picid, picUrl, picLink and
        // likes. The view screen gets the same link and picture under link and thumbnail, plus
        // views.
        switch (v.getId()) {
            case R.id.txtBuyLike:
                Intent intent = new Intent(ActivityMediaInfo.this,
                        ActivityGetLike.class);
                intent.putExtra("picid", picId);
                intent.putExtra("picUrl", picUrl);
                intent.putExtra("picLink", picLink);
                intent.putExtra("likes", likes);
                // Added only when an owner id was passed in, so the extra is absent rather than
                // null.
                if (userId != null)
                    intent.putExtra("userid", userId);
                startActivity(intent);
                break;
            case R.id.txtBuyView:
                intent = new Intent(ActivityMediaInfo.this,
                        ActivityGetView.class);
                intent.putExtra("link", picLink);
                intent.putExtra("thumbnail", picUrl);
                intent.putExtra("views", views);
                if (userId != null)
                    intent.putExtra("userid", userId);
                startActivity(intent);
                break;
        }
    }
}
