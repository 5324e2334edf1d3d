/*
 * Shows the session user's media in a grid with the same paging, retry and re-login flow as
 * ActivitySelectPhoto. It requests the list with true as the last getMediaList argument and opens
 * ActivityGetView for a tapped item, passing its image URL as "thumbnail", its link and its view
 * count. loadVideos fetches the page after nextCursor and posts each reply onto
 * ApplicationLoader.applicationHandler, where items, nextCursor and the status, content, retry and
 * footer views change. Reaching the bottom while a cursor is held fetches more. An empty first
 * load offers a log-in-again dialog, and an error mentioning "UserLoginAgain" logs the session
 * out.
 */
package com.alrivo.instafollower.ui;

import android.app.ActionBar;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.common.AppUtils;
import com.alrivo.instafollower.common.SessionManager;
import com.alrivo.instafollower.common.ToastHelper;
import com.alrivo.instafollower.api.InstagramApi;
import com.alrivo.instafollower.callback.CommentCallback;
import com.alrivo.instafollower.core.ApplicationLoader;
import com.alrivo.instafollower.model.MediaItem;
import com.alrivo.instafollower.ui.adapter.UserImagesAdapter;
import com.alrivo.instafollower.view.ExpandableHeightGridView;
import com.alrivo.instafollower.view.MessageDialog;

import java.util.ArrayList;

public class ActivitySelectVideo extends ActivityEnhanced implements View.OnClickListener {

    private LinearLayout reloadLayout, statusLayout, contentLayout, nextPageLoading;
    private TextView coinsText, statusText;
    private ProgressBar progressBar;
    private InstagramApi mediaFetcher = InstagramApi.getInstance();
    private ArrayAdapter adapter;
    /**
     * Shared with the adapter, so it is modified in place and each change is followed by
     * notifyDataSetChanged.
     */
    private ArrayList items = new ArrayList();
    /**
     * Cursor for the next page. Null blocks scroll loading, either after an empty reply or while a
     * request is running.
     */
    private String nextCursor = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the photo screen's layout, so every id looked up below comes from
        // activity_select_photo.
        setContentView(R.layout.activity_select_photo);

        setupActionBar();

        reloadLayout = (LinearLayout) findViewById(R.id.llReload);
        reloadLayout.setOnClickListener(this);
        statusLayout = (LinearLayout) findViewById(R.id.llStatus);
        contentLayout = (LinearLayout) findViewById(R.id.llContent);
        nextPageLoading = (LinearLayout) findViewById(R.id.llNextPageLoading);
        statusText = (TextView) findViewById(R.id.tvStatus);
        progressBar = (ProgressBar) findViewById(R.id.pbcPlay);

