/*
 * Lists the session user first, followed by users from ApiClient.getUserOrderList, in an auto-fit
 * grid, and opens ActivityStatistics for a tapped user with its id and its phone field as
 * "username". loadUsers either starts over (clearing users, showing the spinner and adding the
 * current user) or fetches more when the grid is scrolled to the end. Each reply is posted to
 * ApplicationLoader.applicationHandler, appended to the static users list, and finished with
 * showContent. offset and endReached gate the scroll trigger, so only one request runs at a time
 * and paging stops after an empty, null or failed reply. When only the session user is listed,
 * showContent jumps straight to that user's statistics.
 */
package com.alrivo.instafollower.ui;

import android.app.ActionBar;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.common.AppUtils;
import com.alrivo.instafollower.common.ApiClient;
import com.alrivo.instafollower.common.SessionManager;
import com.alrivo.instafollower.callback.OrderCallback;
import com.alrivo.instafollower.core.ApplicationLoader;
import com.alrivo.instafollower.model.UserProfile;
import com.alrivo.instafollower.ui.adapter.SelectUserAdapter;

import java.util.ArrayList;

public class ActivitySelectUser extends ActivityEnhanced {

    private RelativeLayout contentLayout;
    private LinearLayout loadingLayout;
    private TextView coinsText;
    private ProgressBar nextPageProgress;
    private ApiClient userFetcher = ApiClient.getInstance();
    /**
     * Holds the size of users after the last non-empty reply. Zero means no page has arrived yet
     * or a request is running, and onScroll does nothing while it is zero.
     */
    private int offset = 0;
    /**
     * Set after an empty, null or failed reply. Nothing in this class sets it back to false, so
     * paging stays stopped for this instance.
     */
    private boolean endReached = false;
    /**
     * Static, so the list and adapter belong to the class rather than one instance. onCreate
     * replaces the adapter and a refresh clears the list.
     */
    public static ArrayAdapter userAdapter;
    public static ArrayList users = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_user);

        setupActionBar();

        loadingLayout = (LinearLayout) findViewById(R.id.llLoading);
        contentLayout = (RelativeLayout) findViewById(R.id.llContent);
        nextPageProgress = (ProgressBar) findViewById(R.id.pbNextPageLoading);

        GridView userListView = (GridView) findViewById(R.id.gvUserList);
        userListView.setNumColumns(GridView.AUTO_FIT);
        userListView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        // Columns are at least 150dp wide and stretch to fill the row, with 5dp gaps both ways.
        userListView.setColumnWidth(AppUtils.dpToPx(150));
        userListView.setVerticalSpacing(AppUtils.dpToPx(5));
        userListView.setHorizontalSpacing(AppUtils.dpToPx(5));
        userAdapter = new SelectUserAdapter(users);
        userListView.setAdapter(userAdapter);
        userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // After a refresh, position 0 is the session user that addCurrentUser inserted.
                UserProfile userProfile = (UserProfile) users.get(position);
                Bundle bundle = new Bundle();
                bundle.putString("userid", userProfile.userId + "");
                // phone carries the username here; addCurrentUser stores
                // SessionManager.getUsername() in it.
                bundle.putString("username", userProfile.phone);
                AppUtils.startActivity(ActivitySelectUser.this, ActivityStatistics.class, bundle, false);
            }
        });
        userListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Needs 20 or more users, the last row in view, no end reached and a nonzero
                // offset. For example, with 21 users and 6 visible from index 15, 15 + 6 == 21
                // triggers a load. Zeroing offset blocks repeats until the reply sets it again.
                if (!endReached && users.size() >= 20 && (firstVisibleItem + visibleItemCount) == totalItemCount && offset != 0) {
                    offset = 0;
                    loadUsers(false);
                }
            }
        });

        loadUsers(true);
    }

    /**
     * Builds the same custom action bar as the media screens but with the header drawable, a
     * visible coin counter, and a statistics title and icon. When SessionManager.hasSpecialOffer()
     * is true, it adds an animated icon that opens ActivitySpecialOff. Exceptions are swallowed.
     */
    private void setupActionBar() {
        try {
            ActionBar actionBar = getActionBar();
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.bg_header));

            View actionBarView = getLayoutInflater().inflate(R.layout.include_actionbar, null);
            if (SessionManager.hasSpecialOffer()) {
                ImageView specialOffIcon = (ImageView) actionBarView.findViewById(R.id.imgSpecialOff);
                specialOffIcon.setVisibility(View.VISIBLE);
                specialOffIcon.startAnimation(AnimationUtils.loadAnimation(ApplicationLoader.applicationContext, R.anim.special_off));
                specialOffIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppUtils.startActivity(ActivitySelectUser.this, ActivitySpecialOff.class, false);
                    }
                });
            }
            coinsText = (TextView) actionBarView.findViewById(R.id.txtUserCoins);
            coinsText.setText(SessionManager.getCounter() + "");
            coinsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            TextView actionBarTitle = (TextView) actionBarView.findViewById(R.id.txtActionBarTitle);
            actionBarTitle.setText(R.string.menu_statistics);
            actionBarTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            ImageView actionBarIcon = (ImageView) actionBarView.findViewById(R.id.imgActionbarIcon);
            actionBarIcon.setImageResource(R.drawable.ic_main_my_statistic_white);
            actionBar.setCustomView(actionBarView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT));
        } catch (Exception e) {
        }
    }

    private void loadUsers(boolean refresh) {
        try {
            if (refresh) {
                users.clear();
                showLoading();
                // The session user is added before the request is sent, so users is never empty
                // when the offset below is computed after a refresh.
                addCurrentUser();
            } else
                nextPageProgress.setVisibility(View.VISIBLE);

            OrderCallback orderCallback = new OrderCallback() {
                @Override
                public void onOrdersLoaded(final ArrayList list) {
                    ApplicationLoader.applicationHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A non-empty list is appended and offset moves to the new size. A
                            // null list, an empty list or an error all set endReached and only
                            // hide the progress.
                            if (list != null) {
                                if (list.size() > 0) {
                                    users.addAll(list);
                                    userAdapter.notifyDataSetChanged();
                                    nextPageProgress.setVisibility(View.GONE);
                                    showContent();
                                    offset = users.size();
                                } else {
                                    endReached = true;
                                    nextPageProgress.setVisibility(View.GONE);
                                    showContent();
                                }
                            } else {
                                endReached = true;
                                nextPageProgress.setVisibility(View.GONE);
                                showContent();
                            }
                        }
                    });
                }

                @Override
                public void onError(String errorMessage) {
                    ApplicationLoader.applicationHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            endReached = true;
                            nextPageProgress.setVisibility(View.GONE);
                            showContent();
                        }
                    });
                }
            };
            // Passes users.size() - 1, which is the number of fetched users not counting the
            // session user at index 0. A first load gives 1 - 1 = 0, and 21 users give 20.
            userFetcher.getUserOrderList(orderCallback, SessionManager.getUserId(), users.size() - 1);
        } catch (Exception e) {
        }
    }

    /**
     * Builds a UserProfile from the session's id, username and picture, so the signed-in account
     * appears as the first grid cell.
     */
    private void addCurrentUser() {
        UserProfile userProfile = new UserProfile();
        userProfile.userId = SessionManager.getUserId();
        userProfile.phone = SessionManager.getUsername();
        userProfile.pictureUrl = SessionManager.getUserPicture();
        users.add(userProfile);
    }

    /**
     * Posted rather than applied at once, so the swap runs on the handler's thread after the work
     * currently queued there.
     */
    private void showLoading() {
        ApplicationLoader.applicationHandler.post(new Runnable() {
            public void run() {
                contentLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Runs after every reply. If the list still holds only the session user, for example because
     * no users came back or the request failed, the statistics screen for that user opens
     * immediately.
     */
    private void showContent() {
        ApplicationLoader.applicationHandler.post(new Runnable() {
            @Override
            public void run() {
                loadingLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);

                if (users.size() == 1) {
                    Bundle bundle = new Bundle();
                    bundle.putString("userid", ((UserProfile) users.get(0)).userId + "");
                    bundle.putString("username", ((UserProfile) users.get(0)).phone);
                    AppUtils.startActivity(ActivitySelectUser.this, ActivityStatistics.class, bundle, false);
                }
            }
        });
    }

    /**
     * Marks this screen as current and refreshes the coin counter. If setupActionBar never
     * assigned coinsText, the try absorbs the failure and super.onResume() still runs.
     */
    @Override
    protected void onResume() {
        try {
            ApplicationLoader.currentActivity = this;
            coinsText.setText(SessionManager.getCounter() + "");
        } catch (Exception e) {
        }
        super.onResume();
    }
}
