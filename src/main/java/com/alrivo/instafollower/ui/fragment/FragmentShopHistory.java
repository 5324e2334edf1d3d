/*
 * Lists the current user's shop purchase history fetched from the server and switches among four
 * panels: loading, list, not found and reload. onCreateView binds the panels and the adapter, then
 * calls loadHistory or, with no network, shows the reload panel; tapping the reload panel calls
 * loadHistory again. Results are appended to historyItems, the list the adapter was built on, and
 * the adapter is notified on the application handler.
 */
package com.alrivo.instafollower.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.analytics.AnalyticsTracker;
import com.alrivo.instafollower.callback.FollowingCallback;
import com.alrivo.instafollower.common.ApiClient;
import com.alrivo.instafollower.common.AppUtils;
import com.alrivo.instafollower.common.SessionManager;
import com.alrivo.instafollower.common.ToastHelper;
import com.alrivo.instafollower.core.ApplicationLoader;
import com.alrivo.instafollower.ui.adapter.ShopHistoryAdapter;

import java.util.ArrayList;

public class FragmentShopHistory extends Fragment {

    private ApiClient shopService = ApiClient.getInstance();

    private LinearLayout loadingLayout;
    private LinearLayout notFoundLayout;
    private LinearLayout reloadLayout;
    private LinearLayout listLayout;

    /**
     * Created in onCreateView over historyItems; the success path of loadHistory dereferences it.
     */
    private ArrayAdapter historyAdapter = null;
    /**
     * Backing list shared with the adapter; it is cleared and filled in place and never
     * reassigned.
     */
    private ArrayList historyItems = new ArrayList();

    /**
     * The context argument is not used; each call returns a fresh fragment.
     */
    public static Fragment createInstance(final Context context) {

        return new FragmentShopHistory();
    }

    /**
     * Shows the loading panel, empties the backing list so a reload does not duplicate rows, and
     * requests the history. A non-empty result is appended and shown. An empty result or the
     * "EmptyResult" error shows the not-found panel, and any other error shows the reload panel.
     */
    private void loadHistory() {

        showLoading();
        historyItems.clear();

        FollowingCallback historyCallback = new FollowingCallback() {

            @Override
            public void onFollowingLoaded(final ArrayList history) {

                // The append and the notify both run on the application handler, so the list and
                // the adapter change together there.
                if (history.size() > 0) {
                    ApplicationLoader.applicationHandler.post(new Runnable() {

                        @Override
                        public void run() {

                            historyItems.addAll(history);
                            historyAdapter.notifyDataSetChanged();
                            showList();
                        }
                    });
                } else
                    showNotFound();
            }

            @Override
            public void onError(String errorCode) {

                if (errorCode.equals("EmptyResult"))
                    showNotFound();
                else
                    showReload();
            }
        };

        shopService.getShopHistory(historyCallback, SessionManager.getUserId());
    }

    /**
     * Each show method hides the other three panels and shows one through a post to the
     * application handler, so the callbacks may call it from any thread.
     */
    private void showLoading() {

        ApplicationLoader.applicationHandler.post(new Runnable() {
            public void run() {
                listLayout.setVisibility(View.GONE);
                notFoundLayout.setVisibility(View.GONE);
                reloadLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private void showReload() {

        ApplicationLoader.applicationHandler.post(new Runnable() {
            public void run() {
                listLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                notFoundLayout.setVisibility(View.GONE);
                reloadLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private void showNotFound() {

        ApplicationLoader.applicationHandler.post(new Runnable() {
            public void run() {
                listLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                reloadLayout.setVisibility(View.GONE);
                notFoundLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private void showList() {

        ApplicationLoader.applicationHandler.post(new Runnable() {
            public void run() {
                loadingLayout.setVisibility(View.GONE);
                reloadLayout.setVisibility(View.GONE);
                notFoundLayout.setVisibility(View.GONE);
                listLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_shop_history, null);

        loadingLayout = (LinearLayout) view.findViewById(R.id.llLoading);
        listLayout = (LinearLayout) view.findViewById(R.id.llList);
        notFoundLayout = (LinearLayout) view.findViewById(R.id.llNotFound);
        reloadLayout = (LinearLayout) view.findViewById(R.id.llReloadData);
        reloadLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadHistory();
            }
        });

        ListView listView = (ListView) view.findViewById(R.id.lvTransfers);

        // the adapter must exist before a reload can deliver results
        historyAdapter = new ShopHistoryAdapter(historyItems);
        listView.setAdapter(historyAdapter);

        // Without a network the request is skipped, and the reload panel offers a retry through
        // its click listener.
        if (AppUtils.isNetworkAvailable(ApplicationLoader.currentActivity)) {
            loadHistory();
        } else {
            ToastHelper.showToastResource(R.string.networkNotConnect, 2, false);
            showReload();
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records a screen view on every resume; the history itself is loaded only in onCreateView
        // or by tapping the reload panel.
        AnalyticsTracker.getInstance().trackScreen("Fragment Shop History");
    }
}
