/*
 * Builds an options screen whose rows each open another activity, plus one row that opens a dialog
 * for redeeming a gift code. The dialog squeezes and trims the typed code and, if anything is
 * left, shows a spinner and sends the code with the session user id to ApiClient.getGiftCoin. The
 * result callbacks hop back through ApplicationLoader.applicationHandler, store the returned coin
 * count in SessionManager, show it in the activity's txtUserCoins view and toast the amount. Each
 * time the fragment resumes it reports the screen to AnalyticsTracker.
 */
package com.alrivo.instafollower.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.common.AppUtils;
import com.alrivo.instafollower.common.ApiClient;
import com.alrivo.instafollower.common.ToastHelper;
import com.alrivo.instafollower.common.SessionManager;
import com.alrivo.instafollower.analytics.AnalyticsTracker;
import com.alrivo.instafollower.core.ApplicationLoader;
import com.alrivo.instafollower.callback.ProgressCallback;
import com.alrivo.instafollower.ui.ActivityShopHistory;
import com.alrivo.instafollower.ui.ActivitySwitchUser;
import com.alrivo.instafollower.ui.ActivityTransferCoin;
import com.alrivo.instafollower.ui.ActivityTransferCoinHistory;
import com.alrivo.instafollower.ui.ActivityUnfollowDate;
import com.alrivo.instafollower.view.LoadingDialog;

public class FragmentOptions extends Fragment {
    /**
     * Singleton client taken once when the fragment is created; only the gift dialog uses it.
     */
    private ApiClient api=ApiClient.getInstance();
    public FragmentOptions() {
    }


    /**
     * The context argument is ignored; each call returns a fresh fragment with no arguments
     * bundle.
     */
    public static Fragment newInstance(Context context) {
        return new FragmentOptions();
    }

    /**
     * The dialog is built on ApplicationLoader.currentActivity rather than on getActivity(), so it
     * belongs to whatever activity that static holds at click time. Because setCancelable(false)
     * blocks back and outside taps, it closes only through Cancel or a successful redeem.
     */
    private void showGiftDialog() {

        final Dialog dialog = new Dialog(ApplicationLoader.currentActivity);

        Display display = ApplicationLoader.currentActivity.getWindow().getWindowManager().getDefaultDisplay();


        // requestWindowFeature has to run before setContentView, or Android throws when the
        // feature is requested after content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        dialog.setContentView(R.layout.dialog_gift_coin);


        dialog.setCancelable(false);

        // Width is the display width minus 20 raw pixels, not dp, so a 1080 px wide display gives
        // a 1060 px dialog; height wraps the content.
        dialog.getWindow().setLayout(display.getWidth() - 20, LinearLayout.LayoutParams.WRAP_CONTENT);

        TextView title = (TextView) dialog.findViewById(R.id.txtTitle);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        TextView txtDesc = (TextView) dialog.findViewById(R.id.txtDesc);
        txtDesc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);


        final EditText codeInput = (EditText) dialog.findViewById(R.id.etCode);
        codeInput.setTypeface(AppUtils.getTypeface("font/iransans.ttf"));

        codeInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);


        TextView txtOk = (TextView) dialog.findViewById(R.id.txtOk);
        txtOk.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Runs of spaces collapse to one before trimming, so "  AB   12 " becomes " AB
                    // 12 " and then "AB 12"; single inner spaces are kept and sent.
                    final String code = codeInput.getText().toString().replaceAll(" +", " ").trim();
                    if (!AppUtils.isEmpty(code)) {
                        // The spinner is also non-cancelable, so the user cannot press Ok again
                        // while a request is pending.
                        final LoadingDialog progressDialog = new LoadingDialog(ApplicationLoader.currentActivity, 0);
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        ProgressCallback callback= new ProgressCallback() {
                            @Override
                            public void onProgress(final int coin, final int money) {
                                // Coin, view and dialog updates go through
                                // ApplicationLoader.applicationHandler rather than running on whichever
                                // thread delivers the result.
                                ApplicationLoader.applicationHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // The coin value from the callback is stored as the
                                            // counter and then read back for display, so it is
                                            // shown as the new total rather than added to the old
                                            // one.
                                            SessionManager.saveCounter(coin);
                                            ((TextView) getActivity().findViewById(R.id.txtUserCoins)).setText("" + SessionManager.getCounter());
                                            // The "nn" marker in the giftCoinAdded string is
                                            // replaced with money, so a money of 50 puts 50 where
                                            // nn was.
                                            ToastHelper.showToast(
                                                    AppUtils.getString(R.string.giftCoinAdded).replace("nn", "" + money),
                                                    Toast.LENGTH_LONG, true);

                                        } catch (Exception e) {
                                        }
                                        // Both dismissals sit after the try, so they still run
                                        // when the counter write, the view lookup (for example
                                        // getActivity() returning null once the fragment is
                                        // detached) or the toast throws.
                                        progressDialog.dismiss();
                                        dialog.dismiss();
                                    }
                                });
                            }

                            @Override
                            public void onError(final String result) {
                                ApplicationLoader.applicationHandler.post(new Runnable() {
                                    @Override
                                    public void run() {

                                        // Only the spinner is closed on error; the gift dialog and
                                        // the typed code stay open so the user can correct it and
                                        // retry.
                                        ToastHelper.showToast(result, Toast.LENGTH_LONG, false);
                                        progressDialog.dismiss();
                                    }
                                });
                            }
                        };
                        // progressDialog is dismissed only inside the callbacks below, so
                        // getGiftCoin has to reach onProgress or onError or the non-cancelable
                        // spinner stays on screen.
                        api.getGiftCoin(callback, SessionManager.getUserId(), code);
                    } else {
                        // An empty code sends no request; the field shakes and takes focus
                        // instead.
                        codeInput.startAnimation(AnimationUtils.loadAnimation(ApplicationLoader.applicationContext
                                , R.anim.shake_anim));
                        codeInput.requestFocus();
                    }
                } catch (Exception e) {
                }

            }
        });

        // Cancel is the only way to close the dialog without a successful redeem, since back and
        // outside taps are disabled.
        TextView txtCancel = (TextView) dialog.findViewById(R.id.txtCancel);
        txtCancel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent; the fragment manager attaches the returned view to the
        // container itself.
        View view=inflater.inflate(R.layout.fragment_options,null);


        ((TextView)view.findViewById(R.id.txtSwitchUser)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        // Each navigation row follows the same pattern: set its label to 15 dp, then start the
        // target activity from ApplicationLoader.currentActivity when the row is clicked.
        view.findViewById(R.id.LLSwitchUser).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                        AppUtils.startActivity(ApplicationLoader.currentActivity, ActivitySwitchUser.class, false);
            }
        });


        ((TextView)view.findViewById(R.id.txtTransferCoin)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        view.findViewById(R.id.llTransferCoin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                        AppUtils.startActivity(ApplicationLoader.currentActivity, ActivityTransferCoin.class, false);
            }
        });

        ((TextView)view.findViewById(R.id.txtUnfollowDate)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        view.findViewById(R.id.llUnfollowDate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                        AppUtils.startActivity(ApplicationLoader.currentActivity, ActivityUnfollowDate.class, false);
            }
        });

        ((TextView)view.findViewById(R.id.txtTransferCoinHistory)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        view.findViewById(R.id.llTransferCoinHistory).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                        AppUtils.startActivity(ApplicationLoader.currentActivity, ActivityTransferCoinHistory.class, false);
            }
        });

        ((TextView)view.findViewById(R.id.txtShopHistory)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        view.findViewById(R.id.llShopHistory).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                        AppUtils.startActivity(ApplicationLoader.currentActivity, ActivityShopHistory.class, false);
            }
        });

        ((TextView) view.findViewById(R.id.txtGift)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        // Unlike the other rows, the gift row starts no activity; it opens the redeem dialog on
        // top of the current screen.
        view.findViewById(R.id.llGift).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                        showGiftDialog();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called on every resume, so coming back from any activity opened here logs the screen
        // again.
        AnalyticsTracker.getInstance().trackScreen("Fragment Options");

    }
}
