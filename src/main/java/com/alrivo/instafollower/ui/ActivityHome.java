/*
 * Builds the home screen: a tabbed pager, a side drawer whose entries open other screens or
 * dialogs, a coin balance label, and a special-offer check started at creation. onCreate must run
 * first. It stores this activity in ApplicationLoader.currentActivity, which the drawer arrow,
 * drawer toggle and gift dialog are built from, then sets up the tabs, the offer task, the action
 * bar, the drawer and pull-to-refresh. Every network result comes back through an ApiClient
 * callback and is posted to ApplicationLoader.applicationHandler before any view changes. The coin
 * count is kept in SessionManager and is written by pull-to-refresh and gift redemption, then read
 * again on resume.
 */
package com.alrivo.instafollower.ui;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import co.ronash.pushe.Pushe;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.analytics.AnalyticsTracker;
import com.alrivo.instafollower.callback.AccountCallback;
import com.alrivo.instafollower.callback.ProfileCallback;
import com.alrivo.instafollower.callback.ProgressCallback;
import com.alrivo.instafollower.common.ApiClient;
import com.alrivo.instafollower.common.AppUtils;
import com.alrivo.instafollower.common.Prefs;
import com.alrivo.instafollower.common.SessionManager;
import com.alrivo.instafollower.common.ToastHelper;
import com.alrivo.instafollower.core.ApplicationLoader;
import com.alrivo.instafollower.model.SideMenuItem;
import com.alrivo.instafollower.model.SpecialOffer;
import com.alrivo.instafollower.model.UserProfile;
import com.alrivo.instafollower.ui.adapter.HomePagerAdapter;
import com.alrivo.instafollower.ui.adapter.RightMenuAdapter;
import com.alrivo.instafollower.view.JoinChannelDialog;
import com.alrivo.instafollower.view.LoadingDialog;
import com.astuetz.PagerSlidingTabStrip;
import com.ikimuhendis.ldrawer.ActionBarDrawerToggle;
import com.ikimuhendis.ldrawer.DrawerArrowDrawable;

public class ActivityHome extends FragmentActivity {

    /**
     * Arrow icon drawn by the toggle. It is created in setupDrawer with its layout-direction check
     * fixed to left-to-right.
     */
    private DrawerArrowDrawable drawerArrow;
    /**
     * Created in setupDrawer and used again by onConfigurationChanged and onPostCreate to keep the
     * icon in step with the drawer.
     */
    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    private ListView navDrawerList;
    /**
     * Redrawn in onResume so the list repaints each time this screen returns.
     */
    private ArrayAdapter navAdapter;
    /**
     * Shows SessionManager's coin counter. It is set in onCreate, after a refresh and on every
     * resume.
     */
    private TextView userCoinsText;
    /**
     * Static, so the two-second double-back window is shared by all instances of this activity
     * within the process.
     */
    private static long lastBackPressTime = 0;
    /**
     * Single ApiClient instance used for the gift-code, refresh and special-offer requests.
     */
    private ApiClient apiClient=ApiClient.getInstance();

    //setup drawer layout menu
    private void setupDrawer() {
        // Any exception during setup is reported to AnalyticsTracker and swallowed. A failure part
        // way through leaves the fields assigned after that point unset.
        try {
            drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            navDrawerList = (ListView) findViewById(R.id.navdrawer);
            DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) navDrawerList.getLayoutParams();
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            // The drawer is two thirds of the screen width in integer math: 1080 px gives 720 px,
            // and 1000 px gives 2000 / 3 = 666 px.
            params.width = ((screenWidth * 2) / 3);
            drawerArrow = new DrawerArrowDrawable(ApplicationLoader.currentActivity) {
                @Override
                public boolean isLayoutRtl() {
                    // Returning false makes the arrow behave as left-to-right whatever the device
                    // locale.
                    return false;
                }
            };
            drawerToggle = new ActionBarDrawerToggle(ApplicationLoader.currentActivity, drawerLayout, drawerArrow, R.string.drawer_open, R.string.drawer_close) {
                public void onDrawerClosed(View view) {
                    super.onDrawerClosed(view);
                    // Forces the options menu to be rebuilt each time the drawer finishes closing,
                    // and likewise on opening below.
                    invalidateOptionsMenu();
                }

                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                    invalidateOptionsMenu();
                }

            };

