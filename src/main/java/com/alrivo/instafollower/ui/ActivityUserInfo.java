/*
 * Shows one account's profile and a paged grid of its media, starting from an id, and optionally a
 * name and picture, in the launching intent's extras. onCreate fills placeholders and calls
 * loadUserInfo. When the profile arrives, its callback fills the header on the main handler and
 * then calls loadMedia(true) for the first page. Scrolling to the end of the grid calls
 * loadMedia(false) with the cursor the last page returned, and the fields nextPageCursor and
 * isLoading keep the scroll listener from starting a second page request while one is pending.
 * Taps open the website text in a browser, a media detail screen, or ActivityGetFollower with the
 * profile values gathered here.
 */
package com.alrivo.instafollower.ui;

import android.app.ActionBar;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.api.InstagramApi;
import com.alrivo.instafollower.callback.AccountCallback;
import com.alrivo.instafollower.callback.CommentCallback;
import com.alrivo.instafollower.common.AppUtils;
import com.alrivo.instafollower.common.ImageOptions;
import com.alrivo.instafollower.common.SessionManager;
import com.alrivo.instafollower.core.ApplicationLoader;
import com.alrivo.instafollower.model.MediaItem;
import com.alrivo.instafollower.model.UserProfile;
import com.alrivo.instafollower.ui.adapter.UserImagesAdapter;
import com.alrivo.instafollower.view.ExpandableHeightGridView;

import java.util.ArrayList;

/**
 * The activity is its own click listener, so onClick tells the reload row, the website text and
 * the buy button apart by view id.
 */
public class ActivityUserInfo extends ActivityEnhanced implements View.OnClickListener {

    private TextView followingCountView;
    private TextView followerCountView;
    private TextView photoCountView;
    private TextView descriptionView;
    private TextView websiteView;
    private TextView actionBarTitle;

    private ImageView profileImageView;
    /**
     * Wraps the same mediaList instance, so the list is changed in place and only
     * notifyDataSetChanged is needed to redraw the grid.
     */
    private ArrayAdapter adapter;

    private LinearLayout nextPageLoadingLayout;
    private LinearLayout statusLayout;
    private LinearLayout reloadLayout;
    private LinearLayout notFoundLayout;
    private LinearLayout privateLayout;
    private LinearLayout mediaListLayout;

    private InstagramApi apiService = InstagramApi.getInstance();
    /**
     * Required: onCreate finishes the activity when it is empty. It is the key for every request
     * made here.
     */
    private String userId = null;
    private String userName = null;
    private String userPic = null;
    /**
     * userPic, userBio and startCount are passed to ActivityGetFollower. Until the profile loads
     * they hold the extras' value, null and 0.
     */
    private String userBio = null;
    private int startCount = 0;
    private ImageOptions imageHelper = ImageOptions.getInstance();
    /**
     * Cleared only when a reset page arrives and appended to by every non-empty page.
     */
    private ArrayList mediaList = new ArrayList();
    /**
     * Null means the scroll listener will not ask for another page. A non-empty page sets it, the
     * scroll listener clears it as a request starts, and a failed next page restores it.
     */
    private String nextPageCursor = null;
    /**
     * Set on each request and cleared in both callbacks. It is checked only by the scroll
     * listener.
     */
    private boolean isLoading = false;


    /**
     * Any exception here, for example getActionBar returning null on a theme without an action
     * bar, is swallowed, which leaves actionBarTitle null.
     */
    private void setupActionBar() {
        try {
            ActionBar actionBar = getActionBar();
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.bg_header));

            LayoutInflater inflater = this.getLayoutInflater();
            View v = inflater.inflate(R.layout.include_actionbar, null);

            TextView userCoins = (TextView) v.findViewById(R.id.txtUserCoins);
            // The "" + prefix turns the value into text, so setText does not read a number as a
            // resource id.
            userCoins.setText("" + SessionManager.getCounter());
            userCoins.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

