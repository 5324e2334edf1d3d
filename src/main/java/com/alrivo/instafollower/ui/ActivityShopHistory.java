/*
 * Shows the signed-in user's purchase history as a list, fetched with ApiClient.getShopHistory for
 * the id from SessionManager.getUserId(). onCreate builds a custom action bar, finds four panels
 * (loading, list, not found, reload), binds ShopHistoryAdapter to the items list, and then either
 * calls loadHistory or, with no network, shows a toast and the reload panel. loadHistory switches
 * to the loading panel and hands the repository a callback, which fills items and picks the panel
 * that stays visible. Tapping the reload panel runs loadHistory again.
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
import android.widget.TextView;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.common.ApiClient;
import com.alrivo.instafollower.common.AppUtils;
import com.alrivo.instafollower.common.SessionManager;
import com.alrivo.instafollower.common.ToastHelper;
import com.alrivo.instafollower.core.ApplicationLoader;
import com.alrivo.instafollower.callback.FollowingCallback;
import com.alrivo.instafollower.ui.adapter.ShopHistoryAdapter;

import java.util.ArrayList;

public class ActivityShopHistory extends ActivityEnhanced implements View.OnClickListener {
    
    private ApiClient repository = ApiClient.getInstance();
    
    /**
     * Assigned in onCreate before the first loadHistory; the load callback calls
     * notifyDataSetChanged on it, so no load may start before onCreate binds it.
     */
    private ArrayAdapter adapter = null;
    /**
     * Rows handed to ShopHistoryAdapter in onCreate; loadHistory clears it and the posted callback
     * runnable appends to it before notifying the adapter.
     */
    private ArrayList items = new ArrayList();
    /**
     * Each of the four show methods makes one of these panels visible and hides the other three.
     */
    private LinearLayout loadingLayout;
    private LinearLayout listLayout;
    private LinearLayout notFoundLayout;
    private LinearLayout reloadLayout;
    
    /**
     * Replaces the default action bar with include_actionbar, filled with the user's coin count,
     * this screen's title and icon, and, when SessionManager reports an offer, an animated badge
     * that opens ActivitySpecialOff. Any exception, including one from a null getActionBar(), is
     * caught and dropped, so the screen still opens with whatever part of the setup ran before the
     * failure.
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
                        AppUtils.startActivity(ActivityShopHistory.this, ActivitySpecialOff.class, false);
                    }
                });
            }
            TextView actionBarUserCoins = (TextView) customActionView.findViewById(R.id.txtUserCoins);
            // Appending "" passes text. getCounter returns an int, which setText(int) would treat as
            // a string resource id.
            actionBarUserCoins.setText(SessionManager.getCounter() + "");
            actionBarUserCoins.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            
            TextView actionBarTitle = (TextView) customActionView.findViewById(R.id.txtActionBarTitle);
            actionBarTitle.setText(R.string.menu_buy_history);
            actionBarTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            
            ImageView imgActionBarIcon = (ImageView) customActionView.findViewById(R.id.imgActionbarIcon);
            imgActionBarIcon.setImageResource(R.drawable.ic_shop_history_white);
            // Attached last, after its children are filled; if any step above throws, this line is
            // skipped and the custom view never appears.
            actionBar.setCustomView(customActionView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        } catch (NullPointerException nullExcp) {
        } catch (Exception ex) {
        }
    }
    
    /**
     * Order matters: showLoading posts first, so the loading panel is queued on the handler ahead
     * of any result panel that the callback posts later.
     */
    private void loadHistory() {
        showLoading();
        
        items.clear();
        FollowingCallback callback = new FollowingCallback() {
            @Override
            public void onFollowingLoaded(final ArrayList list) {
                // For a non-empty result, items and the adapter are changed only inside the posted
                // runnable, on the handler's thread. Example: a list of 3 entries is appended, the
                // adapter is refreshed, and showList queues the list panel.
                if (list.size() > 0) {
                    ApplicationLoader.applicationHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            items.addAll(list);
                            adapter.notifyDataSetChanged();
                            showList();
                        }
                    });
                } else {
                    // An empty list leaves items empty, as cleared above, and shows the not found
                    // panel.
                    showNotFound();
                }
                
            }
            
            @Override
            public void onError(String errorMessage) {
                // The repository reports an empty history as the error string EmptyResult, which
                // maps to the not found panel; any other message shows the reload panel so the
                // user can retry.
                if (errorMessage.equals("EmptyResult")) {
                    showNotFound();
                } else {
                    showError();
                }
            }
        };
        repository.getShopHistory(callback, SessionManager.getUserId());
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
    public void onClick(View view) {
        // In onCreate only the reload panel is registered with this listener; any other id falls
        // through with no effect.
        switch (view.getId()) {
            case R.id.llReloadData:
                loadHistory();
                break;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_shop_history);
        setupActionBar();
        
        // These must be found before loadHistory or showError runs below, because the runnables
        // those methods post dereference these fields.
        loadingLayout = (LinearLayout) findViewById(R.id.llLoading);
        listLayout = (LinearLayout) findViewById(R.id.llList);
        notFoundLayout = (LinearLayout) findViewById(R.id.llNotFound);
        reloadLayout = (LinearLayout) findViewById(R.id.llReloadData);
        
        reloadLayout.setOnClickListener(this);
        
        ListView lvTransfers = (ListView) findViewById(R.id.lvTransfers);
        // The adapter is needed even when offline, because reloading later fills it
        adapter = new ShopHistoryAdapter(items);
        lvTransfers.setAdapter(adapter);
        // When offline no request is made; tapping the reload panel later calls loadHistory, which
        // does not check the network again.
        if (AppUtils.isNetworkAvailable(ApplicationLoader.applicationContext)) {
            loadHistory();
        } else {
            ToastHelper.showToastResource(R.string.networkNotConnect, 2, false);
            showError();
        }
        
    }
}
