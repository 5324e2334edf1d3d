/*
 * Shows the coin-transfer screen as tabs over a ViewPager, below a custom header with the current
 * coin counter. onCreate records this as ApplicationLoader.currentActivity, builds the header,
 * then the tabs; onResume redraws the counter from SessionManager. The counter view is kept in a
 * static field so it can be reached without this activity, and onDestroy clears it only when it
 * still belongs to the instance being destroyed.
 */
package com.alrivo.instafollower.ui;

import android.app.ActionBar;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.common.AppUtils;
import com.alrivo.instafollower.common.SessionManager;
import com.alrivo.instafollower.core.ApplicationLoader;
import com.alrivo.instafollower.ui.adapter.TransferCoinPagerAdapter;
import com.astuetz.PagerSlidingTabStrip;

public class ActivityTransferCoin extends FragmentActivity
{
    /**
     * Static, so it holds the counter view of the last instance whose header was built, until that
     * instance is destroyed, and can be reached without this activity.
     */
    public static TextView coinsText;

    /**
     * Builds the header from bg_header and stores its counter view in the static field. Any
     * exception is swallowed, so a failure before the assignment leaves the previous value in
     * place.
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

            // Each new instance overwrites the static field with its own header's counter view.
            coinsText = (TextView)view.findViewById(R.id.txtUserCoins);
            coinsText.setText("" + SessionManager.getCounter());
            coinsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

            TextView txtPageTitle = (TextView)view.findViewById(R.id.txtActionBarTitle);
            txtPageTitle.setText(R.string.menu_transfer_coin);
            txtPageTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

            ImageView imgIcon = (ImageView)view.findViewById(R.id.imgActionbarIcon);
            imgIcon.setImageResource(R.drawable.ic_menu_coin_transfer_white);

            actionBar.setCustomView(view, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        }
        catch(Exception ex)
        {
        }
    }

    /**
     * The page listener does nothing on any event; tabs and tabStrip are looked up by the same id
     * and so act on one tab strip.
     */
    private void setupTabs()
    {
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int position)
            {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        ViewPager pager = (ViewPager) findViewById(R.id.viewPager);
        PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabStrip.setTypeface(AppUtils.getTypeface("font/iransans.ttf"), Typeface.NORMAL);
        tabStrip.setTextColor(ApplicationLoader.applicationContext.getResources().getColor(R.color.white));
        // 16dp is converted to pixels for the strip's text size, for example 32 at density 2.
        tabStrip.setTextSize(AppUtils.dpToPx(16.0F));
        pager.setAdapter(new TransferCoinPagerAdapter(this, getSupportFragmentManager()));
        // Bound after the adapter is set so the strip can build its tabs from the pager's pages.
        tabs.setViewPager(pager);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_coin);
        ApplicationLoader.currentActivity = ActivityTransferCoin.this;

        setupActionBar();
        setupTabs();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Applies the activity_in animation pair each time this screen is paused.
        overridePendingTransition(R.anim.activity_in_in, R.anim.activity_in_out);
    }

    @Override
    protected void onResume()
    {
        try
        {
            ApplicationLoader.currentActivity = ActivityTransferCoin.this;
            // Updates whichever view the static field holds at the moment; a null field throws and
            // the catch leaves super.onResume still running.
            coinsText.setText("" + SessionManager.getCounter());
        }
        catch (Exception ignored) {
        }
        super.onResume();
    }

    @Override
    protected void onDestroy()
    {
        // The view came from this activity's inflater, so its context is this activity. If a newer
        // instance has already replaced the field, the check keeps that newer view instead of
        // clearing it.
        if (coinsText != null && coinsText.getContext() == this)
            coinsText = null;
        super.onDestroy();
    }
}