            actionBarTitle = (TextView) v.findViewById(R.id.txtActionBarTitle);
            // With no username extra this shows the text null until the profile callback replaces
            // the title.
            actionBarTitle.setText("" + userName);
            actionBarTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

            ImageView actionbarIcon = (ImageView) v.findViewById(R.id.imgActionbarIcon);
            actionbarIcon.setImageResource(R.drawable.ic_main_get_follower_white);

            actionBar.setCustomView(v, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        } catch (Exception e) {
        }
    }

    /**
     * reset is true for the first page and false for a later page. pageCursor keeps the cursor
     * sent with this request, because the scroll listener nulls the field right after this call,
     * and a failed next page puts it back.
     */
    private void loadMedia(final Boolean reset) {
        final String pageCursor = nextPageCursor;
        isLoading = true;
        // Only a first-page load shows the status spinner; a next page uses nextPageLoadingLayout
        // instead.
        if (reset) {
            statusLayout.setVisibility(View.VISIBLE);
            reloadLayout.setVisibility(View.GONE);
        }

        CommentCallback mediaCallback = new CommentCallback() {
            @Override
            public void onCommentsLoaded(final ArrayList list, final String cursor) {
                ApplicationLoader.applicationHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            isLoading = false;
                            // Old items are dropped only when the reset response arrives, so the
                            // grid keeps its contents while the request runs.
                            if (reset)
                                mediaList.clear();

                            // The cursor advances only on a non-empty page. An empty next page
                            // leaves the field null, because the scroll listener cleared it, and
                            // that ends paging.
                            if (list != null && list.size() > 0) {
                                mediaList.addAll(list);
                                ActivityUserInfo.this.nextPageCursor = cursor;
                            }

                            nextPageLoadingLayout.setVisibility(View.GONE);

                            // With no items at all, the not-found layout is shown instead of an
                            // empty grid.
                            if (mediaList.size() > 0) {
                                statusLayout.setVisibility(View.GONE);
                                mediaListLayout.setVisibility(View.VISIBLE);
                                adapter.notifyDataSetChanged();
                            } else {
                                statusLayout.setVisibility(View.GONE);
                                notFoundLayout.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }

            @Override
            public void onError(final String error) {
                ApplicationLoader.applicationHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            isLoading = false;
                            nextPageLoadingLayout.setVisibility(View.GONE);
                            // A failed next page keeps the media shown and gets its cursor back, so
                            // a later scroll asks for it again.
                            if (!reset) {
                                ActivityUserInfo.this.nextPageCursor = pageCursor;
                                return;
                            }
                            // A first-page failure maps these two error codes to the private
                            // layout and every other code to the not-found layout, the same
                            // mapping loadUserInfo uses.
                            if (error.equals("APINotAllowedError") || error.equals("APINotFoundError")) {
                                statusLayout.setVisibility(View.GONE);
                                reloadLayout.setVisibility(View.GONE);
                                privateLayout.setVisibility(View.VISIBLE);
                            } else {
                                statusLayout.setVisibility(View.GONE);
                                reloadLayout.setVisibility(View.GONE);
                                notFoundLayout.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        };
        // The field is read here before the scroll listener clears it, so it equals pageCursor.
        apiService.getMediaList(userId, nextPageCursor, mediaCallback, false);
    }

    /**
     * Media is requested only after the profile succeeds, because loadMedia(true) is called from
     * the success path. A null profile is shown as private.
     */
    private void loadUserInfo() {
        statusLayout.setVisibility(View.VISIBLE);
        reloadLayout.setVisibility(View.GONE);
        AccountCallback callback = new AccountCallback() {
            @Override
            public void onAccountLoaded(final UserProfile profile) {
                ApplicationLoader.applicationHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (profile != null) {
                                // Null when setupActionBar failed.
                                if (actionBarTitle != null)
                                    actionBarTitle.setText(profile.country);
                                // Replaces the username text that onCreate put in the description.
                                descriptionView.setText(profile.country + "\n" + profile.biography);
                                followingCountView.setText(profile.following + "\n" + ApplicationLoader.applicationContext.getString(R.string.main_following));
                                followerCountView.setText(profile.followers + "\n" + ApplicationLoader.applicationContext.getString(R.string.main_follower));
                                photoCountView.setText(profile.mediaCount + "\n" + ApplicationLoader.applicationContext.getString(R.string.downloadedImages));

                                // websiteView stays INVISIBLE, as onCreate set it, when
                                // profile.city is null, so it keeps its space in the layout.
                                if (profile.city != null) {
                                    websiteView.setVisibility(View.VISIBLE);
                                    websiteView.setText(profile.city);
                                }
                                userBio = profile.biography;
                                // Kept for the buy screen, which receives it as startCount.
                                startCount = profile.followers;

                                // A non-null but empty URL is still stored in userPic and passed
                                // on, but the picture from the extras stays on screen because
                                // displayImage is skipped.
                                if (profile.pictureUrl != null) {
                                    userPic = profile.pictureUrl;
                                    try {
                                        if (!AppUtils.isEmpty(profile.pictureUrl))
                                            imageHelper.imageLoader.displayImage(userPic, profileImageView, imageHelper.options);
                                    } catch (Exception e) {
                                    }
                                }

                                // Chained here so the grid loads only after the header is filled.
                                loadMedia(true);
                            } else {
                                statusLayout.setVisibility(View.GONE);
                                reloadLayout.setVisibility(View.GONE);
                                privateLayout.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }

            @Override
            public void onError(final String error) {
                ApplicationLoader.applicationHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (error.equals("APINotAllowedError") || error.equals("APINotFoundError")) {
                                statusLayout.setVisibility(View.GONE);
                                reloadLayout.setVisibility(View.GONE);
                                privateLayout.setVisibility(View.VISIBLE);
                            } else {
                                statusLayout.setVisibility(View.GONE);
                                reloadLayout.setVisibility(View.GONE);
                                notFoundLayout.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        };
        apiService.getUserInfo(userId, callback);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llReload:
                loadUserInfo();
                break;
            case R.id.txtUserInfoWebsite:
                String website = websiteView.getText().toString();
                if (website != null) {
                    if (!website.startsWith("http://") && !website.startsWith("https://"))
                        website = "http://" + website;
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(website));
                    startActivity(browserIntent);
                }
                break;
            case R.id.txtBuyFollowForThis:
                // These keys match the extras this activity reads in onCreate, plus userbio and
                // startCount. startCount is still 0 if the profile has not loaded.
                Bundle bundle = new Bundle();
                bundle.putString("userid", userId);
                bundle.putString("username", userName);
                bundle.putString("userpic", userPic);
                bundle.putString("userbio", userBio);
                bundle.putInt("startCount", startCount);
                AppUtils.startActivity(ActivityUserInfo.this, ActivityGetFollower.class, bundle, true);
                break;
        }
    }

    /**
     * Reads the extras, binds the views, wires the grid's paging and item taps, then shows
     * placeholders and starts loadUserInfo.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("userid"))
                userId = extras.getString("userid");

            if (extras.containsKey("username"))
                userName = extras.getString("username");

            if (extras.containsKey("userpic"))
                userPic = extras.getString("userpic");

        }

        if (AppUtils.isEmpty(userId)) {
            // The return is needed: without it the view setup and the request would run for an
            // activity that is already finishing.
            finish();
            return;
        }

        setupActionBar();
        photoCountView = (TextView) findViewById(R.id.txtPhotoCount);
        followingCountView = (TextView) findViewById(R.id.txtFollowingCount);
        followerCountView = (TextView) findViewById(R.id.txtFollowerCount);
        descriptionView = (TextView) findViewById(R.id.txtUserInfoDec);
        websiteView = (TextView) findViewById(R.id.txtUserInfoWebsite);
        websiteView.setOnClickListener(this);
        TextView buyForThisButton = (TextView) findViewById(R.id.txtBuyFollowForThis);
        buyForThisButton.setOnClickListener(this);
        profileImageView = (ImageView) findViewById(R.id.imgUserInfoProfile);
        ExpandableHeightGridView mediaListView = (ExpandableHeightGridView) findViewById(R.id.gvUserImages);
        mediaListView.setExpanded(true);

        statusLayout = (LinearLayout) findViewById(R.id.llStatus);
        mediaListLayout = (LinearLayout) findViewById(R.id.llMediaList);
        reloadLayout = (LinearLayout) findViewById(R.id.llReload);
        reloadLayout.setOnClickListener(this);
        privateLayout = (LinearLayout) findViewById(R.id.llPrivate);
        notFoundLayout = (LinearLayout) findViewById(R.id.llNotFound);
        nextPageLoadingLayout = (LinearLayout) findViewById(R.id.llNextPageLoading);

        // The default picture is set before any displayImage call below.
        imageHelper.setImageResource(R.drawable.ic_default_user);

        // The buy button is hidden for the id that matches SessionManager.getUserId().
        // INVISIBLE keeps its space, so the layout does not shift.
        if (userId.equals(SessionManager.getUserId()))
            findViewById(R.id.txtBuyFollowForThis).setVisibility(View.INVISIBLE);

        adapter = new UserImagesAdapter(mediaList);
        mediaListView.setAdapter(adapter);
        mediaListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Load the next page once the end of the grid is reached
                if ((firstVisibleItem + visibleItemCount == totalItemCount) && nextPageCursor != null && !isLoading) {
                    // Reached when firstVisibleItem + visibleItemCount equals totalItemCount, for
                    // example 6 + 6 with 12 items loaded.
                    nextPageLoadingLayout.setVisibility(View.VISIBLE);
                    loadMedia(false);
                    // Cleared after loadMedia has already passed the cursor on, so repeated
                    // onScroll calls at the bottom do not start the same page again. Success sets
                    // the next cursor and failure restores this one.
                    nextPageCursor = null;
                }
            }
        });

        mediaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView parent, final View view, final int index, long id) {
                // The grid index maps straight into mediaList because the adapter wraps that list.
                // Each element is cast to MediaItem.
                MediaItem media = (MediaItem) mediaList.get(index);
                Intent i = new Intent(ActivityUserInfo.this, ActivityMediaInfo.class);
                // The "" + prefix turns a null field into the text null rather than a null extra.
                i.putExtra("picid", "" + media.picId);
                i.putExtra("picUrl", "" + media.picUrl);
                i.putExtra("picLink", "" + media.picLink);
                i.putExtra("likes", media.likes);
                i.putExtra("views", media.views);
                i.putExtra("isImage", media.isImage);
                i.putExtra("userid", userId);

                startActivity(i);
            }
        });
        try {
            if (!AppUtils.isEmpty(userId)) {
                if (!AppUtils.isEmpty(userName))
                    descriptionView.setText("" + userName);
                // The picture from the extras is shown at once. A non-empty profile.pictureUrl replaces
                // it later.
                if (userPic != null)
                    try {
                        imageHelper.imageLoader.displayImage(userPic, profileImageView, imageHelper.options);
                    } catch (Exception e) {
                    }

                // Dashes stand in for the counts until the profile callback writes the real
                // numbers.
                followingCountView.setText("-\n" + ApplicationLoader.applicationContext.getString(R.string.main_following));
                followerCountView.setText("-\n" + ApplicationLoader.applicationContext.getString(R.string.main_follower));
                photoCountView.setText("-" + "\n" + ApplicationLoader.applicationContext.getString(R.string.downloadedImages));
                websiteView.setVisibility(View.INVISIBLE);


                // The grid stays hidden and the spinner shown until the first media page arrives.
                mediaListLayout.setVisibility(View.GONE);
                statusLayout.setVisibility(View.VISIBLE);

                loadUserInfo();
            } else
                finish();
        } catch (Exception e) {
        }
    }
}