        ExpandableHeightGridView photoListView = (ExpandableHeightGridView) findViewById(R.id.gvPhotoList);
        photoListView.setExpanded(true);
        adapter = new UserImagesAdapter(items);
        photoListView.setAdapter(adapter);
        photoListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Triggers at the end of the list only while a cursor is held; for example, 12
                // visible from index 8 out of 20 gives 8 + 12 == 20.
                if (firstVisibleItem + visibleItemCount == totalItemCount && nextCursor != null) {
                    nextPageLoading.setVisibility(View.VISIBLE);
                    loadVideos(false);
                    // By this point loadVideos has already handed the cursor to the request.
                    // Nulling it keeps further scroll events from starting a second fetch before
                    // the reply arrives.
                    nextCursor = null;
                }
            }
        });
        photoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The position maps straight into items because the adapter was built on this
                // list.
                MediaItem media = (MediaItem) items.get(position);
                Bundle bundle = new Bundle();
                bundle.putString("thumbnail", media.picUrl);
                bundle.putString("link", media.picLink);
                bundle.putInt("views", media.views);
                AppUtils.startActivity(ActivitySelectVideo.this, ActivityGetView.class, bundle, false);
            }
        });

        // The initial refresh shows the status panel and makes the reply replace items.
        loadVideos(true);
    }

    /**
     * Sets up the same custom action bar as the photo screen, reusing its title and camera icon
     * and hiding the coin container. A failure is swallowed and can leave coinsText null.
     */
    private void setupActionBar() {
        try {
            ActionBar actionBar = getActionBar();
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setBackgroundDrawable(new ColorDrawable(AppUtils.getColor(R.color.app_color)));
            View actionBarView = getLayoutInflater().inflate(R.layout.include_actionbar, null);
            coinsText = (TextView) actionBarView.findViewById(R.id.txtUserCoins);
            coinsText.setText(SessionManager.getCounter() + "");
            coinsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            actionBarView.findViewById(R.id.llUserCoins).setVisibility(View.INVISIBLE);
            TextView actionBarTitle = (TextView) actionBarView.findViewById(R.id.txtActionBarTitle);
            actionBarTitle.setText(R.string.selectPhotoOrVideo);
            actionBarTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            ImageView actionBarIcon = (ImageView) actionBarView.findViewById(R.id.imgActionbarIcon);
            actionBarIcon.setImageResource(R.drawable.ic_camera_white);
            actionBar.setCustomView(actionBarView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT));
        } catch (Exception e) {
        }
    }

    /**
     * When refresh is true, the status panel is shown first and the reply clears items before
     * adding the page. Otherwise the page is appended.
     */
    private void loadVideos(final Boolean refresh) {
        if (refresh) {
            statusLayout.setVisibility(View.VISIBLE);
            reloadLayout.setVisibility(View.GONE);
        }

        CommentCallback mediaCallback = new CommentCallback() {
            @Override
            public void onCommentsLoaded(final ArrayList page, final String cursor) {
                // List and view updates are posted to the application handler so they run on its
                // thread, not on the thread that delivered the reply.
                ApplicationLoader.applicationHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (refresh)
                            items.clear();
                        // A null or empty page keeps the current nextCursor, which is null after a
                        // scroll load, so paging stops.
                        if (page != null && page.size() > 0) {
                            items.addAll(page);
                            nextCursor = cursor;
                        }
                        nextPageLoading.setVisibility(View.GONE);
                        // Checks the whole list, so items already shown stay visible when a later
                        // page comes back empty.
                        if (items.size() > 0) {
                            statusLayout.setVisibility(View.GONE);
                            contentLayout.setVisibility(View.VISIBLE);
                            adapter.notifyDataSetChanged();
                        } else {
                            statusText.setText(R.string.searchNotFound);
                            progressBar.setVisibility(View.GONE);
                            // The re-login dialog appears only when a refresh finds nothing. A
                            // later empty page just leaves the not-found text with the spinner
                            // hidden.
                            if (refresh)
                                showLoginAgainDialog();
                        }
                    }
                });
            }

            @Override
            public void onError(final String errorMessage) {
                ApplicationLoader.applicationHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Other error texts replace the status panel and footer with the retry
                        // area.
                        if (errorMessage.contains("UserLoginAgain")) {
                            ToastHelper.showToastResource(R.string.login_again, 2, false);
                            SessionManager.logout(ActivitySelectVideo.this);
                        } else {
                            statusLayout.setVisibility(View.GONE);
                            nextPageLoading.setVisibility(View.GONE);
                            reloadLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        };
        // true is the only argument that differs from the photo screen's request.
        mediaFetcher.getMediaList(SessionManager.getUserId(), nextCursor, mediaCallback, true);
    }

    /**
     * "Exit" logs the session out. "Not now" leaves only the retry area showing, matching the
     * error state.
     */
    private void showLoginAgainDialog() {
        final MessageDialog dialog = new MessageDialog(this, R.style.DialogAnimation);
        dialog.messageText.setText(AppUtils.getString(R.string.loginAgainDesc));
        dialog.positiveButton.setText(AppUtils.getString(R.string.menu_exit_instagram));
        dialog.negativeButton.setText(AppUtils.getString(R.string.notNow));
        dialog.positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SessionManager.logout(ActivitySelectVideo.this);
                dialog.dismiss();
            }
        });
        dialog.negativeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                statusLayout.setVisibility(View.GONE);
                nextPageLoading.setVisibility(View.GONE);
                reloadLayout.setVisibility(View.VISIBLE);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Restores the loading text and spinner, which an empty result may have changed, and hides the
     * grid before a full reload.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llReload:
                contentLayout.setVisibility(View.GONE);
                reloadLayout.setVisibility(View.GONE);
                statusText.setText(R.string.loading);
                progressBar.setVisibility(View.VISIBLE);
                statusLayout.setVisibility(View.VISIBLE);
                loadVideos(true);
                break;
        }
    }

    /**
     * Records this screen as ApplicationLoader.currentActivity and shows the latest coin counter,
     * which can change while other screens are open.
     */
    @Override
    protected void onResume() {
        ApplicationLoader.currentActivity = this;
        coinsText.setText(SessionManager.getCounter() + "");
        super.onResume();
    }

}
