/*
 * Shows the session user's media in a grid, loads it page by page, and opens ActivityGetLike for a
 * tapped item, passing its id, image URL, link and like count in a Bundle. onCreate wires the
 * views and starts the first load. loadPhotos asks InstagramApi.getMediaList for the page after
 * nextCursor and posts each reply onto ApplicationLoader.applicationHandler, where items,
 * nextCursor and the status, content, retry and footer views are updated. Scrolling to the bottom
 * while a cursor is held fetches more, and tapping the retry area starts over. An empty first load
 * offers a log-in-again dialog, and an error containing "UserLoginAgain" logs the session out.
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

public class ActivitySelectPhoto extends ActivityEnhanced implements View.OnClickListener {

    /**
     * statusLayout holds the spinner or the not-found text, reloadLayout is the tap-to-retry area,
     * contentLayout holds the grid, and nextPageLoading is the footer shown while a later page
     * loads.
     */
    private LinearLayout reloadLayout, statusLayout, contentLayout, nextPageLoading;
    private TextView coinsText, statusText;
    private ProgressBar progressBar;
    private InstagramApi mediaFetcher = InstagramApi.getInstance();
    private ArrayAdapter adapter;
    /**
     * The adapter wraps this same list, so it is changed in place and followed by
     * notifyDataSetChanged; replacing the object would leave the grid showing the old one.
     */
    private ArrayList items = new ArrayList();
    /**
     * Cursor for the next page. Null means onScroll will not ask for more, either because the last
     * reply was empty or because a request is already running.
     */
    private String nextCursor = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
                // Fires when the last row is in view and a cursor is held; for example, items 10
                // to 19 visible out of 20 gives 10 + 10 == 20.
                if (firstVisibleItem + visibleItemCount == totalItemCount && nextCursor != null) {
                    nextPageLoading.setVisibility(View.VISIBLE);
                    loadPhotos(false);
                    // Cleared only after loadPhotos has already passed the cursor to getMediaList,
                    // so the request still receives it. The null then stops later scroll events
                    // from sending duplicate requests until the reply stores a new cursor.
                    nextCursor = null;
                }
            }
        });
        photoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The position indexes items directly because the adapter was built on the same
                // list.
                MediaItem media = (MediaItem) items.get(position);
                Bundle bundle = new Bundle();
                bundle.putString("picid", media.picId);
                bundle.putString("picUrl", media.picUrl);
                bundle.putString("picLink", media.picLink);
                bundle.putInt("likes", media.likes);
                AppUtils.startActivity(ActivitySelectPhoto.this, ActivityGetLike.class, bundle, false);
            }
        });

        // The first load uses refresh so that the reply replaces items and the status panel shows
        // meanwhile.
        loadPhotos(true);
    }

    /**
     * Fills the action bar with a custom view: the app colour, the coin counter (its container
     * hidden), a title and a camera icon. Any exception, such as getActionBar() returning null, is
     * swallowed so the screen still opens, with coinsText possibly left null.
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
     * With refresh true, the status panel is shown and the retry area hidden, and the reply clears
     * items before adding to them. With refresh false, the reply appends to items.
     */
    private void loadPhotos(final Boolean refresh) {
        if (refresh) {
            statusLayout.setVisibility(View.VISIBLE);
            reloadLayout.setVisibility(View.GONE);
        }

        CommentCallback mediaCallback = new CommentCallback() {
            @Override
            public void onCommentsLoaded(final ArrayList page, final String cursor) {
                // Every list and view change is posted to the application handler, so it runs on
                // that handler's thread rather than the thread that delivered the reply.
                ApplicationLoader.applicationHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (refresh)
                            items.clear();
                        // A null or empty page leaves nextCursor unchanged. After a
                        // scroll-triggered load it is already null, so paging ends there.
                        if (page != null && page.size() > 0) {
                            items.addAll(page);
                            nextCursor = cursor;
                        }
                        nextPageLoading.setVisibility(View.GONE);
                        // This is judged on the whole list, so an empty later page still shows the
                        // items already loaded.
                        if (items.size() > 0) {
                            statusLayout.setVisibility(View.GONE);
                            contentLayout.setVisibility(View.VISIBLE);
                            adapter.notifyDataSetChanged();
                        } else {
                            statusText.setText(R.string.searchNotFound);
                            progressBar.setVisibility(View.GONE);
                            // Only an empty refresh opens the dialog. Otherwise the not-found text
                            // is simply left showing with the spinner hidden.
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
                        // Any other error text hides the status panel and the footer and shows
                        // only the retry area.
                        if (errorMessage.contains("UserLoginAgain")) {
                            ToastHelper.showToastResource(R.string.login_again, 2, false);
                            SessionManager.logout(ActivitySelectPhoto.this);
                        } else {
                            statusLayout.setVisibility(View.GONE);
                            nextPageLoading.setVisibility(View.GONE);
                            reloadLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        };
        // The call passes false where ActivitySelectVideo passes true; this is the only difference
        // between the two screens' requests.
        mediaFetcher.getMediaList(SessionManager.getUserId(), nextCursor, mediaCallback, false);
    }

    /**
     * The positive button logs the session out. The negative button leaves only the retry area
     * visible, the same state an ordinary error produces.
     */
    private void showLoginAgainDialog() { //نمایش دیالوگ برای لاگین دوباره
        final MessageDialog dialog = new MessageDialog(this, R.style.DialogAnimation);
        dialog.messageText.setText(AppUtils.getString(R.string.loginAgainDesc));
        dialog.positiveButton.setText(AppUtils.getString(R.string.menu_exit_instagram));
        dialog.negativeButton.setText(AppUtils.getString(R.string.notNow));
        dialog.positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SessionManager.logout(ActivitySelectPhoto.this);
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
     * Puts the screen back into its loading state before reloading: grid hidden, "loading" text
     * and spinner shown again, because an empty result may have changed the text and hidden the
     * spinner.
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
                loadPhotos(true);
                break;
        }
    }

    /**
     * Registers this screen as ApplicationLoader.currentActivity and refreshes the coin text,
     * which other screens may have changed. The null check covers a setupActionBar that failed
     * before assigning coinsText.
     */
    @Override
    protected void onResume() {
        ApplicationLoader.currentActivity = this;
        if (coinsText != null)
            coinsText.setText(SessionManager.getCounter() + "");
        super.onResume();
    }

}
