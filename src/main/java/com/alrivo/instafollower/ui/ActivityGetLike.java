/*
 * Lets the user order likes for one photo passed in through intent extras, paid for from the coin
 * balance that SessionManager stores. onCreate binds seven price views and starts loadCosts, which
 * replaces the default prices in costs with the server's table. It then reads the photo extras and
 * loads the photo, with a processed copy of it as the background. A tap on a price goes from
 * onClick to confirmOrder, which checks the balance against costs[index] and asks for
 * confirmation. submitLike then looks up the target account and, if it is public, sends the order
 * through ApiClient. Callbacks post their UI work to ApplicationLoader.applicationHandler, and
 * progressHelper is shared by loadCosts and submitLike.
 */
package com.alrivo.instafollower.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.api.InstagramApi;
import com.alrivo.instafollower.callback.AccountCallback;
import com.alrivo.instafollower.callback.CountCallback;
import com.alrivo.instafollower.callback.SettingsCallback;
import com.alrivo.instafollower.common.ApiClient;
import com.alrivo.instafollower.common.AppUtils;
import com.alrivo.instafollower.common.BitmapProcessor;
import com.alrivo.instafollower.common.ImageOptions;
import com.alrivo.instafollower.common.ProgressHelper;
import com.alrivo.instafollower.common.SessionManager;
import com.alrivo.instafollower.common.ToastHelper;
import com.alrivo.instafollower.core.ApplicationLoader;
import com.alrivo.instafollower.model.PriceTable;
import com.alrivo.instafollower.model.UserProfile;
import com.alrivo.instafollower.view.CircleRoundedImageView;
import com.alrivo.instafollower.view.MessageDialog;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class ActivityGetLike extends ActivityEnhanced implements
        OnClickListener {
    /**
     * The seven cost views run in pack order, from 50 to 5000 likes, matching indices 0 to 6 of
     * costs. userCoinsText is the balance label inside the custom action bar view that
     * setupActionBar builds, not in the activity layout.
     */
    private TextView costView50, costView100, costView200, costView500, costView1000, costView2000, costView5000, userCoinsText;
    private CircleRoundedImageView avatarImage;
    private ImageView bgImage, errorImage;
    private ProgressBar loadingBar;
    private ImageOptions imageOptions = ImageOptions.getInstance();
    private InstagramApi instagramApi = InstagramApi.getInstance();
    private ApiClient apiClient = ApiClient.getInstance();
    /**
     * Replaced with a new instance each time loadCosts or submitLike starts. Their callbacks
     * dismiss whichever instance the field holds when they run.
     */
    private ProgressHelper progressHelper = null;
    /**
     * picId, picUrl and picLink come from the intent extras. After a successful order, picId and
     * picUrl are set back to null, so a later confirmOrder takes its "select photo" path and
     * closes the activity.
     */
    private String picId = null, picUrl = null, userId, picLink = null;
    /**
     * The photo's like count from the "likes" extra. It is sent to submitLikeOrder next to the
     * requested count, and stays 0 if the extra is absent.
     */
    private int likes = 0;
    /**
     * Index i is the coin price of the pack that onClick maps to i. loadCosts swaps in
     * table.prices as a whole array, and showCosts reads indices 0 to 6, so a server table needs
     * at least seven entries.
     */
    private Integer[] costs = {100,200,400,1000,2000,4000,10000};

    @SuppressLint("InflateParams")
    private void setupActionBar() {
        // The whole setup runs inside one try with an empty catch. Any exception, such as
        // getActionBar returning null, stops it partway and leaves the bar as far as it got.
        try {
            final ActionBar actionbar = getActionBar();
            actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionbar.setBackgroundDrawable(new ColorDrawable(AppUtils
                    .getColor(R.color.app_color)));
            View view = getLayoutInflater().inflate(R.layout.include_actionbar,
                    null);
            // The special-offer icon is made visible, animated and clickable only when the session
            // reports an offer. Otherwise it keeps its layout visibility.
            if (SessionManager.hasSpecialOffer()) {
                ImageView imgSpecialOff = (ImageView) view
                        .findViewById(R.id.imgSpecialOff);
                imgSpecialOff.setVisibility(View.VISIBLE);
                imgSpecialOff
                        .startAnimation(AnimationUtils.loadAnimation(ApplicationLoader.applicationContext,
                                R.anim.special_off));
                imgSpecialOff.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.startActivity(ActivityGetLike.this,
                                ActivitySpecialOff.class, false);
                    }
                });
            }

            ((ImageView) view.findViewById(R.id.imgCoin))
                    .setImageResource(R.drawable.ic_coins);

            userCoinsText = (TextView) view.findViewById(R.id.txtUserCoins);
            // Shows the balance stored in the session. onResume and a successful order refresh
            // this text later.
            userCoinsText.setText(SessionManager.getCounter() + "");
            userCoinsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

            // A tap on the balance area opens the shop.
            view.findViewById(R.id.llUserCoins).setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtils.startActivity(ActivityGetLike.this, ActivityShop.class, false);
                        }
                    });

            TextView txtActionTitle = (TextView) view
                    .findViewById(R.id.txtActionBarTitle);
            txtActionTitle.setText(R.string.main_get_like);
            txtActionTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            ((ImageView) view.findViewById(R.id.imgActionbarIcon))
                    .setImageResource(R.drawable.ic_main_get_like_white);
            // The custom view spans the full width and is aligned right and centered vertically.
            actionbar.setCustomView(view, new ActionBar.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        } catch (Exception e) {

        }
    }

    /**
     * Fetches the target account first and only places the order if user.isPrivate is false. Both
     * stages finish on the main thread and always dismiss the progress dialog.
     */
    private void submitLike(final Integer likeCount) {
        // A new progress dialog is created for each order attempt and dismissed on every outcome
        // below.
        progressHelper = new ProgressHelper(ActivityGetLike.this);
        progressHelper.show();
        AccountCallback accountCallback = new AccountCallback() {
            @Override
            public void onAccountLoaded(final UserProfile user) {
                // The account callback may arrive off the main thread, so the view work is posted
                // to the main handler.
                ApplicationLoader.applicationHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A private account stops the order here. No coins are spent and only
                        // the private-account dialog is shown.
                        if (user.isPrivate) {
                            progressHelper.dismiss();
                            showPrivateAccountDialog();
                        } else {
                            // The success callback receives the new coin balance from the server.
                            CountCallback callback = new CountCallback() {
                                @Override
                                public void onCount(final int counter) {
                                    ApplicationLoader.applicationHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The balance is saved before the label is updated, so
                                            // onResume and the balance check in confirmOrder see
                                            // the post-order value.
                                            SessionManager.saveCounter(counter);
                                            userCoinsText.setText(counter + "");
                                            picId = null;
                                            picUrl = null;
                                            // Both images go back to their defaults, because the
                                            // order is done and the photo fields are cleared.
                                            avatarImage
                                                    .setImageResource(R.drawable.ic_default_img);
                                            bgImage.setImageResource(R.drawable.default_bg_2);
                                            progressHelper.dismiss();
                                            showSuccessDialog();
                                        }
                                    });
                                }

                                @Override
                                public void onError(final String message) {
                                    ApplicationLoader.applicationHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Errors are matched by exact string.
                                            // "UserNotEnoughCoin" opens the shop dialog instead of
                                            // a toast, and any unmatched message is shown word for
                                            // word.
                                            if (message.equals("deviceError"))
                                                ToastHelper
                                                        .showToastResource(
                                                                R.string.deviceErrorAction,
                                                                1, false);
                                            else if (message.equals("UserBlockedError"))
                                                ToastHelper.showToastResource(R.string.userBlocked, 2, false);
                                            else if (message.equals("UserNotEnoughCoin"))
                                                showGetLikeError();
                                            else
                                                ToastHelper.showToast(message, 1, false);
                                            // Runs after every error branch, so the progress
                                            // dialog never stays up after a failed order.
                                            progressHelper.dismiss();
                                        }
                                    });
                                }
                            };
                            // Passes the requested pack size (likeCount) and the photo's current
                            // likes together with the session user and the photo fields.
                            apiClient.submitLikeOrder(callback, SessionManager.getUserId(), SessionManager.getUsername(), picId, picLink, picUrl, likeCount, likes);
                        }
                    }
                });
            }

            // If the account lookup fails, only a generic error toast appears, and the error text
            // received is not shown.
            @Override
            public void onError(final String error) {
                ApplicationLoader.applicationHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.showToastResource(R.string.unknownError, 2, false);
                        progressHelper.dismiss();
                    }
                });
            }
        };
        // Looks up userId, which onCreate took from the "userid" extra or from the session.
        instagramApi.getUserInfo(userId, accountCallback);
    }

    /**
     * priceIndex must be 0 to 6 and index the price for likeCount. If no photo was passed in, the
     * activity closes instead of showing the dialog.
     */
    private void confirmOrder(final Integer likeCount, final Integer priceIndex) {
        if (picId != null) {
            // The balance check uses costs[priceIndex]. Until loadCosts finishes, this is a default
            // price, not a server one.
            if(SessionManager.getCounter()>=costs[priceIndex]) {
                final MessageDialog dialog = new MessageDialog(ActivityGetLike.this,
                        R.style.DialogAnimation);
                // Two strings are joined with a newline. Every literal "like" and "coin" in
                // get_likes_decs is replaced with numbers. For example, the 100 pack at default
                // prices puts in "100" and costs[1] = 200.
                dialog.messageText
                        .setText(ApplicationLoader.applicationContext.getResources().getString(R.string.submitOrderDesc)
                                + "\n" + ApplicationLoader.applicationContext.getString(R.string.get_likes_decs)
                                .replace("like", "" + likeCount).replace("coin", "" + costs[priceIndex]));
                dialog.negativeButton
                        .setText(ApplicationLoader.applicationContext.getResources().getString(R.string.notNow));

                // The dialog stays open when there is no network, so the user can retry. It is
                // dismissed only after submitLike has started.
                dialog.positiveButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Network is checked again at the moment of confirmation, since it may
                        // have dropped after onCreate.
                        if (AppUtils.isNetworkAvailable(ApplicationLoader.applicationContext)) {
                            submitLike(likeCount);
                            dialog.dismiss();
                        } else {
                            ToastHelper.showToastResource(R.string.connectToInternet, 2, false);
                        }
                    }
                });
                dialog.negativeButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
            else {
                // A balance below the price opens the shop prompt instead. For example, a balance
                // of 150 against the 100 pack at the default price of 200 gives 150 < 200.
                showGetLikeError();
            }
        } else {
            // No photo id means there is nothing to order, so the activity closes after the toast.
            ToastHelper.showToastResource(R.string.selectPhotoError, 2, false);
            finish();
        }
    }

    /**
     * Loads the like prices for the current user id. Either failure path (an error or a null
     * table) closes the activity, because the packs cannot be priced.
     */
    private void loadCosts() {
        progressHelper = new ProgressHelper(ActivityGetLike.this);
        progressHelper.show();
        SettingsCallback callback=new SettingsCallback() {
            @Override
            public void onSettingsLoaded(final PriceTable table) {
                ApplicationLoader.applicationHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(table != null)
                        {
                            // The field now refers to the table's own array. Later balance checks
                            // and labels use these server prices.
                            costs = table.prices;
                            showCosts();
                            progressHelper.dismiss();
                        }
                        else
                        {
                            // The progress dialog is dismissed before the toast and finish.
                            // Without server prices the packs cannot be shown correctly.
                            progressHelper.dismiss();
                            ToastHelper.showToastResource(R.string.errGetingData, 2, false);
                            finish();
                        }
                    }
                });
            }

            @Override
            public void onError(final String error) {
                ApplicationLoader.applicationHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressHelper.dismiss();
                        ToastHelper.showToastResource(R.string.errGetingData, 2, false);
                        finish();
                    }
                });
            }
        };
        // The price table is requested for the session user, not for userId.
        apiClient.getLikeCost(callback,SessionManager.getUserId());
    }

    /**
     * Writes costs[0] to costs[6] into the seven pack labels, in pack order. The text is posted to
     * the main handler, so it appears on a later loop turn even when this is called from the main
     * thread.
     */
    private void showCosts()
    {
        ApplicationLoader.applicationHandler.post(new Runnable() {
            @Override
            public void run() {
                costView50.setText("" + String.valueOf(costs[0]));
                costView100.setText("" + String.valueOf(costs[1]));
                costView200.setText("" + String.valueOf(costs[2]));
                costView500.setText("" + String.valueOf(costs[3]));
                costView1000.setText("" + String.valueOf(costs[4]));
                costView2000.setText("" + String.valueOf(costs[5]));
                costView5000.setText("" + String.valueOf(costs[6]));
            }
        });
    }

    /**
     * Shows picUrl in the avatar through Universal Image Loader with the shared options. The
     * listener keeps the loading spinner and error icon in step with the load state.
     */
    private void loadImage() {
        try {
            imageOptions.imageLoader.displayImage(picUrl, avatarImage, imageOptions.options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    // A new load hides any error icon from an earlier failure and shows the
                    // spinner.
                    errorImage.setVisibility(View.INVISIBLE);
                    loadingBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    loadingBar.setVisibility(View.INVISIBLE);
                    errorImage.setVisibility(View.INVISIBLE);
                    try {
                        // The background gets the processor's result only if it is not null. Any
                        // exception leaves the default background in place.
                        Bitmap blurredBitmap = BitmapProcessor.process(bitmap);
                        if (blurredBitmap != null)
                            bgImage.setImageBitmap(blurredBitmap);
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    loadingBar.setVisibility(View.INVISIBLE);
                    // On failure, the spinner is replaced by the error icon and the avatar keeps
                    // the placeholder.
                    errorImage.setVisibility(View.VISIBLE);
                }
            }
            );
        } catch (Exception e) {

        }
    }

    /**
     * Informs the user that the target account is private, in a non-cancelable dialog with one OK
     * button. The photo fields are kept, so the activity stays usable.
     */
    private void showPrivateAccountDialog() {
        final MessageDialog dialog = new MessageDialog(ActivityGetLike.this,
                R.style.DialogAnimation);
        dialog.setCancelable(false);
        dialog.messageText
                .setText(ApplicationLoader.applicationContext.getResources().getString(R.string.get_likes_account_private));
        dialog.positiveButton.setText(ApplicationLoader.applicationContext.getResources().getString(R.string.ok));
        dialog.negativeButton.setVisibility(View.GONE);
        dialog.positiveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The dialog is non-cancelable, so only OK can close it, and OK also closes the activity,
     * ending the flow after an order.
     */
    private void showSuccessDialog() {
        final MessageDialog dialog = new MessageDialog(ActivityGetLike.this,
                R.style.DialogAnimation);
        dialog.setCancelable(false);
        dialog.messageText
                .setText(ApplicationLoader.applicationContext.getResources().getString(R.string.submit_like_success));
        dialog.positiveButton.setText(ApplicationLoader.applicationContext.getResources().getString(R.string.ok));
        dialog.negativeButton.setVisibility(View.GONE);
        dialog.positiveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Shown both when the local balance check fails and when the server reports too few coins. "Go
     * to shop" opens the shop, and "not now" only dismisses the dialog.
     */
    private void showGetLikeError() {
        final MessageDialog dialog = new MessageDialog(ActivityGetLike.this,
                R.style.DialogAnimation);
        dialog.messageText
                .setText(ApplicationLoader.applicationContext.getResources().getString(R.string.getLikeErr));
        dialog.positiveButton.setText(ApplicationLoader.applicationContext.getResources().getString(R.string.goShop));
        dialog.negativeButton
                .setText(ApplicationLoader.applicationContext.getResources().getString(R.string.notNow));

        dialog.positiveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                AppUtils.startActivity(ActivityGetLike.this, ActivityShop.class, false);
            }
        });
        dialog.negativeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // Maps each price view to its pack size and its index in costs. Clicks from any other view
        // id are ignored.
        switch (v.getId()) {
            case R.id.txtGetLikeCost50:
                confirmOrder(50, 0);
                break;
            case R.id.txtGetLikeCost100:
                confirmOrder(100, 1);
                break;
            case R.id.txtGetLikeCost200:
                confirmOrder(200, 2);
                break;
            case R.id.txtGetLikeCost500:
                confirmOrder(500, 3);
                break;
            case R.id.txtGetLikeCost1000:
                confirmOrder(1000, 4);
                break;
            case R.id.txtGetLikeCost2000:
                confirmOrder(2000, 5);
                break;
            case R.id.txtGetLikeCost5000:
                confirmOrder(5000, 6);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and action bar are set up first, because the view lookups below and the
        // balance label in onResume depend on them.
        setContentView(R.layout.activity_get_like);
        setupActionBar();
        costView50 = (TextView) findViewById(R.id.txtGetLikeCost50);
        costView50.setOnClickListener(this);
        costView100 = (TextView) findViewById(R.id.txtGetLikeCost100);
        costView100.setOnClickListener(this);
        costView200 = (TextView) findViewById(R.id.txtGetLikeCost200);
        costView200.setOnClickListener(this);
        costView500 = (TextView) findViewById(R.id.txtGetLikeCost500);
        costView500.setOnClickListener(this);
        costView1000 = (TextView) findViewById(R.id.txtGetLikeCost1000);
        costView1000.setOnClickListener(this);
        costView2000 = (TextView) findViewById(R.id.txtGetLikeCost2000);
        costView2000.setOnClickListener(this);
        costView5000 = (TextView) findViewById(R.id.txtGetLikeCost5000);
        costView5000.setOnClickListener(this);
        errorImage = (ImageView) findViewById(R.id.imgLoadError);
        avatarImage = (CircleRoundedImageView) findViewById(R.id.imgGetLikeImage);
        // The avatar is fixed at a 140dp square and the background at 200dp high, converted to
        // pixels at run time.
        avatarImage.getLayoutParams()
                .width = AppUtils.dpToPx(140.0F);
        avatarImage.getLayoutParams()
                .height = AppUtils.dpToPx(140.0F);
        bgImage = (ImageView) findViewById(R.id.imgGetLikeBgImage);
        bgImage.getLayoutParams()
                .height = AppUtils.dpToPx(200.0F);

        loadingBar = (ProgressBar) findViewById(R.id.imgLoading);
        // Sets the placeholder on the shared ImageOptions instance before loadImage uses its
        // options.
        imageOptions.setImageResource(R.drawable.ic_default_img);

        // Prices are requested before the extras are read. finish() does not end onCreate, so the
        // extras below are still read when the device is offline.
        if(AppUtils.isNetworkAvailable(ApplicationLoader.applicationContext))
            loadCosts();
        else {
            ToastHelper.showToastResource(R.string.connectToInternet, 2, false);
            finish();
        }

        // "picid" is required. "picUrl", "picLink" and "likes" are read with it, and Bundle.getInt
        // returns 0 when "likes" is missing.
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            if (extra.containsKey("picid")) {
                picUrl = extra.getString("picUrl");
                picId = extra.getString("picid");
                picLink = extra.getString("picLink");
                likes = extra.getInt("likes");

                // With no "userid" extra, the session's user id is used for the lookup
                // in submitLike.
                if (extra.containsKey("userid"))
                    userId = extra.getString("userid");
                else
                    userId = SessionManager.getUserId();


                // The image loads only when a photo id was passed in. Without one, the activity
                // shows a toast and closes.
                loadImage();
            } else {
                ToastHelper.showToastResource(R.string.selectPhotoError, 2, false);
                finish();
            }
        } else {
            ToastHelper.showToastResource(R.string.selectPhotoError, 2, false);
            finish();
        }
    }

    @Override
    protected void onResume() {
        // The balance can change while another screen is open, for example after buying coins in
        // the shop. The label is re-read from the session on every resume.
        userCoinsText.setText(SessionManager.getCounter() + "");
        super.onResume();
    }
}
