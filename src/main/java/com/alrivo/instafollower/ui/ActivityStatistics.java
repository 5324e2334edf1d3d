/*
 * Shows the follow-order statistics of the account named in the launching intent, and lets the
 * logged-in user pause or resume their own order. onCreate reads the "userid" and "username"
 * extras, builds the action bar, binds the views, wires the refresh and pause controls, then calls
 * loadStatistics. Both loadStatistics and changeStatus show a ProgressHelper, call ApiClient with
 * a callback, and post every view update through ApplicationLoader.applicationHandler. The status
 * field is shared: the statistics response and a confirmed status change both write it, and the
 * pause tap reads it to choose between 9 and 2. Coin totals are shown and saved only when the
 * viewed id equals SessionManager.getUserId().
 */
package com.alrivo.instafollower.ui;

import android.app.ActionBar;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.callback.LoginCallback;
import com.alrivo.instafollower.callback.UserInfoCallback;
import com.alrivo.instafollower.common.ApiClient;
import com.alrivo.instafollower.common.AppUtils;
import com.alrivo.instafollower.common.ProgressHelper;
import com.alrivo.instafollower.common.SessionManager;
import com.alrivo.instafollower.common.ToastHelper;
import com.alrivo.instafollower.core.ApplicationLoader;
import com.alrivo.instafollower.model.OrderStatus;

import java.net.URLDecoder;

public class ActivityStatistics extends ActivityEnhanced {
    private ApiClient apiClient = ApiClient.getInstance();
    private TextView statusText;
    private TextView followCoinsText;
    private TextView userCoinsText;
    private TextView requestCountText;
    private TextView receivedText;
    private TextView remainingText;
    private TextView othersUnfollowText;
    private TextView addCoinsText;
    private TextView youUnfollowText;
    private TextView removeCoinText;
    /**
     * Starts at 2, so a pause tap before any statistics arrive sends 9. loadStatistics overwrites
     * it with the server's value.
     */
    private int status = 2;
    /**
     * Replaced on every request. The posted callbacks read this field when they run, so they
     * dismiss whichever dialog is current at that moment.
     */
    private ProgressHelper loadingDialog = null;
    /**
     * Compared with SessionManager.getUserId() to decide whether the viewed account is the
     * logged-in one.
     */
    private String targetUserId = null;
    private TextView pauseText;
    private ImageView pauseIcon;


    /**
     * Inflates the shared action-bar layout and fills in this screen's title, icon and coin count.
     * Any exception is swallowed, so userCoinsText can stay null. That is why loadStatistics
     * checks it for null and onResume wraps its use in a try.
     */
    private void setupActionBar() {
        try {
            ActionBar actionBar = getActionBar();
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.bg_header));

