/*
 * Shows the top-followers screen as tabs over a ViewPager, under a custom header with the coin
 * counter and a tap target that opens the shop. onCreate records this as
 * ApplicationLoader.currentActivity, builds the header, then builds the tabs; onResume records it
 * again and redraws the counter from SessionManager. Leaving the screen applies the activity_in
 * transition pair in onPause.
 */
package com.alrivo.instafollower.ui;

import android.app.ActionBar;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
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
import com.alrivo.instafollower.ui.adapter.TopFollowersPagerAdapter;
import com.astuetz.PagerSlidingTabStrip;

public class ActivityTopFollowers extends FragmentActivity
{
    /**
     * Set by setupActionBar; if the header fails before this assignment it stays null and
     * onResume's catch absorbs the failed update.
     */
    private TextView coinsText;

    /**
     * Colours the bar with app_color and makes the coin box open ActivityShop without closing this
     * screen. Any exception is swallowed, leaving the header partly built.
     */
    private void setupActionBar()
    {
        try
        {
            ActionBar actionBar = getActionBar();
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

            Drawable backDrawable = new ColorDrawable(AppUtils.getColor(R.color.app_color));
            actionBar.setBackgroundDrawable(backDrawable);

            View view = this.getLayoutInflater().inflate(R.layout.include_actionbar, null);

            ImageView coinIcon = (ImageView)view.findViewById(R.id.imgCoin);
            coinIcon.setImageResource(R.drawable.ic_coins);

            coinsText = (TextView)view.findViewById(R.id.txtUserCoins);
            coinsText.setText("" + SessionManager.getCounter());
            coinsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

            view.findViewById(R.id.llUserCoins).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtils.startActivity(ActivityTopFollowers.this, ActivityShop.class, false);
                }
            });

            TextView txtPageTitle = (TextView)view.findViewById(R.id.txtActionBarTitle);
            txtPageTitle.setText(R.string.main_top_followers);
            txtPageTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

            ImageView imgIcon = (ImageView)view.findViewById(R.id.imgActionbarIcon);
            imgIcon.setImageResource(R.drawable.ic_main_top_followers_white);

            actionBar.setCustomView(view, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        }
        catch(Exception ex)
        {
        }
    }

    /**
     * The page listener does nothing on any event. tabs and tabStrip are looked up by the same id,
     * so the styling and the pager binding act on one tab strip.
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
        // Passes a pixel value as text size: 16dp becomes 32 at density 2.
        tabStrip.setTextSize(AppUtils.dpToPx(16.0F));
        pager.setAdapter(new TopFollowersPagerAdapter(this, getSupportFragmentManager()));
        // Bound after the adapter is set, so the strip can read the pages and their titles when it
        // draws its tabs.
        tabs.setViewPager(pager);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top_followers);
        ApplicationLoader.currentActivity = ActivityTopFollowers.this;

        setupActionBar();
        setupTabs();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Applies the activity_in animation pair whenever this screen is paused, including when
        // another screen opens over it.
        overridePendingTransition(R.anim.activity_in_in, R.anim.activity_in_out);
    }

    @Override
    protected void onResume()
    {
        try
        {
            ApplicationLoader.currentActivity = ActivityTopFollowers.this;
            // Redraws the counter on each return, for example after coins change in the shop.
            coinsText.setText("" + SessionManager.getCounter());
        }
        catch (Exception ignored) {
        }
        super.onResume();
    }

}
