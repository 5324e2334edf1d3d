/*
 * Lets the user spend coins to order followers, either for the signed-in account or, when the
 * intent carries a "userid" extra, for another user. onCreate wires the views and picks the target
 * account, then loadFollowerPage and loadPageData fetch the prices, balance, request count and
 * order status from ApiClient and show them through updateStatus. A price tap goes through
 * confirmOrder, which checks the balance, then fetchUserOrder, which refreshes the target's
 * profile from InstagramApi, then submitOrder. Network callbacks post their UI work to
 * ApplicationLoader.applicationHandler, and the shared loadingDialog field is dismissed by
 * whichever callback ends the current step.
 */
package com.alrivo.instafollower.ui;

import android.app.ActionBar;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.api.InstagramApi;
import com.alrivo.instafollower.callback.AccountCallback;
import com.alrivo.instafollower.callback.BalanceCallback;
import com.alrivo.instafollower.callback.CountCallback;
import com.alrivo.instafollower.callback.LoginCallback;
import com.alrivo.instafollower.common.ApiClient;
import com.alrivo.instafollower.common.AppUtils;
import com.alrivo.instafollower.common.Prefs;
import com.alrivo.instafollower.common.ProgressHelper;
import com.alrivo.instafollower.common.SessionManager;
import com.alrivo.instafollower.common.ShowcaseTour;
import com.alrivo.instafollower.common.ToastHelper;
import com.alrivo.instafollower.core.ApplicationLoader;
import com.alrivo.instafollower.model.FollowerOrderInfo;
import com.alrivo.instafollower.model.UserProfile;
import com.alrivo.instafollower.view.MessageDialog;

/**
 * One onClick serves every clickable view registered in onCreate and tells them apart by view id;
 * the action bar views get their own anonymous listeners.
 */
