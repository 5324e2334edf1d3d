/*
 * Searches users by name and either returns the chosen user to the caller or opens their profile.
 * performSearch first queries InstagramApi.searchUsers. When that yields no users, or fails with
 * anything other than "login_required", searchAppService asks ApiClient.searchUsername instead.
 * Only those fallback results get their pictures filled in, one user at a time, by
 * loadUserDetails. Every callback captures searchCount when its request starts and does nothing if
 * a newer search has begun, because users is shared by all of them and is cleared for each search.
 * Past queries are kept in preferences and feed the input's autocomplete list.
 */
package com.alrivo.instafollower.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.common.ApiClient;
import com.alrivo.instafollower.common.AppUtils;
import com.alrivo.instafollower.common.Prefs;
import com.alrivo.instafollower.common.SessionManager;
import com.alrivo.instafollower.common.ToastHelper;
import com.alrivo.instafollower.api.InstagramApi;
import com.alrivo.instafollower.core.ApplicationLoader;
import com.alrivo.instafollower.callback.AccountCallback;
import com.alrivo.instafollower.callback.OrderCallback;
import com.alrivo.instafollower.callback.SearchCallback;
import com.alrivo.instafollower.model.UserProfile;
import com.alrivo.instafollower.ui.adapter.WordListAdapter;
import com.alrivo.instafollower.ui.adapter.SearchAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class ActivitySearch extends ActivityEnhanced implements View.OnClickListener {

    /**
     * When true, picking a user sets a RESULT_OK result and finishes; when false, it opens
     * ActivityUserInfo. It is read from the "returnResult" extra and stays false when that extra
     * is missing.
     */
    private boolean returnResult = false;
    private boolean likeOrViewMode;
    private LinearLayout loadingLayout, contentLayout, reloadLayout;
    private ProgressBar progressBar;
    private TextView statusText;
    private Set searchHistory;
    private ArrayAdapter adapter;
    private AutoCompleteTextView searchInput;
    /**
     * Rows behind the adapter, shared by the search callbacks and the picture loader; cleared at
     * the start of each search.
     */
    private ArrayList users = new ArrayList();
    /** Counts the searches, so that answers to an earlier one are dropped. */
    private int searchCount = 0;
    private ApiClient searchService = ApiClient.getInstance();
    private InstagramApi userDetailService = InstagramApi.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("returnResult")) {
                returnResult = bundle.getBoolean("returnResult");
            }
            if (bundle.containsKey("isForLikeOrView")) {
                likeOrViewMode = bundle.getBoolean("isForLikeOrView");
            }
        }

        setupActionBar();

        loadingLayout = ((LinearLayout) findViewById(R.id.llLoading));
        contentLayout = ((LinearLayout) findViewById(R.id.llContent));
        reloadLayout = ((LinearLayout) findViewById(R.id.llReload));
        reloadLayout.setOnClickListener(this);

        statusText = ((TextView) findViewById(R.id.txtStatus));
        progressBar = ((ProgressBar) findViewById(R.id.loading));

        ListView lv = (ListView) findViewById(R.id.lvUserList);
        searchInput = ((AutoCompleteTextView) findViewById(R.id.etStr));
        searchInput.setTypeface(AppUtils.getTypeface("font/iransans.ttf"));
        searchInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

        // Search history is kept as a string set under "SEARCH_HISTORY"; a new empty set is used
        // when nothing is stored. It is a copy: a change to the stored set itself is never saved.
        searchHistory = new HashSet(Prefs.getStringSet(ApplicationLoader.applicationContext, "SEARCH_HISTORY", new HashSet()));
        // showHistory sets the adapter on searchInput, so it can only run after searchInput is
        // found above.
        showHistory();

        findViewById(R.id.imgSearchUser).setOnClickListener(this);

        adapter = new SearchAdapter(users);
        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                UserProfile user = (UserProfile) users.get(position);
                // Rows without a user id cannot be opened or returned, so taps on them do nothing.
                if (!AppUtils.isEmpty(user.userId)) { // must has user id
                    // The code reads phone as the username. The same key names are used in the returned Intent and in the
                    // Bundle.
                    if (returnResult) {
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("userid", user.userId);
                        resultIntent.putExtra("username", user.phone);
                        // Only the result path carries the picture URL. The profile screen gets
                        // the id as a string, plus the username.
                        resultIntent.putExtra("userpic", user.pictureUrl);
                        ActivitySearch.this.setResult(Activity.RESULT_OK, resultIntent);
                        ActivitySearch.this.finish();
                    } else {
                        Bundle userBundle = new Bundle();
                        userBundle.putString("userid", "" + user.userId);
                        userBundle.putString("username", user.phone);
                        AppUtils.startActivity(ActivitySearch.this, ActivityUserInfo.class, userBundle, false);
                    }
                }
            }
        });
    }

    private void setupActionBar() {
        try {
            ActionBar actionBar = getActionBar();
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.bg_header));

            View customView = getLayoutInflater().inflate(R.layout.include_actionbar, null);

            // The special offer icon is shown, animated and made a link to ActivitySpecialOff only
            // when SessionManager.hasSpecialOffer is true; otherwise it keeps its layout
            // visibility.
            if (SessionManager.hasSpecialOffer()) {
                ImageView imgSpecialOff = (ImageView) customView.findViewById(R.id.imgSpecialOff);
                imgSpecialOff.setVisibility(View.VISIBLE);
                imgSpecialOff.startAnimation(AnimationUtils.loadAnimation(ApplicationLoader.applicationContext, R.anim.special_off));
                imgSpecialOff.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppUtils.startActivity(ActivitySearch.this, ActivitySpecialOff.class, false);
                    }
                });
            }

            TextView tv = (TextView) customView.findViewById(R.id.txtUserCoins);
            tv.setText("" + SessionManager.getCounter());
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

            tv = (TextView) customView.findViewById(R.id.txtActionBarTitle);
            tv.setText(R.string.search_username);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

            ImageView iv = (ImageView) customView.findViewById(R.id.imgActionbarIcon);
            iv.setImageResource(R.drawable.ic_menu_search_white);

            ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            actionBar.setCustomView(customView, layout);
        } catch (Exception ignored) {
        }
    }

    // Fetches the picture of each listed user in turn, stopping after the first few entries
    private void loadUserDetails(final int index) {
        // Runs as a chain: each reply, loaded or failed, starts the next index while index + 1 <
        // users.size() and index <= 4. With ten users, indices 0 to 5 are fetched, six at most;
        // with three users, it stops after index 2. Capturing searchCount without incrementing
        // keeps the chain in the same search.
        final int search = searchCount;
        AccountCallback callBack = new AccountCallback() {
            @Override
            public void onAccountLoaded(final UserProfile user) {
                ApplicationLoader.applicationHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A stale reply is dropped before users.get(index), since a newer search
                        // may have cleared or refilled users and the index would point elsewhere.
                        if (search != searchCount)
                            return;
                        UserProfile rowUser = (UserProfile) users.get(index);
                        // Only pictureUrl is copied from the fetched profile; the rest of the row
                        // stays as the search returned it.
                        rowUser.pictureUrl = user.pictureUrl;
                        users.set(index, rowUser);
                        adapter.notifyDataSetChanged();

                        if (index + 1 < users.size() && index <= 4) {
                            loadUserDetails(index + 1);
                        }
                    }
                });
            }

            @Override
            public void onError(String result) {
                ApplicationLoader.applicationHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed fetch leaves that row's picture unchanged and still moves on to
                        // the next index under the same limits.
                        if (search == searchCount && index + 1 < users.size() && index <= 4) {
                            loadUserDetails(index + 1);
                        }
                    }
                });
            }
        };

        // The fetch is keyed by the row's userId, and its result is applied only inside the posted
        // runnables above.
        userDetailService.getUserInfo(((UserProfile) users.get(index)).userId, callBack);
    }

    private void addToHistory(String query) {
        // Empty queries and duplicates are not stored. The set has no order, so suggestions do
        // not follow recency.
        if (query.length() > 0 && !searchHistory.contains(query)) {
            searchHistory.add(query);
            // The whole set is saved after each addition, and the suggestion adapter is rebuilt so
            // the new query is offered at once.
            Prefs.putStringSet(ApplicationLoader.applicationContext, "SEARCH_HISTORY", searchHistory);

            showHistory();
        }
    }

    private void showHistory() {
        // A new WordListAdapter is built each time from an array copy of the set, so later changes
        // to the set need another call here.
        WordListAdapter historyAdapter = new WordListAdapter(this, (String[]) searchHistory.toArray(new String[searchHistory.size()]));
        searchInput.setAdapter(historyAdapter);
    }

    private void performSearch() {
        try {
            // History is updated before the empty check; addToHistory itself skips an empty query.
            addToHistory(searchInput.getText().toString().trim());
            users.clear();
            // Incrementing here makes every callback from earlier searches, including a running
            // picture chain, drop its result. This happens even for an empty query, so pending
            // replies are dropped then too.
            final int search = ++searchCount;

            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);

            final String username = searchInput.getText().toString().trim();

            // An empty query sends nothing. The status text becomes a prompt, the spinner is
            // hidden, and the input shakes and takes focus again.
            if (username.length() > 0) {
                contentLayout.setVisibility(View.GONE);
                reloadLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                statusText.setText(R.string.loading);
                loadingLayout.setVisibility(View.VISIBLE);

                SearchCallback callBack = new SearchCallback() {
                    @Override
                    public void onSearchResult(final ArrayList items, String query) {
                        ApplicationLoader.applicationHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (search != searchCount)
                                    return;
                                // The searchUsers result is used first. If it adds no users,
                                // searchAppService asks searchService for the same name.
                                if (items != null && items.size() > 0) {
                                    users.addAll(items);
                                }
                                // Results from this first source are shown without starting
                                // loadUserDetails.
                                if (users.size() > 0) {
                                    loadingLayout.setVisibility(View.GONE);
                                    contentLayout.setVisibility(View.VISIBLE);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    searchAppService();
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(final String result) {
                        ApplicationLoader.applicationHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (search != searchCount)
                                    return;
                                // A "login_required" error logs the user out instead of falling
                                // back; every other error tries searchAppService.
                                if (result.equals("login_required")) {
                                    ToastHelper.showToastResource(R.string.login_again, 2, false);

                                    SessionManager.logout(ActivitySearch.this);
                                } else {
                                    searchAppService();
                                }
                            }
                        });
                    }
                };

                userDetailService.searchUsers(username, callBack);
            } else {
                statusText.setText(R.string.search_user);
                progressBar.setVisibility(View.INVISIBLE);

                searchInput.startAnimation(AnimationUtils.loadAnimation(ApplicationLoader.applicationContext, R.anim.shake_anim));
                searchInput.requestFocus();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Second search source, used when the first gives nothing. It reuses the current searchCount,
     * and it reads the query again from the input rather than taking it from performSearch.
     */
    private void searchAppService() {
        final int search = searchCount;
        OrderCallback ordersCallback = new OrderCallback() {
            @Override
            public void onOrdersLoaded(final ArrayList items) {
                ApplicationLoader.applicationHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (search != searchCount)
                            return;
                        if (items != null && items.size() > 0) {
                            users.addAll(items);
                        }

                        // The picture chain starts from index 0 before the list is shown; its
                        // replies arrive later through the handler.
                        if (users.size() > 0) {
                            loadUserDetails(0);

                            loadingLayout.setVisibility(View.GONE);
                            contentLayout.setVisibility(View.VISIBLE);
                            adapter.notifyDataSetChanged();
                        } else {
                            contentLayout.setVisibility(View.GONE);
                            loadingLayout.setVisibility(View.VISIBLE);
                            statusText.setText(R.string.searchNotFound);
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    }
                });
            }

            @Override
            public void onError(final String result) {
                ApplicationLoader.applicationHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (search != searchCount)
                            return;
                        // EmptyResult is shown the same way as an empty list. Any other error
                        // swaps the loading layout for the reload layout, and tapping that runs
                        // performSearch again.
                        if (result.equals("EmptyResult")) {
                            contentLayout.setVisibility(View.GONE);
                            loadingLayout.setVisibility(View.VISIBLE);
                            statusText.setText(R.string.searchNotFound);
                            progressBar.setVisibility(View.INVISIBLE);
                        } else {
                            loadingLayout.setVisibility(View.GONE);
                            reloadLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        };

        searchService.searchUsername(ordersCallback, SessionManager.getUserId(), searchInput.getText().toString().trim());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgSearchUser:
                // The search icon plays its click animation and the search starts 100 ms later
                // through the handler; the reload layout starts the search at once.
                findViewById(R.id.imgSearchUser).startAnimation(AnimationUtils.loadAnimation(ApplicationLoader.applicationContext, R.anim.click_anim));
                ApplicationLoader.applicationHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        performSearch();
                    }
                }, 100);
                break;

            case R.id.llReload:
                performSearch();
                break;
        }
    }
}
