/*
 * Loads the unfollow-date history of the current user from ApiClient and shows it with its total
 * count. Four panels (loading, list, not found, reload) are switched by the show methods, each of
 * which posts to the application handler, so the API callbacks can call them whatever thread they
 * arrive on. loadDates shows loading, clears the list and sends the request; the reply either
 * fills the list or chooses the not-found or reload panel. Tapping the reload panel repeats the
 * load, and onCreate starts the first load only when a network is available.
 */
package com.alrivo.instafollower.ui;

import android.app.ActionBar;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.callback.HistoryCallback;
import com.alrivo.instafollower.common.ApiClient;
import com.alrivo.instafollower.common.AppUtils;
import com.alrivo.instafollower.common.SessionManager;
import com.alrivo.instafollower.common.ToastHelper;
import com.alrivo.instafollower.core.ApplicationLoader;
import com.alrivo.instafollower.ui.adapter.UnfollowDateAdapter;

import java.util.ArrayList;

public class ActivityUnfollowDate extends ActivityEnhanced implements View.OnClickListener
{
    private ApiClient dateService = ApiClient.getInstance();
    private ArrayAdapter datesAdapter = null;
    /**
     * Backs datesAdapter; cleared at the start of each load and filled on the handler when a reply
     * arrives.
     */
    private ArrayList dates = new ArrayList();
    /**
     * Shows the total sent with the reply, which is displayed as given rather than counted from
     * the rows.
     */
    private TextView totalDates;

    /**
     * After any show method runs, exactly one of these four panels is visible.
     */
    private LinearLayout loadingLayout, listLayout, notFoundLayout, reloadLayout;

    /**
     * The special-offer badge is made visible, animated and linked to ActivitySpecialOff only when
     * the session has an offer. Every exception is swallowed, so the header may be left partly
     * built.
     */
    private void setupActionBar()
    {
        try
        {
            ActionBar actionBar = getActionBar();
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            Drawable backDrawable = AppUtils.getDrawable(R.drawable.bg_header);
            actionBar.setBackgroundDrawable(backDrawable);

            View view = this.getLayoutInflater().inflate(R.layout.include_actionbar, null);

            if(SessionManager.hasSpecialOffer())
            {
                ImageView specialOff = (ImageView)view.findViewById(R.id.imgSpecialOff);
                specialOff.setVisibility(View.VISIBLE);
                Animation specialOffAnim = AnimationUtils.loadAnimation(ApplicationLoader.applicationContext, R.anim.special_off);
                specialOff.startAnimation(specialOffAnim);
                specialOff.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        AppUtils.startActivity(ActivityUnfollowDate.this, ActivitySpecialOff.class, false);
                    }
                });
            }

            TextView txtUserCoins = (TextView)view.findViewById(R.id.txtUserCoins);
            txtUserCoins.setText("" + SessionManager.getCounter());
            txtUserCoins.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

            TextView txtPageTitle = (TextView)view.findViewById(R.id.txtActionBarTitle);
            txtPageTitle.setText(R.string.menu_unfollow_date);
            txtPageTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

            ImageView imgIcon = (ImageView)view.findViewById(R.id.imgActionbarIcon);
            imgIcon.setImageResource(R.drawable.ic_menu_unfollow_date_white);

            actionBar.setCustomView(view, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        }
        catch(NullPointerException ignored)
        {
        }
        catch(Exception ignored)
        {
        }
    }

    private void loadDates()
    {
        showLoading();
        // Cleared so a retry from the reload panel replaces the earlier rows instead of adding to
        // them.
        dates.clear();
        HistoryCallback datesCallback = new HistoryCallback() {
            @Override
            public void onError(String error)
            {
                // Only the exact error "EmptyResult" counts as no data; any other error offers the
                // reload panel.
                if (error.equals("EmptyResult"))
                    showNotFound();
                else
                    showReload();
            }

            @Override
            public void onHistoryLoaded(final ArrayList history, final int total)
            {
                // A successful reply with zero rows is treated like "EmptyResult" and shows the
                // not-found panel.
                if (history.size() > 0)
                {
                    ApplicationLoader.applicationHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Rows are added, the adapter notified and the total written together
                            // on the handler, so the list view only sees the new data on that
                            // thread.
                            dates.addAll(history);
                            datesAdapter.notifyDataSetChanged();
                            totalDates.setText("" + total);
                            showList();
                        }
                    });
                }
                else
                    showNotFound();
            }
        };
        // The history requested is always that of the user id currently stored in SessionManager.
        dateService.getUnfollowDate(datesCallback, SessionManager.getUserId());
    }

    /**
     * Hides the other three panels and shows the loading one; like the other show methods it only
     * takes effect when the handler runs the posted task.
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

    /**
     * Shows only the reload panel, which is also the tap target that starts loadDates again.
     */
    private void showReload()
    {
        ApplicationLoader.applicationHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                listLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                notFoundLayout.setVisibility(View.GONE);
                reloadLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Shows only the not-found panel.
     */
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

    /**
     * Shows only the list panel; loadDates calls it after the rows and total are in place.
     */
    private void showList()
    {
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
    public void onClick(View v)
    {
        // The reload panel is the only view given this listener, so its id is the only case
        // handled.
        switch (v.getId())
        {
            case R.id.llReloadData:
                loadDates();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unfollow_date);

        setupActionBar();

        totalDates = (TextView)findViewById(R.id.txtTotalDates);
        loadingLayout = (LinearLayout)findViewById(R.id.llLoading);
        listLayout = (LinearLayout)findViewById(R.id.llList);
        notFoundLayout = (LinearLayout)findViewById(R.id.llNotFound);
        reloadLayout = (LinearLayout)findViewById(R.id.llReloadData);
        // The activity itself is the click listener; onClick dispatches on the view id.
        reloadLayout.setOnClickListener(this);

        ListView dateListView = (ListView)findViewById(R.id.lvOrders);
        datesAdapter = new UnfollowDateAdapter(dates);
        // The adapter wraps the dates list, so loadDates only has to refill it and notify.
        dateListView.setAdapter(datesAdapter);
        // With no network only the reload panel shows. The first load starts only when connected.
        if(AppUtils.isNetworkAvailable(ApplicationLoader.currentActivity))
        {
            loadDates();
        }
        else
        {
            // The toast explains why the reload panel is showing; tapping it later retries without
            // a fresh network check.
            ToastHelper.showToastResource(R.string.networkNotConnect, 2, false);
            showReload();
        }
    }

}
