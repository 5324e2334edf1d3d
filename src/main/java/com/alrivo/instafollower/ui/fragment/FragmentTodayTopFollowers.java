/*
 * Fetches today's top followers for the signed-in user and shows them in a list, switching among
 * four exclusive panels: loading, list, empty and reload. onCreateView binds the views and adapter
 * and then starts loadFollowers; tapping the reload panel starts it again. Results from the
 * repository callback are posted to the application handler, which appends them to the shared
 * followers list behind the adapter and fills the status text. Panel changes are also posted, so
 * they take effect in the order they were posted. loadFollowers must not run before onCreateView
 * has assigned the views and adapter.
 */
package com.alrivo.instafollower.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.common.ApiClient;
import com.alrivo.instafollower.common.AppUtils;
import com.alrivo.instafollower.common.SessionManager;
import com.alrivo.instafollower.common.ToastHelper;
import com.alrivo.instafollower.analytics.AnalyticsTracker;
import com.alrivo.instafollower.callback.MediaCallback;
import com.alrivo.instafollower.core.ApplicationLoader;
import com.alrivo.instafollower.ui.adapter.TodayTopFollowerAdapter;
import com.alrivo.instafollower.view.MessageDialog;

import java.util.ArrayList;

public class FragmentTodayTopFollowers extends Fragment {

    private TextView userStatus;
    private LinearLayout reloadLayout, loadingLayout, listLayout, noFoundLayout;

    private ApiClient repository = ApiClient.getInstance();

    private ArrayAdapter adapter = null;
    /**
     * Backing list handed to the adapter in onCreateView; loadFollowers clears it and the success
     * callback appends to it, followed by notifyDataSetChanged.
     */
    private ArrayList followers = new ArrayList<>();

    /**
     * Returns a fresh fragment with no arguments; the context parameter is not read.
     */
    public static Fragment newInstance(Context context) {
        return new FragmentTodayTopFollowers();
    }

    /**
     * Without a network connection no request is made: a toast appears and the reload panel is
     * shown instead.
     */
    private void loadFollowers() {
        if (AppUtils.isNetworkAvailable(ApplicationLoader.applicationContext)) {
            // Clearing first stops a retry from appending a second copy of earlier results.
            followers.clear();
            showLoading();
            MediaCallback callback = new MediaCallback() {
                @Override
                public void onError(final String message) {
                    ApplicationLoader.applicationHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The "EmptyResult" message is treated as "no followers" and shows the
                            // empty panel instead of an error toast.
                            if (message.equals("EmptyResult")) {
                                showEmpty();
                            } else {
                                ToastHelper.showToast(message, 2, false);
                                showReload();
                            }
                        }
                    });
                }

                @Override
                public void onMediaLoaded(final ArrayList list, final int count, final int position) {
                    ApplicationLoader.applicationHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // A null list and an empty list both lead to the empty panel, but
                                // the status text below is still updated in either case.
                                if (list != null) {
                                    if (list.size() > 0) {
                                        followers.addAll(list);
                                        adapter.notifyDataSetChanged();
                                        showList();
                                    } else {
                                        showEmpty();
                                    }
                                } else {
                                    showEmpty();
                                }
                                // the status text holds "follow" and "pos" placeholders
                                String positionText = (position == 0) ? "--" : "" + position;
                                // replace swaps every occurrence, "follow" first and then "pos".
                                // For example, with count 12 and position 3 the text gets "12" and
                                // "3"; with position 0 it gets "--".
                                userStatus.setText(AppUtils.getString(R.string.top_followers_user_status)
                                        .replace("follow", "" + count).replace("pos", positionText));
                            } catch (Exception e) {
                                // Any exception while filling the list or the status text falls
                                // back to the reload panel.
                                showReload();
                            }
                        }
                    });
                }
            };
            // The callback may fire off the UI thread, so each handler above posts its work to the
            // application handler.
            repository.getTodayTopFollower(callback, SessionManager.getUserId());
        } else {
            ToastHelper.showToastResource(R.string.networkNotConnect, 2, false);
            showReload();
        }
    }

    /**
     * Each show method hides the other three panels and shows one, so after the last posted
     * runnable runs exactly one panel is visible.
     */
    private void showReload() {
        ApplicationLoader.applicationHandler.post(new Runnable() {
            @Override
            public void run() {
                listLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                noFoundLayout.setVisibility(View.GONE);
                reloadLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Called only after followers has been filled and the adapter notified.
     */
    private void showList() {
        ApplicationLoader.applicationHandler.post(new Runnable() {
            @Override
            public void run() {
                reloadLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                noFoundLayout.setVisibility(View.GONE);
                listLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Posted at the start of each load, before the request is sent.
     */
    private void showLoading() {
        ApplicationLoader.applicationHandler.post(new Runnable() {
            @Override
            public void run() {
                reloadLayout.setVisibility(View.GONE);
                listLayout.setVisibility(View.GONE);
                noFoundLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Used for an "EmptyResult" error and for a null or empty result list.
     */
    private void showEmpty() {
        ApplicationLoader.applicationHandler.post(new Runnable() {
            @Override
            public void run() {
                reloadLayout.setVisibility(View.GONE);
                listLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                noFoundLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * One-button message dialog shown over the current activity; the positive button only
     * dismisses it.
     */
    private void showAwardDialog() {
        final MessageDialog dialog = new MessageDialog(ApplicationLoader.currentActivity, 0);
        dialog.messageText.setText(R.string.top_followers_award);
        dialog.negativeButton.setVisibility(View.GONE);
        dialog.positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager attaches the returned view.
        View view = inflater.inflate(R.layout.fragment_today_top_follower, null);
        ((TextView) view.findViewById(R.id.txtDesc)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        ((TextView) view.findViewById(R.id.txtAwards)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        view.findViewById(R.id.txtAwards).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAwardDialog();
            }
        });
        userStatus = (TextView) view.findViewById(R.id.txtUserStatus);
        userStatus.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        loadingLayout = (LinearLayout) view.findViewById(R.id.LLLoading);
        listLayout = (LinearLayout) view.findViewById(R.id.LLList);
        noFoundLayout = (LinearLayout) view.findViewById(R.id.LLNoFound);
        reloadLayout = (LinearLayout) view.findViewById(R.id.LLReload);
        // Tapping the reload panel clears the list and runs the whole load again.
        reloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadFollowers();
            }
        });
        // The adapter wraps the same followers list object, so later addAll calls show up after
        // notifyDataSetChanged.
        adapter = new TodayTopFollowerAdapter(followers);
        ((ListView) view.findViewById(R.id.lvList)).setAdapter(adapter);
        // A new load starts each time the view is created, for example after the fragment returns
        // from the back stack.
        loadFollowers();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen to analytics on every resume, not only on first creation.
        AnalyticsTracker.getInstance().trackScreen("Fragment Today Top Followers");
    }
}
