/*
 * Lists the accounts returned by the server's yesterday top-followers call, with a status line
 * built from the date and award in the answer and a dialog that explains the awards. loadFollowers
 * checks the network, clears the shared list and asks ApiClient for the data. The callback posts
 * its work to the application handler, which fills the list through the adapter and switches
 * between the loading, list, not-found and reload layouts. Each show method hides three layouts
 * and shows one. Because all of them go through the same handler queue, the one posted last is
 * what stays visible.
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
import com.alrivo.instafollower.callback.TagListCallback;
import com.alrivo.instafollower.analytics.AnalyticsTracker;
import com.alrivo.instafollower.common.ApiClient;
import com.alrivo.instafollower.common.AppUtils;
import com.alrivo.instafollower.common.SessionManager;
import com.alrivo.instafollower.common.ToastHelper;
import com.alrivo.instafollower.core.ApplicationLoader;
import com.alrivo.instafollower.ui.adapter.YesterdayTopFollowerAdapter;
import com.alrivo.instafollower.view.MessageDialog;

import java.util.ArrayList;

public class FragmentYesterdayTopFollowers extends Fragment {

    private ApiClient followersService = ApiClient.getInstance();
    private ArrayAdapter adapter = null;
    /**
     * Shared with YesterdayTopFollowerAdapter and refilled in place, so the adapter shows the new
     * rows after notifyDataSetChanged.
     */
    private ArrayList followers = new ArrayList();
    private LinearLayout loadingLayout, listLayout, notFoundLayout, reloadLayout;
    /**
     * Filled only from a successful answer's date and award, so on error it keeps its earlier
     * text.
     */
    private TextView statusText;

    public static Fragment newInstance(Context context) {
        return new FragmentYesterdayTopFollowers();
    }

    private void loadFollowers()
    {
        // With no network no request is sent. A toast is shown, and tapping the reload view calls
        // this method again.
        if (AppUtils.isNetworkAvailable(ApplicationLoader.applicationContext))
        {
            followers.clear();
            showLoading();
            TagListCallback callback = new TagListCallback() {
                @Override
                public void onError(final String message)
                {
                    // Both callback methods do all their work inside a posted Runnable, so the
                    // toast and the view changes go through the application handler.
                    ApplicationLoader.applicationHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // an empty list is reported as an error by the server
                            if (message.equals("EmptyResult"))
                            {
                                showNotFound();
                            }
                            else {
                                // Any other message is shown to the user exactly as the server
                                // sent it, and then the reload view is offered.
                                ToastHelper.showToast(message, 2, false);
                                showReload();
                            }
                        }
                    });
                }

                @Override
                public void onTagsLoaded(final ArrayList list, final String date, final int award) {
                    ApplicationLoader.applicationHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // A null list is treated the same as an empty one and leads to the
                                // not-found view.
                                if (list != null) {
                                    if (list.size() > 0) {
                                        followers.addAll(list);
                                        adapter.notifyDataSetChanged();
                                        showList();
                                    } else {
                                        showNotFound();
                                    }
                                } else {
                                    showNotFound();
                                }
                                // Runs whether or not the list had rows. Each occurrence of the
                                // literal text date and award in the template is replaced by the
                                // value; for example, an award of 50 turns award into 50.
                                statusText.setText(AppUtils.getString(R.string.top_followers_user_award).replace("date", "" + date).replace("award", "" + award));
                            }catch (Exception e)
                            {
                                // Any exception in the block ends up here. showList or
                                // showNotFound may already be posted, but the reload post comes
                                // after it in the queue, so the reload view is the one left
                                // showing.
                                showReload();
                            }
                        }
                    });
                }
            };
            // The request carries only the user id from SessionManager; unlike the transfer
            // history, it has no filter.
            followersService.getYesterdayTopFollower(callback, SessionManager.getUserId());
        } else {
            ToastHelper.showToastResource(R.string.networkNotConnect, 2, false);
            showReload();
        }
    }
    private void showReload()
    {
        ApplicationLoader.applicationHandler.post(new Runnable() {
            @Override
            public void run() {
                listLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                notFoundLayout.setVisibility(View.GONE);
                reloadLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private void showList()
    {
        ApplicationLoader.applicationHandler.post(new Runnable() {
            @Override
            public void run() {
                reloadLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                notFoundLayout.setVisibility(View.GONE);
                listLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private void showLoading()
    {
        ApplicationLoader.applicationHandler.post(new Runnable() {
            @Override
            public void run() {
                reloadLayout.setVisibility(View.GONE);
                listLayout.setVisibility(View.GONE);
                notFoundLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private void showNotFound()
    {
        ApplicationLoader.applicationHandler.post(new Runnable() {
            @Override
            public void run() {
                reloadLayout.setVisibility(View.GONE);
                listLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                notFoundLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private void showAwardDialog()
    {
        // The dialog shows the fixed award text with one button: the negative button is hidden and
        // the positive one only closes the dialog.
        final MessageDialog dialog=new MessageDialog(ApplicationLoader.currentActivity, 0);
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
        View v = inflater.inflate(R.layout.fragment_yesterday_top_follower, null);

        TextView txtDesc=(TextView)v.findViewById(R.id.txtDesc);
        txtDesc.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);

        TextView txtAwards=(TextView)v.findViewById(R.id.txtAwards);
        txtAwards.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
        v.findViewById(R.id.txtAwards).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAwardDialog();
            }
        });

        statusText=(TextView) v.findViewById(R.id.txtUserStatus);
        statusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        loadingLayout = (LinearLayout) v.findViewById(R.id.LLLoading);
        listLayout = (LinearLayout) v.findViewById(R.id.LLList);
        notFoundLayout = (LinearLayout) v.findViewById(R.id.LLNoFound);
        reloadLayout = (LinearLayout) v.findViewById(R.id.LLReload);
        // Tapping the reload area retries the whole load, including the network check.
        reloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFollowers();
            }
        });

        // The adapter must exist before loadFollowers runs, since a successful answer calls
        // notifyDataSetChanged on it.
        adapter = new YesterdayTopFollowerAdapter(followers);
        ListView listView = (ListView)v.findViewById(R.id.lvList);
        listView.setAdapter(adapter);
        // The first load starts while the view is being built, before it is returned.
        loadFollowers();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.getInstance().trackScreen("Fragment Yesterday Top Followers");

    }
}
