/*
 * Builds the shop screen: a custom action bar showing the title, a shop icon and the user's coin
 * count, above a tabbed pager whose pages come from ShopPagerAdapter. onCreate must set the
 * content view before setupActionBar and setupViewPager run, because both look up views in it. The
 * coin label is kept in a static field so that onResume can refresh it from SessionManager each
 * time the screen returns to the front. onResume also registers the screen as
 * ApplicationLoader.currentActivity, and onDestroy drops the static label only when it belongs to
 * this instance.
 */
package com.alrivo.instafollower.ui;

import android.app.ActionBar;
import android.app.ActionBar.LayoutParams;
import android.graphics.Typeface;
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
import com.alrivo.instafollower.ui.adapter.ShopPagerAdapter;
import com.astuetz.PagerSlidingTabStrip;

public class ActivityShop extends FragmentActivity {
    /**
     * Static, so it can be reached without an instance. It stays null until setupActionBar gets
     * past the lookup, onResume writes to it, and onDestroy lets go of this screen's own view.
     */
    public static TextView userCoinsView;


    /**
     * Any exception here, including a missing action bar or view, is swallowed, so the bar keeps
     * whatever it had been given before the failure.
     */
    private void setupActionBar() {
        try {
            ActionBar actionBar = getActionBar();

            // With DISPLAY_SHOW_CUSTOM as the only option, the default title and home icon are
            // hidden and the inflated view fills the bar.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.bg_header));
            View abView = getLayoutInflater().inflate(R.layout.include_actionbar, null);

            userCoinsView = (TextView) abView.findViewById(R.id.txtUserCoins);
            // Concatenating with an empty string turns the counter into its decimal text, for
            // example 250 becomes "250".
            userCoinsView.setText("" + SessionManager.getCounter());

            userCoinsView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

            TextView header = (TextView) abView.findViewById(R.id.txtActionBarTitle);


            header.setText(R.string.titleShop);
            header.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

            ImageView icon = (ImageView) abView.findViewById(R.id.imgActionbarIcon);
            icon.setImageResource(R.drawable.ic_main_shop_white);

            // The custom view spans the full bar width, and its content is centred vertically
            // against the right edge.
            LayoutParams layout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            actionBar.setCustomView(abView, layout);
        } catch (NullPointerException e1) {
        } catch (Exception e) {
        }
    }

    private void setupViewPager() {
        final PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        // All three callbacks are empty, so page changes trigger no extra work here.
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        ViewPager pager = (ViewPager) findViewById(R.id.viewPager);
        PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabStrip.setTypeface(AppUtils.getTypeface("font/iransans.ttf"), Typeface.NORMAL);
        tabStrip.setTextColor(ApplicationLoader.applicationContext.getResources().getColor(R.color.white));
        // The tab strip takes its text size in pixels, so 16 dp is converted before it is passed
        // in.
        tabStrip.setTextSize(AppUtils.dpToPx(16));
        pager.setAdapter(new ShopPagerAdapter(this,getSupportFragmentManager()));
        // This must come after setAdapter, because the tab strip reads the pager's adapter to
        // build its tabs.
        tabs.setViewPager(pager);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);

        setupActionBar();

        setupViewPager();

    }


    @Override
    public void onPause() {
        super.onPause();
        // Sets the animation used for the transition as this screen leaves the front.
        overridePendingTransition(R.anim.activity_in_in, R.anim.activity_in_out);
    }

    @Override
    protected void onResume() {
        try {
            ApplicationLoader.currentActivity = this;
            // If the label was never set (setup failed), the call throws, the catch ignores it,
            // and currentActivity has already been assigned on the line above.
            userCoinsView.setText("" + SessionManager.getCounter());
        } catch (Exception e) {
        }

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The label is static, so a shop screen created later may have replaced it; clearing it
        // only when it belongs to this instance keeps the newer one.
        if (userCoinsView != null && userCoinsView.getContext() == this)
            userCoinsView = null;
        super.onDestroy();
    }

}