            View mCustomView = getLayoutInflater().inflate(R.layout.include_actionbar, null);
            // The special-offer badge is shown, animated and made clickable only when the session
            // reports an offer. Otherwise it keeps the layout's own visibility.
            if (SessionManager.hasSpecialOffer()) {
                ImageView imgSpOff = (ImageView) mCustomView.findViewById(R.id.imgSpecialOff);
                imgSpOff.setVisibility(View.VISIBLE);
                imgSpOff.startAnimation(AnimationUtils.loadAnimation(ApplicationLoader.applicationContext, R.anim.special_off));
                imgSpOff.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.startActivity(ActivityStatistics.this, ActivitySpecialOff.class, false);
                    }
                });
            }

            userCoinsText = (TextView) mCustomView.findViewById(R.id.txtUserCoins);
            // Shows the locally cached coin count right away. It is replaced by the server value
            // once statistics for the user's own account load.
            userCoinsText.setText(SessionManager.getCounter() + "");
            userCoinsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

            TextView titleTxtView = (TextView) mCustomView.findViewById(R.id.txtActionBarTitle);
            titleTxtView.setText(R.string.menu_statistics);
            titleTxtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

            ImageView iconImageView = (ImageView) mCustomView.findViewById(R.id.imgActionbarIcon);
            iconImageView.setImageResource(R.drawable.ic_main_my_statistic_white);

            ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            actionBar.setCustomView(mCustomView, layoutParams);

        } catch (NullPointerException e) {
        } catch (Exception e) {
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics);

        //Get extras
        Bundle extras = getIntent().getExtras();
        // finish() only asks for the activity to close. The setup below still runs, and with no
        // "userid" extra targetUserId stays null.
        if (extras != null) {
            if (extras.containsKey("userid")) {
                this.targetUserId = extras.getString("userid");
                String username = extras.getString("username");
                ((TextView) findViewById(R.id.txtTotalStatus)).setText(AppUtils.getString(R.string.follow_account_status).replace("nn", username));
            } else {
                finish();
            }
        } else {
            finish();
        }
        setupActionBar();
        statusText = (TextView) findViewById(R.id.txtFollowStatus);
        followCoinsText = (TextView) findViewById(R.id.txtFollowUsercoin);
        requestCountText = (TextView) findViewById(R.id.txtFollowRequest);
        receivedText = (TextView) findViewById(R.id.txtFollowResive);
        remainingText = (TextView) findViewById(R.id.txtFollowRemining);
        othersUnfollowText = (TextView) findViewById(R.id.txtFollowOthersUnfollow);
        addCoinsText = (TextView) findViewById(R.id.txtFollowAddCoins);
        youUnfollowText = (TextView) findViewById(R.id.txtFollowYouUnfollow);
        removeCoinText = (TextView) findViewById(R.id.txtFollowRemoveCoin);
        // Each tap restarts the one-shot rotate animation and fires a fresh statistics request
        // with a new loading dialog.
        findViewById(R.id.imgRefresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation rotate = AnimationUtils.loadAnimation(ApplicationLoader.applicationContext, R.anim.rotate_no_repeat);

                findViewById(R.id.imgRefresh).startAnimation(rotate);
                loadStatistics();
            }
        });
        pauseIcon = (ImageView) findViewById(R.id.imgPause);
        pauseText = (TextView) findViewById(R.id.txtPause);
        findViewById(R.id.llPause).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggle the order between running (2) and paused (9)
                if (status == 2) {
                    changeStatus(9);
                } else if (status == 9) {
                    changeStatus(2);
                }
            }
        });

        loadStatistics();
    }

    /**
     * Asks the server to set the logged-in user's order to newStatus. The local status, the status
     * label and the pause control change only inside the callback, after the server replies.
     */
    private void changeStatus(final int newStatus) {
        loadingDialog = new ProgressHelper(this);
        loadingDialog.show();
        // ApiClient reports a changed status through onError("true") and a failure through onSuccess(text).
        LoginCallback statusCallback = new LoginCallback() {
            @Override
            public void onError(String result) {
                ApplicationLoader.applicationHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The next toggle tap reads status, so it takes the new value only once
                        // the server has changed it.
                        status = newStatus;
                        if (newStatus == 9) {
                            statusText.setText(ApplicationLoader.applicationContext.getString(R.string.status9));
                            statusText.setTextColor(AppUtils.getColor(R.color.orange_pressed));
                            pauseIcon.setImageResource(R.drawable.ic_start_order);
                            pauseText.setText(AppUtils.getString(R.string.start_order));
                        } else if (newStatus == 2) {
                            statusText.setText(ApplicationLoader.applicationContext.getString(R.string.status2));
                            statusText.setTextColor(AppUtils.getColor(R.color.orange_pressed));
                            pauseIcon.setImageResource(R.drawable.ic_pause_order);
                            pauseText.setText(AppUtils.getString(R.string.pause_order));
                        }
                        // Dismissed after the views update and before the success toast, so the
                        // dialog is gone when the confirmation appears.
                        loadingDialog.dismiss();
                        ToastHelper.showToastResource(R.string.change_status_success, 2, true);
                    }
                });

            }

            @Override
            public void onSuccess(final String message) {
                ApplicationLoader.applicationHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        try {
                            // The failure text arrives URL-encoded. Decoding it, for example "%20"
                            // to a space, gives the message the toast shows. A blank result or a
                            // decoding exception falls back to the generic unknown-error string.
                            String errorText = URLDecoder.decode(message, "UTF-8");
                            if (!AppUtils.isEmpty(errorText)) {
                                ToastHelper.showToast(errorText, 2, false);
                            } else {
                                ToastHelper.showToastResource(R.string.unknownError, 2, false);
                            }
                        } catch (Exception e) {
                            ToastHelper.showToastResource(R.string.unknownError, 2, false);
                        }
                    }
                });

            }
        };
        // The user id is sent as the order owner, so this always targets the logged-in
        // account, not targetUserId.
        apiClient.startPauseOrder(statusCallback, SessionManager.getUserId(), newStatus);
    }

    /**
     * Fetches the order statistics for targetUserId and fills the counters, the status label and
     * the pause control. It is called once from onCreate and again on each refresh tap.
     */
    private void loadStatistics() {
        loadingDialog = new ProgressHelper(this);
        loadingDialog.show();
        UserInfoCallback statisticsCallback = new UserInfoCallback() {
            @Override
            public void onUserInfoLoaded(final OrderStatus orderStatus) {
                ApplicationLoader.applicationHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Maps the server's status code to a label and colour: 5 is green, 7
                            // and 8 are red, 2, 9 and 10 are orange, and any other code, such as
                            // 0, shows statusNull in gray.
                            switch (orderStatus.status) {
                                case 2:
                                    statusText.setText(ApplicationLoader.applicationContext.getString(R.string.status2));
                                    statusText.setTextColor(AppUtils.getColor(R.color.orange_pressed));
                                    statusText.setVisibility(View.VISIBLE);
                                    break;
                                case 5:
                                    statusText.setText(ApplicationLoader.applicationContext.getString(R.string.status5));
                                    statusText.setTextColor(AppUtils.getColor(R.color.green_dark));
                                    statusText.setVisibility(View.VISIBLE);
                                    break;
                                case 7:
                                    statusText.setText(ApplicationLoader.applicationContext.getString(R.string.status7));
                                    statusText.setTextColor(AppUtils.getColor(R.color.red_pressed));
                                    statusText.setVisibility(View.VISIBLE);
                                    break;
                                case 8:
                                    statusText.setText(ApplicationLoader.applicationContext.getString(R.string.status8));
                                    statusText.setTextColor(AppUtils.getColor(R.color.red_pressed));
                                    statusText.setVisibility(View.VISIBLE);
                                    break;
                                case 9:
                                    statusText.setText(ApplicationLoader.applicationContext.getString(R.string.status9));
                                    statusText.setTextColor(AppUtils.getColor(R.color.orange_pressed));
                                    statusText.setVisibility(View.VISIBLE);
                                    break;
                                case 10:
                                    statusText.setText(ApplicationLoader.applicationContext.getString(R.string.status10));
                                    statusText.setTextColor(AppUtils.getColor(R.color.orange_pressed));
                                    statusText.setVisibility(View.VISIBLE);
                                    break;
                                default:
                                    statusText.setText(ApplicationLoader.applicationContext.getString(R.string.statusNull));
                                    statusText.setTextColor(AppUtils.getColor(R.color.gray_ribbon));
                                    statusText.setVisibility(View.VISIBLE);
                                    break;
                            }
                            // Each counter is turned into text by appending an empty string, so a
                            // received count of 12 shows as "12".
                            requestCountText.setText(orderStatus.requestCount + "");
                            receivedText.setText(orderStatus.receivedCount + "");
                            remainingText.setText(orderStatus.remainingCount + "");
                            othersUnfollowText.setText(orderStatus.othersUnfollowCount + "");
                            addCoinsText.setText(orderStatus.addedCoins + "");
                            youUnfollowText.setText(orderStatus.youUnfollowCount + "");
                            removeCoinText.setText(orderStatus.removedCoins + "");
                            // Storing the server's code here keeps the pause toggle in step with
                            // the order. For example, a code of 9 makes the next tap send 2.
                            status = orderStatus.status;

                            // The coin total belongs to the logged-in user, so it is shown and
                            // saved to SessionManager only on their own page. Any other account
                            // shows "--".
                            if (SessionManager.getUserId().equals(targetUserId)) {
                                followCoinsText.setText(orderStatus.userCoins + " " + AppUtils.getString(R.string.coin));
                                SessionManager.saveCounter(orderStatus.userCoins);
                                // userCoinsText comes from setupActionBar and is null if that
                                // method failed before assigning it.
                                if (userCoinsText != null)
                                    userCoinsText.setText(orderStatus.userCoins + "");
                            } else {
                                followCoinsText.setText("--");
                            }


                            // The pause control is touched only on the user's own page. For other
                            // accounts it keeps its layout visibility. On the own page it is made
                            // INVISIBLE for any code other than 2 or 9, which keeps its space in
                            // the layout.
                            if (SessionManager.getUserId().equals(targetUserId)) {
                                if (status == 9) {
                                    pauseIcon.setImageResource(R.drawable.ic_start_order);
                                    pauseText.setText(AppUtils.getString(R.string.start_order));
                                    findViewById(R.id.llPause).setVisibility(View.VISIBLE);
                                } else if (status == 2) {
                                    pauseIcon.setImageResource(R.drawable.ic_pause_order);
                                    pauseText.setText(AppUtils.getString(R.string.pause_order));
                                    findViewById(R.id.llPause).setVisibility(View.VISIBLE);
                                } else {
                                    findViewById(R.id.llPause).setVisibility(View.INVISIBLE);
                                }
                            }
                        } catch (Exception e) {
                        }
                        // Sits outside the try, so the dialog is dismissed even when filling the
                        // views throws.
                        loadingDialog.dismiss();
                    }
                });
            }

            @Override
            public void onError(final String error) {
                ApplicationLoader.applicationHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        try {
                            // The error text is URL-decoded before it is shown. If decoding
                            // throws, the generic unknown-error string is shown.
                            ToastHelper.showToast(URLDecoder.decode(error, "UTF-8"), 2, false);
                        } catch (Exception e) {
                            ToastHelper.showToastResource(R.string.unknownError, 2, false);
                        }

                    }
                });
            }
        };
        // "0" is sent when viewing one's own order. Otherwise the logged-in user id goes as
        // the requesting user.
        String fromUser = SessionManager.getUserId().equals(targetUserId) ? "0" : SessionManager.getUserId();
        apiClient.getUserStatistics(statisticsCallback, targetUserId, fromUser);
    }

    /**
     * Registers this screen as ApplicationLoader.currentActivity and shows the cached coin count
     * again on every return. The try covers a null userCoinsText left by a failed setupActionBar.
     */
    @Override
    protected void onResume() {
        try {
            ApplicationLoader.currentActivity = this;
            userCoinsText.setText(SessionManager.getCounter() + "");
        } catch (Exception e) {
        }
        super.onResume();
    }


}