            // The toggle receives drawer slide events so it can animate the arrow. syncState then
            // sets the icon to match the drawer's current open or closed state.
            drawerLayout.setDrawerListener(drawerToggle);
            drawerToggle.syncState();
            navDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                    // Two position maps. When ApplicationLoader.searchEnabled is true, Search sits at
                    // position 6 and every later entry shifts by one. Both maps must match the order
                    // from SideMenuItem.buildMenuItems. Position 0 and anything past the last entry
                    // fall to default and do nothing.
                    if (ApplicationLoader.searchEnabled) {
                        switch (position) {
                            case 1:
                                AppUtils.startActivity(ActivityHome.this, ActivityShop.class, false);
                                break;
                            case 2:
                                AppUtils.startActivity(ActivityHome.this, ActivitySwitchUser.class, false);
                                break;
                            case 3:
                                AppUtils.startActivity(ActivityHome.this, ActivityTopFollowers.class, false);
                                break;
                            case 4:
                                showGiftCodeDialog();
                                break;
                            case 5:
                                AppUtils.startActivity(ActivityHome.this, ActivityUnfollowDate.class, false);
                                break;
                            case 6:
                                AppUtils.startActivity(ActivityHome.this, ActivitySearch.class, false);
                                break;
                            case 7:
                                AppUtils.startActivity(ActivityHome.this, ActivitySupport.class, false);
                                break;
                            case 8:
                                AppUtils.startActivity(ActivityHome.this, ActivityPrivateHelp.class, false);
                                break;
                            case 9:
                                AppUtils.startActivity(ActivityHome.this, ActivityAboutus.class, false);
                                break;
                            case 10:
                                SessionManager.showLogoutDialog();
                                break;
                            case 11:
                                AppUtils.exitApp(ActivityHome.this);
                                break;
                            default:
                        }
                    } else {
                        switch (position) {
                            case 1:
                                AppUtils.startActivity(ActivityHome.this, ActivityShop.class, false);
                                break;
                            case 2:
                                AppUtils.startActivity(ActivityHome.this, ActivitySwitchUser.class, false);
                                break;
                            case 3:
                                AppUtils.startActivity(ActivityHome.this, ActivityTopFollowers.class, false);
                                break;
                            case 4:
                                showGiftCodeDialog();
                                break;
                            case 5:
                                AppUtils.startActivity(ActivityHome.this, ActivityUnfollowDate.class, false);
                                break;
                            case 6:
                                AppUtils.startActivity(ActivityHome.this, ActivitySupport.class, false);
                                break;
                            case 7:
                                AppUtils.startActivity(ActivityHome.this, ActivityPrivateHelp.class, false);
                                break;
                            case 8:
                                AppUtils.startActivity(ActivityHome.this, ActivityAboutus.class, false);
                                break;
                            case 9:
                                SessionManager.showLogoutDialog();
                                break;
                            case 10:
                                AppUtils.exitApp(ActivityHome.this);
                                break;
                            default:
                        }
                    }
                }
            });

            // Builds the entries from SideMenuItem.buildMenuItems and attaches them.
            // notifyDataSetChanged asks the list to draw them at once.
            navAdapter = new RightMenuAdapter(SideMenuItem.buildMenuItems());
            navDrawerList.setAdapter(navAdapter);
            navAdapter.notifyDataSetChanged();
        } catch (Exception ex) {
            AnalyticsTracker.getInstance().logException(ex);
        }
    }

    //show gift coin dialog
    private void showGiftCodeDialog() {
        // The display comes from ApplicationLoader.currentActivity, not from this, and only its
        // width is used below.
        Display display = ApplicationLoader.currentActivity.getWindow().getWindowManager().getDefaultDisplay();

        final Dialog giftDialog = new Dialog(ApplicationLoader.currentActivity);
        giftDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        giftDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        giftDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        giftDialog.setContentView(R.layout.dialog_gift_coin);
        // Not cancelable, so back presses and outside touches leave it open. Only the cancel
        // button or a successful redemption closes it.
        giftDialog.setCancelable(false);
        // The width is the display width minus 20 pixels: a 1080 px display gives a 1060 px
        // dialog. The height wraps its content.
        giftDialog.getWindow().setLayout(display.getWidth() - 20, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView txtTitle = (TextView) giftDialog.findViewById(R.id.txtTitle);
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0f);
        TextView txtDesc = (TextView) giftDialog.findViewById(R.id.txtDesc);
        txtDesc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
        final EditText codeInput = (EditText) giftDialog.findViewById(R.id.etCode);
        codeInput.setTypeface(AppUtils.getTypeface("font/iransans.ttf"));
        codeInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
        TextView okButton = (TextView) giftDialog.findViewById(R.id.txtOk);
        okButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0f);
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // Runs of spaces collapse to one and the ends are trimmed, so "  AB   12 "
                    // becomes "AB 12".
                    String giftCode = codeInput.getText().toString().replaceAll(" +", " ").trim();
                    // A non-empty code starts the request. An empty one shakes the field and
                    // refocuses it without calling the server.
                    if (!AppUtils.isEmpty(giftCode)) {
                        // A non-cancelable loading dialog covers the screen until one of the
                        // callbacks below dismisses it.
                        final LoadingDialog loadingDialog=new LoadingDialog(ApplicationLoader.currentActivity,0);
                        loadingDialog.setCancelable(false);
                        loadingDialog.show();

                        ProgressCallback callback=new ProgressCallback() {
                            @Override
                            public void onProgress(final int counter, final int amount) {
                                // UI work is posted through ApplicationLoader.applicationHandler
                                // instead of running inside the callback.
                                ApplicationLoader.applicationHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // counter is the new total from the server. It is
                                            // stored first and then read back for the label.
                                            // amount is the number of coins added and replaces the
                                            // "nn" placeholder in the toast text.
                                            SessionManager.saveCounter(counter);
                                            TextView userCoins = (TextView) findViewById(R.id.txtUserCoins);
                                            userCoins.setText("" + SessionManager.getCounter());
                                            ToastHelper.showToast(AppUtils.getString(R.string.giftCoinAdded).replace("nn", "" + amount), 1, true);

                                        } catch (Exception ex) {

                                        }
                                        // These run after the empty catch, so both dialogs close
                                        // on success even if the label or toast update threw.
                                        loadingDialog.dismiss();
                                        giftDialog.dismiss();
                                    }
                                });
                            }

                            @Override
                            public void onError(final String message) {
                                ApplicationLoader.applicationHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // On error only the loading dialog closes. The gift dialog
                                        // stays open so the user can enter another code.
                                        ToastHelper.showToast(message, 1, false);
                                        loadingDialog.dismiss();
                                    }
                                });
                            }
                        };

                        // Returns at once. The outcome arrives later through callback on whatever
                        // thread ApiClient uses, hence the posts above.
                        apiClient.getGiftCoin(callback,SessionManager.getUserId(),giftCode);
                    } else {
                        Animation shake = AnimationUtils.loadAnimation(ApplicationLoader.applicationContext, R.anim.shake_anim);
                        codeInput.startAnimation(shake);
                        codeInput.requestFocus();
                    }
                } catch (Exception ex) {

                }
            }
        });

        TextView cancelButton = (TextView) giftDialog.findViewById(R.id.txtCancel);
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0f);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog without sending any request.
                giftDialog.dismiss();
            }
        });

        giftDialog.show();
    }

    //setup home tabs
    private void setupTabs() {
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        // The listener does nothing.
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }
        });

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        tabs.setTypeface(AppUtils.getTypeface("font/iransans.ttf"), Typeface.NORMAL);
        tabs.setTextColor(ApplicationLoader.applicationContext.getResources().getColor(R.color.white));
        // dpToPx converts 16 dp to pixels, so the tab text size scales with screen density.
        tabs.setTextSize(AppUtils.dpToPx(16f));
        // The pager gets its adapter before setViewPager, so the strip has pages to build its tabs
        // from.
        viewPager.setAdapter(new HomePagerAdapter(this, getSupportFragmentManager()));
        tabs.setViewPager(viewPager);
    }

    @Override
    public void onBackPressed() {
        // An open drawer absorbs the back press. Otherwise a press within 2000 ms of the last one
        // exits the app. For example, presses at 0 and 1500 ms exit, while presses at 0 and 2500
        // ms only show the toast again and restart the window.
        if (drawerLayout.isDrawerOpen(navDrawerList)) {
            drawerLayout.closeDrawer(navDrawerList);
        } else {
            if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
                AppUtils.exitApp(this);
            } else {
                ToastHelper.showToastResource(R.string.exitProgram, 2, true);
                lastBackPressTime = System.currentTimeMillis();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwards the new configuration to the drawer toggle, which needs it to handle the
        // change.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView or the framework throws. Overlay
        // mode lets the content draw under the transparent action bar.
        this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        setContentView(R.layout.activity_home);
        // Assigned before setupTabs and setupDrawer, which build the drawer and dialogs with
        // ApplicationLoader.currentActivity.
        ApplicationLoader.currentActivity = this;
        setupTabs();
        //enable push service
        try {
            // Subscribes to the push topic. Any failure is ignored so the screen still loads.
            Pushe.subscribe(ApplicationLoader.applicationContext, "social");
        } catch (Exception e) {
        }

        // Runs once per onCreate with the current user id.
        new SpecialOfferTask(SessionManager.getUserId()).execute();

        userCoinsText = (TextView) findViewById(R.id.txtUserCoins);
        // The label first shows the stored counter, before any refresh has run.
        userCoinsText.setText("" + SessionManager.getCounter());
        userCoinsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0f);

        // Makes the home icon the drawer button, blanks the title, and gives both bar backgrounds
        // a zero-alpha color. A missing action bar or any other failure here is swallowed.
        ActionBar actionBar = getActionBar();
        try {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The home button flag is set only on Ice Cream Sandwich and later, and the stacked
            // background likewise.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                actionBar.setHomeButtonEnabled(true);
            }
            actionBar.setTitle("");
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00ffffff")));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                actionBar.setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#00ffffff")));
            }
        } catch (Exception ex) {

        }

        // Runs after currentActivity is assigned, because the arrow and toggle are built from it.
        setupDrawer();

        //setup swipe refresh layout
        final SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
        // The refresh spinner cycles through these four colors.
        swipeLayout.setColorScheme(R.color.blue_dark_normal,R.color.blue_light_normal,R.color.orange_normal,R.color.green_light_normal);
        swipeLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Marks the spinner active. Both callbacks below clear it again on the
                        // main thread.
                        swipeLayout.setRefreshing(true);
                        AccountCallback callback=new AccountCallback() {
                            @Override
                            public void onAccountLoaded(final UserProfile userProfile) {
                                ApplicationLoader.applicationHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The two comparisons amount to a not-equal test. The
                                        // label animates only when the server value differs from
                                        // the stored one: 40 stored against 55 from the server
                                        // animates, while 40 against 40 does not.
                                        if (SessionManager.getCounter() > userProfile.coins || SessionManager.getCounter() < userProfile.coins) {
                                            Animation anim = AnimationUtils.loadAnimation(ApplicationLoader.applicationContext, R.anim.usercoin_up);
                                            userCoinsText.startAnimation(anim);
                                        }
                                        // The server value always replaces the stored counter, and
                                        // the label then reads it back.
                                        SessionManager.saveCounter(userProfile.coins);
                                        userCoinsText.setText("" + SessionManager.getCounter());
                                        swipeLayout.setRefreshing(false);
                                    }
                                });
                            }

                            @Override
                            public void onError(String message) {
                                ApplicationLoader.applicationHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // On error only the spinner stops. The stored counter and
                                        // label keep their old value.
                                        swipeLayout.setRefreshing(false);
                                    }
                                });
                            }
                        };

                        // Fetches the current user's account data by the stored user id. The
                        // result reaches onAccountLoaded or onError above.
                        apiClient.switchUserInfo(callback,SessionManager.getUserId());
                    }
                });

        //first launch: briefly open the drawer as a hint
        if (Prefs.getBoolean(ApplicationLoader.applicationContext, "HelpHomePage", true)) {
            Prefs.putBoolean(ApplicationLoader.applicationContext, "HelpHomePage", false);
            // Opens the drawer 700 ms after creation and closes it 1500 ms after that, about 2.2 s
            // from the start.
            ApplicationLoader.applicationHandler.postDelayed(new Runnable() {
                public void run() {
                    drawerLayout.openDrawer(navDrawerList);
                    ApplicationLoader.applicationHandler.postDelayed(new Runnable() {
                        public void run() {
                            drawerLayout.closeDrawer(navDrawerList);
                        }
                    }, 1500);
                }
            }, 700);
        }

        //JOIN US CHANNEL
        if (!Prefs.getBoolean(ApplicationLoader.applicationContext, "HelpHomePage", true) && Prefs.getBoolean(ApplicationLoader.applicationContext, "JOIN_US_CHANNEL", true)) {
            // Shown while HelpHomePage reads false and JOIN_US_CHANNEL reads true. This check
            // changes neither flag.
            new JoinChannelDialog(this, 0).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button toggles the drawer. The item is passed to super in every case.
        if (item.getItemId() == android.R.id.home) {
            if (drawerLayout.isDrawerOpen(navDrawerList)) {
                drawerLayout.closeDrawer(navDrawerList);
            } else {
                drawerLayout.openDrawer(navDrawerList);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sets the transition animation used as this screen is left.
        overridePendingTransition(R.anim.activity_in_in, R.anim.activity_in_out);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        try {
            super.onPostCreate(savedInstanceState);
            // syncState runs again once the activity has restored its state, so the arrow matches
            // the drawer's restored position. Any exception here is ignored.
            drawerToggle.syncState();
        } catch (Exception ex) {

        }
    }

    @Override
    protected void onResume() {
        try {
            // Points ApplicationLoader.currentActivity back at this activity on every return.
            ApplicationLoader.currentActivity = this;
            // Repaints the drawer list and reloads the label from SessionManager, picking up
            // counter changes made while away. Exceptions are ignored, and super.onResume runs in
            // every case.
            navAdapter.notifyDataSetChanged();
            userCoinsText.setText("" + SessionManager.getCounter());
        } catch (Exception es) {

        }
        super.onResume();
    }

    //SpecialOfferTask
    private class SpecialOfferTask extends AsyncTask<String, Void, Boolean> {

        /**
         * Captured at construction because execute is called with no parameters, so params in
         * doInBackground is empty.
         */
        private String userId;
        public SpecialOfferTask(String userId) {
            this.userId=userId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Boolean result = true;

            try {

                ProfileCallback callback=new ProfileCallback() {
                    @Override
                    public void onProfileLoaded(final SpecialOffer flags) {
                        ApplicationLoader.applicationHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Session data is stored only when flags.active is set. The
                                // special offer screen opens only if flags.showOnStart is also
                                // set.
                                if (flags.active) {
                                    try {
                                        SessionManager.setSpecialOffer(flags);
                                        if (flags.showOnStart) {
                                            // Opens the offer screen over this one without
                                            // finishing it, judging by the false flag also passed
                                            // for the drawer entries.
                                            AppUtils.startActivity(ActivityHome.this, ActivitySpecialOff.class, false);
                                        }
                                    } catch (Exception ex) {
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(String message) {

                    }
                };

                // The result arrives later through the callback, so doInBackground returns without
                // waiting. true means only that the call was started without an exception.
                apiClient.getUserSpecialOff(callback,userId);
            } catch (Exception ex) {
                result = false;
            }
            return result;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            // Only calls super. The result is not used.
            super.onPostExecute(result);
        }
    }

}
