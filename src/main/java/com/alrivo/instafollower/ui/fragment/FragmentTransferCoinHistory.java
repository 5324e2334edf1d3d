/*
 * Shows the coin transfers for the user id from SessionManager, either those sent or those
 * received, in a list backed by one shared ArrayList. The Send and Receive rows set filterType,
 * update the radios and the column label, and call loadHistory, which asks ApiClient for the
 * history and gets the answer through a callback. Four layouts (loading, list, not found, reload)
 * share one area, and each show method hides three of them and shows one. A load counter lets only
 * the newest request change the screen.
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
import android.widget.RadioButton;
import android.widget.TextView;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.callback.LikeCallback;
import com.alrivo.instafollower.common.ApiClient;
import com.alrivo.instafollower.common.AppUtils;
import com.alrivo.instafollower.common.SessionManager;
import com.alrivo.instafollower.common.ToastHelper;
import com.alrivo.instafollower.analytics.AnalyticsTracker;
import com.alrivo.instafollower.core.ApplicationLoader;
import com.alrivo.instafollower.ui.adapter.CoinHistoryAdapter;

import java.util.ArrayList;

public class FragmentTransferCoinHistory extends Fragment {

    private ApiClient transferService = ApiClient.getInstance();
    /**
     * Set in onCreateView. loadHistory calls notifyDataSetChanged on it, so it must exist before
     * the first load.
     */
    private ArrayAdapter adapter = null;
    /**
     * Row list handed to CoinHistoryAdapter. It is cleared and refilled in place rather than
     * replaced, so the adapter keeps reading the same list.
     */
    private ArrayList transfers = new ArrayList();
    private LinearLayout loadingLayout, listLayout, notFoundLayout, reloadLayout;
    private RadioButton sendRadio, receiveRadio;
    /**
     * Sent to the server as the history filter. It starts as "send", so the first load made from
     * onCreateView lists sent transfers.
     */
    private String filterType="send";
    /** Counts the loads, so that only the answer to the latest one is shown. */
    private int loadCount = 0;

    public static Fragment newInstance(Context context) {
        // The context argument is not used; each call builds a new fragment with the default
        // filter.
        return new FragmentTransferCoinHistory();
    }

    /**
     * Each call fetches the history again using whatever filterType is set at that moment. The old
     * rows are dropped first and an earlier call's answer is ignored, so results are never
     * appended to a previous list.
     */
    private void loadHistory()
    {
        showLoading();
        // Emptying the list and notifying the adapter straight away keeps the previous filter's
        // rows from showing while the new request runs.
        transfers.clear();
        adapter.notifyDataSetChanged();
        // Each load captures its own number. If the user taps Send and then Receive, loads 1 and 2
        // are issued; when load 1 answers, 1 != 2, so its result is dropped.
        final int load = ++loadCount;
        LikeCallback callback = new LikeCallback() {
            @Override
            public void onError(String error)
            {
                if (load != loadCount)
                    return;
                // an empty history is reported as an error by the server
                if (error.equals("EmptyResult"))
                {
                    showNotFound();
                }
                else {
                    showReload();
                }
            }

            @Override
            public void onLikesLoaded(final ArrayList history) {
                if (load != loadCount)
                    return;
                // An empty but successful answer leads to the same not-found view as the
                // EmptyResult error.
                if (history.size()>0)
                {
                    ApplicationLoader.applicationHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again inside the Runnable because a newer load can start
                            // between the callback and the moment the handler runs this. Adding
                            // the rows then would mix the rows of two filters.
                            if (load != loadCount)
                                return;
                            transfers.addAll(history);
                            adapter.notifyDataSetChanged();
                            showList();
                        }
                    });
                }
                else {
                    showNotFound();
                }
            }
        };
        // The request uses filterType as it is at this moment, so a later filter change does not
        // affect this call.
        transferService.getTransferCoinHistory(callback, SessionManager.getUserId(), filterType);
    }

    /**
     * Each show method makes its change inside a Runnable posted to the application handler. Calls
     * from the callbacks and from the UI go through one queue, so the state posted last is the one
     * left visible.
     */
    private void showLoading()
    {
        ApplicationLoader.applicationHandler.post(new Runnable() {
            @Override
            public void run() {
                listLayout.setVisibility(View.GONE);
                notFoundLayout.setVisibility(View.GONE);
                reloadLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
            }
        });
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

    private void showNotFound()
    {
        ApplicationLoader.applicationHandler.post(new Runnable() {
            @Override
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
            @Override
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
        View v = inflater.inflate(R.layout.fragment_transfer_coin_history, null);

        // Column label that reads as receiver when sent transfers are listed and as sender when
        // received ones are.
        final TextView usernameText=(TextView)v.findViewById(R.id.txtUsername);

        v.findViewById(R.id.llFilterSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterType="send";
                sendRadio.setChecked(true);
                receiveRadio.setChecked(false);
                usernameText.setText(AppUtils.getString(R.string.transfor_receiver));
                loadHistory();
            }
        });
        sendRadio=(RadioButton)v.findViewById(R.id.rbFilterSend);
        // The radio does not take taps itself. Its checked state is set only by the two row
        // listeners, which check one radio and clear the other.
        sendRadio.setClickable(false);

        v.findViewById(R.id.llFilterReceive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterType="receive";
                receiveRadio.setChecked(true);
                sendRadio.setChecked(false);
                usernameText.setText(AppUtils.getString(R.string.transfor_sender));
                loadHistory();
            }
        });
        receiveRadio=(RadioButton)v.findViewById(R.id.rbFilterReceive);
        receiveRadio.setClickable(false);
        loadingLayout = (LinearLayout) v.findViewById(R.id.llLoading);
        listLayout = (LinearLayout) v.findViewById(R.id.llList);
        notFoundLayout = (LinearLayout) v.findViewById(R.id.llNotFound);
        reloadLayout = (LinearLayout) v.findViewById(R.id.llReloadData);
        // Retries with the current filter. Unlike the first load, this path does not check the
        // network first.
        reloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadHistory();
            }
        });

        // Built before the first loadHistory call, which needs adapter to be set.
        adapter = new CoinHistoryAdapter(transfers);
        ListView listView = (ListView)v.findViewById(R.id.lvTransfers);
        listView.setAdapter(adapter);

        // With no network no request is made. A toast is shown and the reload view lets the user
        // retry.
        if (AppUtils.isNetworkAvailable(ApplicationLoader.currentActivity)) {
            loadHistory();
        } else {
            ToastHelper.showToastResource(R.string.networkNotConnect, 2, false);
            showReload();
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports this screen to analytics each time the fragment resumes, not only when its view
        // is first created.
        AnalyticsTracker.getInstance().trackScreen("Fragment Transfer Coin History");

    }
}