public class ActivityGetFollower extends ActivityEnhanced implements
		OnClickListener {

	// network stuff
	private InstagramApi instagramApi = InstagramApi.getInstance();
	/**
	 * ApiClient singleton used for the page data, order submission and the rating report in
	 * onResume.
	 */
	private ApiClient followerManager = ApiClient.getInstance();
	/**
	 * Replaced by a new ProgressHelper at the start of each loading step; callbacks dismiss
	 * whatever instance the field holds when they run, so overlapping steps share the latest one.
	 */
	private ProgressHelper loadingDialog = null;

	// Layout Widgets
	private TextView cost25Text;
	private TextView cost100Text;
	private TextView cost500Text;
	private TextView cost1000Text;
	private TextView cost5000Text;
	/**
	 * Shows the current order status; written by updateStatus from the server code and by
	 * submitOrder after a successful order.
	 */
	private TextView statusText;
	private TextView descText;
	private TextView coinsText;
	/**
	 * Holds the request count as bare integer text, because submitOrder parses it with
	 * Integer.parseInt and adds the ordered count.
	 */
	private TextView followRequestText;
	private TextView buyForOthersText;
	/**
	 * Runs on refreshIcon while page data loads and is cleared with setAnimation(null) once the
	 * reply is shown.
	 */
	private Animation rotateAnim;
	private ImageView refreshIcon;

	// values
	private Integer[] costs = { 50, 200, 1000, 2000, 10000 };

	// variables
	private String userId = null;
	private String userName = null;
	private String userPic = null;
	private String userBio = null;
	/**
	 * Follower count of the target sent with the order; comes from the intent extra and is
	 * replaced by the follower count in the fetched profile before submitting.
	 */
	private Integer startCount = 0;
	/**
	 * Stays "0" when ordering for oneself; set to the signed-in id only when buying for another
	 * user, and passed unchanged to submitOrder.
	 */
	private String ownUserId = "0";
	/**
	 * Decides whether server balance and fetched profile details are written into SessionManager;
	 * they are only stored when the page is for the signed-in account.
	 */
	private boolean buyingForOthers = false;
	private boolean showRating = false;

	/**
	 * Static, so it counts onCreate calls across instances in the same process; the rating dialog
	 * can appear only when launchCount % 4 == 1, that is on launches 1, 5, 9 and so on.
	 */
	private static int launchCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_follower);
		// Must be set before loadFollowerPage, which checks the network through
		// ApplicationLoader.currentActivity.
		ApplicationLoader.currentActivity = this;
		++launchCount;
		// coinsText is created inside setupActionBar, so this must run before onResume reads it.
		setupActionBar();

		refreshIcon = (ImageView) findViewById(R.id.imgRefresh);
		refreshIcon.setOnClickListener(this);
		rotateAnim = AnimationUtils.loadAnimation(ApplicationLoader.applicationContext,
				R.anim.rotate);

		descText = (TextView) findViewById(R.id.txtGetFollowerDesc);
		// Uses 2 days until the server reply supplies unfollowCheckDays and loadPageData rewrites
		// the text.
		descText.setText(ApplicationLoader.applicationContext.getString(R.string.unfollow_check)
				.replace("nn", "2"));

		findViewById(R.id.llFreeCoinFollow).setOnClickListener(this);
		findViewById(R.id.llUserCoins).setOnClickListener(this);
		findViewById(R.id.llReport).setOnClickListener(this);

		cost25Text = (TextView) findViewById(R.id.txtGetFollowCost25);
		cost25Text.setOnClickListener(this);
		cost100Text = (TextView) findViewById(R.id.txtGetFollowCost100);
		cost100Text.setOnClickListener(this);
		cost500Text = (TextView) findViewById(R.id.txtGetFollowCost500);
		cost500Text.setOnClickListener(this);
		cost1000Text = (TextView) findViewById(R.id.txtGetFollowCost1000);
		cost1000Text.setOnClickListener(this);
		cost5000Text = (TextView) findViewById(R.id.txtGetFollowCost5000);
		cost5000Text.setOnClickListener(this);
		statusText = (TextView) findViewById(R.id.txtFollowStatus);
		followRequestText = (TextView) findViewById(R.id.txtFollowRequest);
		findViewById(R.id.llGoToShop).setOnClickListener(this);
		buyForOthersText = (TextView) findViewById(R.id.txtBuyForOthersDesc);

		// A "userid" extra switches the screen to ordering for another user, whose name, picture,
		// bio and start count also come from the extras.
		Bundle params = getIntent().getExtras();
		if (params != null && params.containsKey("userid")) {
			buyingForOthers = true;
			userId = params.getString("userid");
			userName = params.getString("username");
			userPic = params.getString("userpic");
			userBio = params.getString("userbio");
			// Bundle.getInt returns 0 when "startCount" is absent, so a missing extra means a
			// start count of 0.
			startCount = params.getInt("startCount");
			ownUserId = SessionManager.getUserId();
			buyForOthersText.setText(AppUtils
					.getString(R.string.buyForOthersDesc)
					.replace("nn", userName));
			buyForOthersText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			findViewById(R.id.llBuyForOthers).setVisibility(View.VISIBLE);
		}

		// For the signed-in account the details come from SessionManager and the bio starts empty;
		// fetchUserOrder may fill it later.
		if (!buyingForOthers) {
			userId = SessionManager.getUserId();
			userName = SessionManager.getUsername();
			userPic = SessionManager.getUserPicture();
			userBio = "";
		}

		// The page data request starts first; the help tour is shown alongside it on the first
		// visit only.
		loadFollowerPage();
		showHelp();
	}

	@Override
	protected void onResume() {
		ApplicationLoader.currentActivity = this;
		// Refreshes the shown balance on each return, for example after coins were bought in the
		// shop screen.
		coinsText.setText("" + SessionManager.getCounter());

		// rateApp is 1 after the user opens the store page from a rating dialog; the report is
		// then sent here, and both callbacks set it to 2 so the report is made only once per tap.
		if (Prefs.getInt(ApplicationLoader.applicationContext, "rateApp", 0) == 1) {
			loadingDialog = new ProgressHelper(this);
			loadingDialog.show();
			LoginCallback callback = new LoginCallback() {

				@Override
				public void onError(final String msg) {
					ApplicationLoader.applicationHandler.post(new Runnable() {
						@Override
						public void run() {
							Prefs.putInt(ApplicationLoader.applicationContext, "rateApp", 2);
							// show message
							final MessageDialog dialog = new MessageDialog(
									ActivityGetFollower.this,
									R.style.DialogAnimation);
							dialog.messageText.setText(R.string.comment_success);
							dialog.positiveButton.setText(R.string.comment_again);
							dialog.positiveButton.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									try {
										// Choosing to rate again sets rateApp back to 1, so the
										// next onResume reports once more.
										Prefs.putInt(ApplicationLoader.applicationContext, "rateApp", 1);
										AppUtils.openStorePage(ActivityGetFollower.this, AppUtils.getStoreLink(),
												"rating");
									} catch (Exception e1) {}

									dialog.dismiss();
								}
							});
							dialog.negativeButton.setText(R.string.comment_cancel);
							dialog.negativeButton.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									dialog.dismiss();

								}
							});
							dialog.show();
							loadingDialog.dismiss();
						}
					});
				}

				@Override
				public void onSuccess(final String status) {
					ApplicationLoader.applicationHandler.post(new Runnable() {
						@Override
						public void run() {
							Prefs.putInt(ApplicationLoader.applicationContext, "rateApp", 2);
							ToastHelper.showToastResource(R.string.unknownError, 2,
									false);
							loadingDialog.dismiss();
						}
					});
				}
			};
			followerManager.setUserRated(callback,
					SessionManager.getUserId());
		}
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// Each price view maps to a follower count and an index into costs, e.g.
		// txtGetFollowCost500 orders 500 followers at costs[2], which is 1000 coins with the
		// default prices.
		switch (v.getId()) {
		case R.id.llUserCoins:
		case R.id.llGoToShop:
			AppUtils.startActivity(this, ActivityShop.class,
					false);
			break;
		case R.id.imgRefresh:
			refreshIcon.startAnimation(rotateAnim);
			loadFollowerPage();
			break;
		case R.id.llReport:
			AppUtils
					.startActivity(this, ActivitySelectUser.class, false);
			break;
		case R.id.llFreeCoinFollow:
			AppUtils.startActivity(this, ActivityFreeCoinFollower.class, true);
			break;
		case R.id.txtGetFollowCost25:
			confirmOrder(25, 0);
			break;
		case R.id.txtGetFollowCost100:
			confirmOrder(100, 1);
			break;
		case R.id.txtGetFollowCost500:
			confirmOrder(500, 2);
			break;
		case R.id.txtGetFollowCost1000:
			confirmOrder(1000, 3);
			break;
		case R.id.txtGetFollowCost5000:
			confirmOrder(5000, 4);
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the custom action bar with title, icon, balance and optional special-offer badge; any
	 * exception is swallowed, and coinsText is assigned only here.
	 */
	private void setupActionBar() {
		try {
			ActionBar ab = getActionBar();
			ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			ab.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.bg_header));
			View customNav = getLayoutInflater().inflate(
					R.layout.include_actionbar, null);

			// The special-offer badge is shown, animated and made clickable only when
			// SessionManager reports an offer.
			if (SessionManager.hasSpecialOffer()) {
				ImageView imgOff = (ImageView) customNav
						.findViewById(R.id.imgSpecialOff);
				imgOff.setVisibility(View.VISIBLE);
				final Animation specialAnim = AnimationUtils.loadAnimation(
						ApplicationLoader.applicationContext, R.anim.special_off);
				imgOff.startAnimation(specialAnim);
				imgOff.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						AppUtils.startActivity(ActivityGetFollower.this,
										ActivitySpecialOff.class, false);
					}
				});
			}

			ImageView coinIcon = (ImageView) customNav
					.findViewById(R.id.imgCoin);
			coinIcon.setImageResource(R.drawable.ic_coins);
			coinsText = (TextView) customNav.findViewById(R.id.txtUserCoins);
			coinsText.setText("" + SessionManager.getCounter());
			coinsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			View coinArea = customNav
					.findViewById(R.id.llUserCoins);
			coinArea.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					AppUtils.startActivity(ActivityGetFollower.this, ActivityShop.class,
									false);
				}
			});

			TextView title = (TextView) customNav
					.findViewById(R.id.txtActionBarTitle);
			title.setText(R.string.main_get_follower);
			title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			ImageView imgTitleIcon = (ImageView) customNav
					.findViewById(R.id.imgActionbarIcon);
			imgTitleIcon.setImageResource(R.drawable.ic_main_get_follower_white);
			ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			ab.setCustomView(customNav, lp);
		} catch (Exception e) {
		}
	}

	/**
	 * The "HelpGetFollow" flag is cleared before the tour starts, so the tour appears once even if
	 * it then fails.
	 */
	private void showHelp() {
		try {
			if (Prefs.getBoolean(ApplicationLoader.applicationContext, "HelpGetFollow",
							true)) {
				Prefs.putBoolean(ApplicationLoader.applicationContext, "HelpGetFollow",
						false);
				ShowcaseTour st = new ShowcaseTour(ApplicationLoader.applicationContext,
						this, null);
				st.addStep(R.id.txtFollowRequest,
						R.string.help_get_follow_follow_requset_title,
						R.string.help_get_follow_follow_requset_desc,
						R.style.CustomShowcaseTheme2, 12, 9);
				st.addStep(R.id.llReport,
						R.string.help_get_follow_follow_report_title,
						R.string.help_get_follow_follow_report_desc,
						R.style.CustomShowcaseTheme2, 12, 9);
				st.start();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Compares the stored balance with the price at priceIndex; for example a balance of 150 with
	 * priceIndex 1 and default prices (200) shows the not-enough-coins dialog instead of the
	 * confirmation.
	 */
	private void confirmOrder(final Integer count, final Integer priceIndex) {
		if (SessionManager.getCounter() >= costs[priceIndex]) {
			final MessageDialog dialog = new MessageDialog(
					ActivityGetFollower.this,
					R.style.DialogAnimation);
			String msg = buyingForOthers ? AppUtils.getString(R.string.submitOrderForOtherDesc)
					.replace("nn",	userName) : AppUtils.getString(R.string.submitOrderDesc);
			// The words "follower" and "coin" in the template are replaced with numbers. For
			// example, count 500 at priceIndex 2 with default prices gives "500" and "1000".
			dialog.messageText.setText(msg + "\n"
					+ AppUtils.getString(R.string.get_follow_decs)
					.replace("follower", "" + count)
					.replace("coin", "" + costs[priceIndex]));
			dialog.positiveButton.setText(AppUtils.getString(R.string.submitOrderYes));
			dialog.negativeButton.setText(AppUtils.getString(R.string.notNow));
			dialog.positiveButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The network is checked again on confirm; when offline the dialog stays open
					// and only a toast appears.
					if (AppUtils.isNetworkAvailable(ApplicationLoader.currentActivity)) {
						fetchUserOrder(count);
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
		} else {
			showNotEnoughCoinDialog();
		}
	}

	/**
	 * Without a network connection the screen opens ActivityLogin instead of loading data.
	 */
	private void loadFollowerPage() {
		if (AppUtils.isNetworkAvailable(ApplicationLoader.currentActivity)) {
			loadPageData();
		} else {
			ToastHelper.showToastResource(R.string.connectToInternet, 2, false);
			AppUtils
					.startActivity(this, ActivityLogin.class, true);
		}
	}

	private void showSuccessDialog() {
		final MessageDialog dialog = new MessageDialog(ActivityGetFollower.this,
				R.style.DialogAnimation);
		dialog.messageText.setText(AppUtils.getString(R.string.order_submit_success));
		// Message text is aligned right and vertically centred in this dialog only.
		dialog.messageText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		dialog.positiveButton.setText(AppUtils.getString(R.string.ok));
		dialog.negativeButton.setVisibility(View.GONE);
		dialog.positiveButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
		dialog.show();
	}

	private void showNotEnoughCoinDialog() {
		final MessageDialog dialog = new MessageDialog(ActivityGetFollower.this,
				R.style.DialogAnimation);
		// The positive button leads to the shop; this dialog is also reused when the server
		// replies "UserNotEnoughCoin".
		dialog.messageText.setText(AppUtils.getString(R.string.getLikeErr));
		dialog.positiveButton.setText(AppUtils.getString(R.string.goShop));
		dialog.negativeButton.setText(AppUtils.getString(R.string.notNow));
		dialog.positiveButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				AppUtils.startActivity(ActivityGetFollower.this,
						ActivityShop.class, false);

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

	/**
	 * Refreshes the target's profile before ordering so the order carries current details; if the
	 * lookup fails the order is still submitted with the values already held.
	 */
	private void fetchUserOrder(final Integer count) {
		loadingDialog = new ProgressHelper(this);
		loadingDialog.show();
		AccountCallback callback = new AccountCallback() {

			@Override
			public void onAccountLoaded(final UserProfile userInfo) {
				ApplicationLoader.applicationHandler.post(new Runnable() {
					@Override
					public void run() {
						// Fetched picture and username are saved to the session only for the
						// signed-in account, never for another user.
						if (!buyingForOthers) {
							SessionManager.setUserPicture(
											userInfo.pictureUrl);
							SessionManager.setUsername(
									userInfo.username);
						}

						// userName is always replaced, while picture and bio are only replaced
						// when non-empty; line breaks in the bio become spaces.
						userName = userInfo.username;
						if (!AppUtils.isEmpty(userInfo.pictureUrl))
							userPic = userInfo.pictureUrl;
						if (!AppUtils.isEmpty(userInfo.biography))
							userBio = userInfo.biography.replaceAll(
									"\n", " ");
						// The current follower count becomes the start count sent with the order.
						startCount = userInfo.followers;
						submitOrder(count);
					}
				});
			}

			@Override
			public void onError(String msg) {
				ApplicationLoader.applicationHandler.post(new Runnable() {
					@Override
					public void run() {
						submitOrder(count);
					}
				});
			}
		};
		instagramApi.getUserInfo(userId, callback);
	}

	/**
	 * Sends the order with the fields held at this moment; the loadingDialog opened by
	 * fetchUserOrder is dismissed in either callback.
	 */
	private void submitOrder(final Integer count) {
		CountCallback callback = new CountCallback() {

			@Override
			public void onCount(final int coins) {
				ApplicationLoader.applicationHandler.post(new Runnable() {
					@Override
					public void run() {
						try {
							// coins is the balance returned after the order, not the amount
							// spent.
							SessionManager.saveCounter(coins);
							final Animation animFadeIn = AnimationUtils
									.loadAnimation(
											ApplicationLoader.applicationContext,
											R.anim.usercoin_up);
							coinsText.startAnimation(animFadeIn);
							coinsText.setText("" + coins);
							// Adds the ordered count to the shown request count; e.g. "100"
							// becomes "200" after a 100-follower order.
							followRequestText.setText(""
									+ (Integer.parseInt(followRequestText
											.getText().toString()) + count));
							// After a successful order the status shows status2 in orange, the
							// same look updateStatus uses for code 2.
							statusText
									.setText("( "
											+ ApplicationLoader.applicationContext
											.getString(R.string.status2)
											+ " )");
							statusText.setTextColor(AppUtils
									.getColor(R.color.orange_pressed));
							statusText.setVisibility(View.VISIBLE);
							loadingDialog.dismiss();
							showSuccessDialog();
						} catch (Exception e) {
						}
					}
				});
			}

			@Override
			public void onError(final String error) {
				ApplicationLoader.applicationHandler.post(new Runnable() {
					@Override
					public void run() {
						loadingDialog.dismiss();
						// "UserBlocked" logs the user out, "SelectedUserIsBlock" and
						// "UserNotEnoughCoin" get their own messages, and any other error string
						// is shown as given.
						if (error.equals("UserBlocked")) {
							ToastHelper.showToastResource(
											R.string.userBlocked, 2, false);
							SessionManager
									.logout(ActivityGetFollower.this);
						} else if (error.equals("SelectedUserIsBlock")) {
							ToastHelper
									.showToastResource(R.string.OrderSelectedUserBlocked,
											2, false);
						} else if (error.equals("UserNotEnoughCoin")) {
							showNotEnoughCoinDialog();
						} else {
							ToastHelper.showToast(error, 2, false);
						}
					}
				});
			}
		};
		followerManager.submitOrder(callback, userId, userName, userBio,
				userPic, ownUserId, count, startCount);
	}

	/**
	 * Fetches prices, balance, request count, order status and rating flag for userId; both the
	 * error path and an invalid reply close the screen.
	 */
	private void loadPageData() {
		if (AppUtils.isNetworkAvailable(ApplicationLoader.applicationContext)) {
			loadingDialog = new ProgressHelper(this);
			loadingDialog.show();
			refreshIcon.startAnimation(rotateAnim);

			BalanceCallback callback = new BalanceCallback() {

				@Override
				public void onBalanceLoaded(final FollowerOrderInfo orderInfo) {
					ApplicationLoader.applicationHandler.post(new Runnable() {
						@Override
						public void run() {
							// A positive unfollowCheckDays is taken as a valid reply. Anything else
							// shows an error and closes the screen.
							if (orderInfo != null
									&& orderInfo.unfollowCheckDays > 0) {
								// A notice of "0" means no notice. Otherwise userStatus == 1 shows a
								// blocked notice whose OK closes the screen, and negative coins
								// shows the negative-balance notice.
								if (!orderInfo.notice.equals("0")) {
									// The blocked notice is chosen by target and by whether a
									// block reason exists; with a reason, "nn" in the template is
									// replaced by it.
									if (orderInfo.userStatus == 1) {

										final MessageDialog dialog = new MessageDialog(
												ActivityGetFollower.this,
												R.style.DialogAnimation);

										if (buyingForOthers) {
											if (!AppUtils
													.isEmpty(orderInfo.blockReason))
												dialog.messageText
														.setText(AppUtils.getString(
																R.string.OrderSelectedUserBlockedReason)
																.replace(
																		"nn",
																		orderInfo.blockReason));
											else
												dialog.messageText
														.setText(R.string.OrderSelectedUserBlocked);
										} else {
											if (!AppUtils
													.isEmpty(orderInfo.blockReason))
												dialog.messageText
														.setText(AppUtils.getString(
																R.string.OrderUserBlockedReason)
																.replace(
																		"nn",
																		orderInfo.blockReason));
											else
												dialog.messageText
														.setText(R.string.OrderUserBlocked);
										}
										dialog.negativeButton.setVisibility(View.GONE);
										dialog.positiveButton
												.setOnClickListener(new OnClickListener() {

													@Override
													public void onClick(
															View v) {
														dialog.dismiss();
														// Closing the blocked notice also closes the screen.
														finish();
													}
												});
										dialog.show();
									} else if (orderInfo.coins < 0) {
										final MessageDialog dialog = new MessageDialog(
												ActivityGetFollower.this,
												R.style.DialogAnimation);
										// The negative-balance notice only dismisses itself and
										// leaves the screen open.
										dialog.messageText.setText(R.string.OrderUserCoinNegative);
										dialog.negativeButton.setVisibility(View.GONE);
										dialog.positiveButton
												.setOnClickListener(new OnClickListener() {

													@Override
													public void onClick(
															View v) {
														dialog.dismiss();
													}
												});
										dialog.show();
									}
								}

								// coins is stored as the coin balance only when the page is for the
								// signed-in account, not for another user's order.
								if (!buyingForOthers) {
									SessionManager.saveCounter(orderInfo.coins);
									coinsText.setText("" + orderInfo.coins);
								}

								// The server prices replace the defaults here. They must hold at
								// least five entries, because updateStatus reads costs[0] to
								// costs[4] and confirmOrder indexes by priceIndex 0 to 4.
								costs = orderInfo.prices;
								// Sets the request count as plain integer text, which submitOrder
								// later parses.
								followRequestText.setText("" + orderInfo.requestCount);

								if (buyingForOthers)
									buyForOthersText
											.setText(AppUtils
													.getString(R.string.buyForOthersDesc)
													.replace("nn", userName));

								// Replaces "nn" with the server's day count, e.g. 3 gives the
								// unfollow-check text with 3 days.
								descText.setText(ApplicationLoader.applicationContext
										.getString(R.string.unfollow_check)
										.replace("nn",
												"" + orderInfo.unfollowCheckDays));
								// Runs after costs is replaced, so the price labels show the
								// server prices.
								updateStatus(orderInfo.orderStatus);
								showRating = orderInfo.askRating;
								loadingDialog.dismiss();
								refreshIcon.setAnimation(null);
								// The rating dialog needs both the server's askRating flag and a
								// launch count of 1, 5, 9 and so on.
								if (showRating && launchCount % 4 == 1)
									showRatingDialog();
							} else {
								ToastHelper.showToastResource(R.string.errGetingData,
										2, false);
								loadingDialog.dismiss();
								finish();
							}
						}
					});
				}

				// A failed request shows the server message and closes the screen.
				@Override
				public void onError(final String msg) {
					ApplicationLoader.applicationHandler.post(new Runnable() {
						@Override
						public void run() {
							ToastHelper.showToast(msg, 2, false);
							loadingDialog.dismiss();
							finish();
						}
					});
				}
			};
			followerManager.getFollowerCostAndOrderInfo(callback, userId);
		} else {
			ToastHelper.showToastResource(R.string.connectToInternet, 2, false);
		}
	}

	/**
	 * Agreeing sets rateApp to 1 before opening the store page, so the next onResume reports the
	 * rating to the server.
	 */
	private void showRatingDialog() {
		final MessageDialog dialog = new MessageDialog(ActivityGetFollower.this,
				R.style.DialogAnimation);
		dialog.messageText.setText(R.string.comment_desc);
		dialog.positiveButton.setText(R.string.comment_ok);
		dialog.positiveButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Prefs.putInt(ApplicationLoader.applicationContext, "rateApp", 1);
					AppUtils
							.openStorePage(ActivityGetFollower.this, AppUtils.getStoreLink(),
									"rating");
				} catch (Exception e1) {
				}

				dialog.dismiss();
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

	/**
	 * Posts to the main handler, maps the status code to a label and colour, then redraws all five
	 * price labels from costs.
	 */
	private void updateStatus(final int status) {
		ApplicationLoader.applicationHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					// Codes 2 and 9 show orange, 5 green, 7 and 8 red, and 10 orange without the
					// surrounding brackets; any other code hides the label. For example 5 shows "(
					// " + status5 + " )" in green.
					switch (status) {
					case 9:
						statusText
								.setText("( "
										+ ApplicationLoader.applicationContext
										.getString(R.string.status9)
										+ " )");
						statusText.setTextColor(AppUtils
								.getColor(R.color.orange_pressed));
						statusText.setVisibility(View.VISIBLE);
						break;
					case 5:
						statusText
								.setText("( "
										+ ApplicationLoader.applicationContext
										.getString(R.string.status5)
										+ " )");
						statusText.setTextColor(AppUtils
								.getColor(R.color.green_dark));
						statusText.setVisibility(View.VISIBLE);
						break;
					case 2:
						statusText
								.setText("( "
										+ ApplicationLoader.applicationContext
										.getString(R.string.status2)
										+ " )");
						statusText.setTextColor(AppUtils
								.getColor(R.color.orange_pressed));
						statusText.setVisibility(View.VISIBLE);
						break;
					case 10:
						statusText.setText(ApplicationLoader.applicationContext
								.getString(R.string.status10));
						statusText.setTextColor(AppUtils
								.getColor(R.color.orange_pressed));
						statusText.setVisibility(View.VISIBLE);
						break;
					case 7:
						statusText
								.setText("( "
										+ ApplicationLoader.applicationContext
										.getString(R.string.status7)
										+ " )");
						statusText.setTextColor(AppUtils
								.getColor(R.color.red_pressed));
						statusText.setVisibility(View.VISIBLE);
						break;
					case 8:
						statusText
								.setText("( "
										+ ApplicationLoader.applicationContext
										.getString(R.string.status8)
										+ " )");
						statusText.setTextColor(AppUtils
								.getColor(R.color.red_pressed));
						statusText.setVisibility(View.VISIBLE);
						break;
					default:
						statusText.setVisibility(View.INVISIBLE);
						break;
					}

					// Reads costs[0] to costs[4]; any exception is swallowed, so a shorter array
					// leaves later labels unchanged.
					cost25Text.setText(String.valueOf(costs[0]) + " "
							+ AppUtils.getString(R.string.coin));
					cost100Text.setText(String.valueOf(costs[1]) + " "
							+ AppUtils.getString(R.string.coin));
					cost500Text.setText(String.valueOf(costs[2]) + " "
							+ AppUtils.getString(R.string.coin));
					cost1000Text.setText(String.valueOf(costs[3]) + " "
							+ AppUtils.getString(R.string.coin));
					cost5000Text.setText(String.valueOf(costs[4]) + " "
							+ AppUtils.getString(R.string.coin));
				} catch (Exception e) {
				}
			}
		});
	}
}
