/*
 * Lists the signed-in user's coin transfers, either sent or received, fetched through
 * ApiClient.getTransferCoinHistory with the current filterType. onCreate builds the action bar and
 * wires two filter rows that set the radio pair, the column label and filterType before reloading.
 * It then binds CoinHistoryAdapter to items and either loads once or, when offline, shows the
 * reload panel. loadHistory tags each request with a new loadCount value, and the callback drops
 * any answer whose tag is no longer current, so quick filter switches cannot mix rows from two
 * requests.
 */
package com.alrivo.instafollower.ui;

import android.app.ActionBar;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.common.AppUtils;
import com.alrivo.instafollower.common.ApiClient;
import com.alrivo.instafollower.common.ToastHelper;
import com.alrivo.instafollower.common.SessionManager;
import com.alrivo.instafollower.core.ApplicationLoader;
import com.alrivo.instafollower.callback.LikeCallback;
import com.alrivo.instafollower.ui.adapter.CoinHistoryAdapter;

import java.util.ArrayList;

public class ActivityTransferCoinHistory extends ActivityEnhanced {
    
    private ApiClient repository = ApiClient.getInstance();
    
    private ArrayAdapter adapter = null;
    private ArrayList items = new ArrayList();
    /**
     * Either send or receive; the filter rows set it before they call loadHistory, and send is
     * what the first load in onCreate uses.
     */
    private String filterType = "send";
    /** Counts the loads, so that only the answer to the latest one is shown. */
    private int loadCount = 0;
    private LinearLayout loadingLayout;
    private LinearLayout listLayout;
    private LinearLayout notFoundLayout;
    private LinearLayout reloadLayout;
    private RadioButton sendRadio;
    private RadioButton receiveRadio;
    
    /**
     * Same setup as the purchase history screen, but with the transfer history title and icon;
     * exceptions are swallowed, so a failure leaves the bar partly configured and the screen still
     * opens.
     */
    private void setupActionBar() {
        try {
            ActionBar actionBar = this.getActionBar();
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.bg_header));
            View customActionView = this.getLayoutInflater().inflate(R.layout.include_actionbar, null);
            if (SessionManager.hasSpecialOffer()) {
                ImageView imgSpecialOff = (ImageView) customActionView.findViewById(R.id.imgSpecialOff);
                imgSpecialOff.setVisibility(View.VISIBLE);
                imgSpecialOff.startAnimation(AnimationUtils.loadAnimation(ApplicationLoader.applicationContext, R.anim.special_off));
                imgSpecialOff.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.startActivity(ActivityTransferCoinHistory.this, ActivitySpecialOff.class, false);
                    }
                });
            }
            TextView actionBarUserCoins = (TextView) customActionView.findViewById(R.id.txtUserCoins);
            // Appending "" passes text. getCounter returns an int, which setText(int) would treat as
            // a string resource id.
            actionBarUserCoins.setText(SessionManager.getCounter() + "");
            actionBarUserCoins.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            
            TextView actionBarTitle = (TextView) customActionView.findViewById(R.id.txtActionBarTitle);
            actionBarTitle.setText(R.string.menu_transfer_coin_history);
            actionBarTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            
            ImageView imgActionBarIcon = (ImageView) customActionView.findViewById(R.id.imgActionbarIcon);
            imgActionBarIcon.setImageResource(R.drawable.ic_menu_coin_transfer_history_white);
            actionBar.setCustomView(customActionView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        } catch (NullPointerException nullExcp) {
        } catch (Exception ex) {
        }
    }
    
    /**
     * Clearing items and notifying the adapter together keeps the adapter's count in step with
     * items before the new request starts, so rows from the previous filter are gone right away.
     */
    private void loadHistory() {
        showLoading();
        
        items.clear();
        adapter.notifyDataSetChanged();
        // Captures this request's tag. Example: the send load gets 1, then a tap on receive starts
        // load 2; when the send answer arrives, 1 != 2 and it is discarded, so only receive rows
        // appear.
        final int load = ++loadCount;
        LikeCallback callback = new LikeCallback() {
            @Override
            public void onLikesLoaded(final ArrayList list) {
                // A stale answer is ignored before it changes any panel, so an older request
                // cannot replace the loading panel of a newer one.
                if (load != loadCount)
                    return;
                if (list.size() > 0) {
                    ApplicationLoader.applicationHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again on the handler's thread because a new load may start
                            // between the post and the run; without this check, old rows could be
                            // appended after the newer load has cleared items.
                            if (load != loadCount)
                                return;
                            items.addAll(list);
                            adapter.notifyDataSetChanged();
                            showList();
                        }
                    });
                } else {
                    showNotFound();
                }
            }
            
            @Override
            public void onError(String errorMessage) {
                if (load != loadCount)
                    return;
                // EmptyResult means there are no transfers for this filter and shows the not found
                // panel; any other message shows the reload panel.
                if (errorMessage.equals("EmptyResult")) {
                    showNotFound();
                } else {
                    showError();
                }
            }
        };
        // filterType is read when the request is made, which is why the filter row handlers assign
        // it before calling loadHistory.
        repository.getTransferCoinHistory(callback, SessionManager.getUserId(), filterType);
    }
    
    /**
     * All view changes go through ApplicationLoader.applicationHandler, so these methods can be called from
     * repository callbacks as well as from UI code.
     */
    private void showLoading() {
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
    
    private void showError() {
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
    
    private void showNotFound() {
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_transfer_coin_history);
        setupActionBar();
        
        // Column heading naming the other party: the receiver for sent transfers and the sender
        // for received ones.
        final TextView usernameView = (TextView) findViewById(R.id.txtUsername);
        
        // This listener is set before sendRadio and receiveRadio are assigned, but it runs only on
        // a tap after onCreate has returned, when both fields and the adapter exist.
        findViewById(R.id.llFilterSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterType = "send";
                sendRadio.setChecked(true);
                receiveRadio.setChecked(false);
                usernameView.setText(AppUtils.getString(R.string.transfor_receiver));
                loadHistory();
            }
        });
        sendRadio = (RadioButton) findViewById(R.id.rbFilterSend);
        // Not clickable, so taps reach the enclosing row, whose handler checks this button and
        // unchecks the other, keeping exactly one checked.
        sendRadio.setClickable(false);
        
        findViewById(R.id.llFilterReceive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterType = "receive";
                receiveRadio.setChecked(true);
                sendRadio.setChecked(false);
                usernameView.setText(AppUtils.getString(R.string.transfor_sender));
                loadHistory();
            }
        });
        receiveRadio = (RadioButton) findViewById(R.id.rbFilterReceive);
        receiveRadio.setClickable(false);
        
        loadingLayout = (LinearLayout) findViewById(R.id.llLoading);
        listLayout = (LinearLayout) findViewById(R.id.llList);
        notFoundLayout = (LinearLayout) findViewById(R.id.llNotFound);
        reloadLayout = (LinearLayout) findViewById(R.id.llReloadData);
        
        // Retries with the current filterType, so after a failure the user gets the same filter
        // back.
        reloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadHistory();
            }
        });
        
        ListView lvTransfers = (ListView) findViewById(R.id.lvTransfers);
        adapter = new CoinHistoryAdapter(items);
        lvTransfers.setAdapter(adapter);
        
        // When offline no request is made; a later tap on the reload panel or on a filter row
        // calls loadHistory, which does not check the network again.
        if (AppUtils.isNetworkAvailable(ApplicationLoader.applicationContext)) {
            loadHistory();
        } else {
            ToastHelper.showToastResource(R.string.networkNotConnect, 2, false);
            showError();
        }
    }
}
