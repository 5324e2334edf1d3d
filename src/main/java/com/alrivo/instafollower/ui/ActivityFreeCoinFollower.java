package com.alrivo.instafollower.ui;

import android.app.ActionBar;
import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.api.InstagramApi;
import com.alrivo.instafollower.callback.AccountCallback;
import com.alrivo.instafollower.callback.ActionCallback;
import com.alrivo.instafollower.callback.LoginCallback;
import com.alrivo.instafollower.callback.TaskCallback;
import com.alrivo.instafollower.common.ApiClient;
import com.alrivo.instafollower.common.AppUtils;
import com.alrivo.instafollower.common.BitmapProcessor;
import com.alrivo.instafollower.common.ImageOptions;
import com.alrivo.instafollower.common.Prefs;
import com.alrivo.instafollower.common.ProgressHelper;
import com.alrivo.instafollower.common.SessionManager;
import com.alrivo.instafollower.common.ShowcaseTour;
import com.alrivo.instafollower.common.ToastHelper;
import com.alrivo.instafollower.core.ApplicationLoader;
import com.alrivo.instafollower.model.FollowSettings;
import com.alrivo.instafollower.model.UserProfile;
import com.alrivo.instafollower.view.CircleRoundedImageView;
import com.alrivo.instafollower.view.LimitDialog;
import com.alrivo.instafollower.view.MessageDialog;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class ActivityFreeCoinFollower extends ActivityEnhanced implements OnClickListener {
	private InstagramApi followApi = InstagramApi.getInstance();
	private ImageOptions imageOptions = ImageOptions.getInstance();
	private ApiClient followService = ApiClient.getInstance();

	private ArrayList orders = new ArrayList();
	private ArrayList followedUsers = new ArrayList();
	private int blockCount = 0;
	private int currentIndex = -1;
	private long lastFollowTime = 0;
	private FollowLoopTask loadTask = null;
	private int coinsPerFollow = 1;

	private String pendingUserIds = "";
	private int autoFollowCount = 0;

	private int batchCount = 0;
	private int batchSize = 0;
	private boolean autoFollowRunning = false;
	private boolean autoFollowEnabled = true;
	private boolean hasFollowList = false;
	private boolean followByUsername = false;
	private int errorCount = 0;
	private int limitMinutes = 30;
	private int limitCount = 3;
	private boolean limitReached = false;
	private boolean showImages = true;

	private boolean activeScreen = true;
	private CountDownTimer blockTimer = null;
	private int retryCount = 0;
	private LimitDialog limitDialog;

	// ui
	private TextView userCoinsText;
	private TextView autoFollowButton;
	private TextView submitButton;
	private TextView nextButton;
	private ImageView showImageButton;
	private LinearLayout blockTimerLayout;
	private TextView blockTimerText;

	private ImageView bgImage;
	private CircleRoundedImageView userImage;
	private TextView orderUsername;
	private TextView orderBiography;
	private ProgressBar loadingProgress;
	private ImageView loadErrorImage;

	@Override
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_free_coin_follower);

		ApplicationLoader.currentActivity = this;
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setupActionBar();

		userCoinsText = (TextView) findViewById(R.id.txtUserCoins);
		userCoinsText.setText(SessionManager.getCounter() + "");
		userCoinsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);

		TextView totalData = (TextView) findViewById(R.id.txtTotalDates);
		totalData.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);

		findViewById(R.id.llSubmitFollowOrder).setOnClickListener(this);
		findViewById(R.id.llUserCoins).setOnClickListener(this);

		showImageButton = (ImageView) findViewById(R.id.imgShowImage);
		showImageButton.setOnClickListener(this);
		if (Prefs.getBoolean(ApplicationLoader.applicationContext, "SHOW_IMAGE_STATUS", true)) {
			showImageButton.setImageResource(R.drawable.ic_show_img_on);
		} else {
			showImageButton.setImageResource(R.drawable.ic_show_img_off);
		}

		findViewById(R.id.imgAutoFollowSetting).setOnClickListener(this);

		autoFollowButton = (TextView) findViewById(R.id.txtAutoFollow);
		autoFollowButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		autoFollowButton.setOnClickListener(this);

		submitButton = (TextView) findViewById(R.id.txtSubmit);
		submitButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		submitButton.setOnClickListener(this);

		nextButton = (TextView) findViewById(R.id.txtNext);
		nextButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		nextButton.setOnClickListener(this);

		submitButton.getLayoutParams().height = AppUtils.dpToPx(50);
		nextButton.getLayoutParams().height = AppUtils.dpToPx(50);
		autoFollowButton.getLayoutParams().height = AppUtils.dpToPx(50);

		blockTimerLayout = (LinearLayout) findViewById(R.id.llBlockTimer);
		blockTimerText = (TextView) findViewById(R.id.txtTimer);
		blockTimerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

		bgImage = (ImageView) findViewById(R.id.imgFreeCoingBgImage);
		userImage = (CircleRoundedImageView) findViewById(R.id.imgFreeCoinImage);
		userImage.getLayoutParams().width = AppUtils.dpToPx(140);
		userImage.getLayoutParams().height = AppUtils.dpToPx(140);
		orderUsername = (TextView) findViewById(R.id.txtOrderUsername);
		orderBiography = (TextView) findViewById(R.id.txtOrderBiography);
		loadErrorImage = (ImageView) findViewById(R.id.imgLoadError);

		CircleRoundedImageView.setStrokeWidth(2);
		imageOptions.setImageResource(R.drawable.default_bg);
		loadingProgress = (ProgressBar) findViewById(R.id.imgLoading);

		limitDialog = new LimitDialog(this, 0);
		limitDialog.setCancelable(false);

        limitDialog.actionButton.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {

				autoFollowRunning = !autoFollowRunning;
				stopAutoFollow();
				followNext(false);			}
        });
	
        
		if (AppUtils.isNetworkAvailable(ApplicationLoader.currentActivity)) {


			if (Prefs.getLong(ApplicationLoader.applicationContext, "LIMIT_TIME_" + SessionManager.getUserId(), 0) > 0) {
				long startTime = Prefs.getLong(ApplicationLoader.applicationContext, "LIMIT_TIME_" + SessionManager.getUserId(), 0);
				long currentTime = System.currentTimeMillis();
				double minutes = (currentTime - startTime) / 1000 / 60;

				if (minutes <= limitMinutes) {
					showFollowLimitDialog((int) (Math.ceil(limitMinutes - minutes)));
					submitButton.setBackgroundResource(R.drawable.gray_dark_box_normal);
					submitButton.setOnClickListener(null);
					nextButton.setBackgroundResource(R.drawable.gray_dark_box_normal);
					nextButton.setOnClickListener(null);
					autoFollowButton.setBackgroundResource(R.drawable.gray_dark_box_normal);
					autoFollowButton.setOnClickListener(null);

					hideLoading();
					limitReached = true;
				} else {
					Prefs.putLong(ApplicationLoader.applicationContext, "LIMIT_TIME_" + SessionManager.getUserId(), 0);
					limitReached = false;
					loadOrders("running");
				}
			} else {
				loadOrders("running");
			}
		} else {
			ToastHelper.showToastResource(R.string.connectToInternet, 2, false);
			AppUtils.startActivity(this, ActivityLogin.class, true);
		}

		showHelp();
	}

	@SuppressWarnings("deprecation")
	private void setupActionBar() {
		try {
			final ActionBar actionbar = getActionBar();
			actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			actionbar.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.bg_header));

			View v = getLayoutInflater().inflate(R.layout.include_actionbar, null);

			if (SessionManager.hasSpecialOffer()) {
				ImageView specialOffIcon = (ImageView) v.findViewById(R.id.imgSpecialOff);
				specialOffIcon.setVisibility(View.VISIBLE);
				Animation anim = AnimationUtils.loadAnimation(ApplicationLoader.applicationContext, R.anim.special_off);
				specialOffIcon.startAnimation(anim);
				specialOffIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AppUtils.startActivity(ActivityFreeCoinFollower.this, ActivitySpecialOff.class, false);
					}
				});
			}

			((ImageView) v.findViewById(R.id.imgCoin)).setImageResource(R.drawable.ic_coins);

			final TextView usercoinText = (TextView) v.findViewById(R.id.txtUserCoins);
			usercoinText.setText(SessionManager.getCounter() + "");
			usercoinText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
			

			v.findViewById(R.id.txtUserCoins).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppUtils.startActivity(ActivityFreeCoinFollower.this, ActivityShop.class, false);
				}
			});

			TextView title = (TextView) v.findViewById(R.id.txtActionBarTitle);
			title.setText(R.string.main_free_coin);
			title.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);

			((ImageView) v.findViewById(R.id.imgActionbarIcon)).setImageResource(R.drawable.ic_main_free_coin_white);

			actionbar.setCustomView(v, new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT));
		} catch (Exception ignore) {
		}
	}

	private void showFollowLimitDialog(final int minutes) {

		ApplicationLoader.applicationHandler.post(new Runnable() {
			@Override
			public void run() {
				final MessageDialog dialog = new MessageDialog(ActivityFreeCoinFollower.this, 0);
				dialog.messageText.setText(AppUtils.getString(R.string.followBlockLimit).replaceAll("xx", minutes + ""));
				dialog.negativeButton.setVisibility(View.GONE);
				dialog.positiveButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});
	}

	private void startBlockTimer(final long interval, boolean autoLimit) {
		disableButtons();
		hideLoading();

		limitDialog.setCancelable(false);


		if (autoFollowRunning) {
			limitDialog.waitingView.setVisibility(View.VISIBLE);
			limitDialog.messageText.setText(R.string.follow_limit_waiting);
		} else {
			limitDialog.waitingView.setVisibility(View.GONE);
			limitDialog.messageText.setText(R.string.follow_limit_stoped);
			limitDialog.actionButton.setText(R.string.ok);
		}

		limitDialog.actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (autoFollowRunning) {
					autoFollowRunning = false;
					stopAutoFollow();
					followNext(false);
				}
				limitDialog.dismiss();
			}
		});
		if (!autoFollowRunning)
			limitDialog.show();

		long actualInterval = interval;
		if (autoLimit) {
			actualInterval = interval + System.currentTimeMillis();
			Prefs.putLong(ApplicationLoader.applicationContext, "BLOCK_TIME_" + SessionManager.getUserId(), actualInterval);
		}

		// set gui
		blockTimerLayout.setVisibility(View.VISIBLE);

		actualInterval = Prefs.getLong(ApplicationLoader.applicationContext, "BLOCK_TIME_" + SessionManager.getUserId(), actualInterval);
		long currentTime = System.currentTimeMillis();
		actualInterval = actualInterval - currentTime;
		
		blockTimer = new CountDownTimer(actualInterval, 1000) {
			public void onTick(long millisUntilFinished) {

				long seconds = millisUntilFinished / 1000;
				long second = seconds % 60;
				long minute = (seconds / 60) % 60;
				long hour = (seconds / (60 * 60)) % 24;

				String time = String.format("%02d : %02d : %02d ", hour, minute, second);
				blockTimerText.setText(time);

			}

			public void onFinish() {
				blockTimerLayout.setVisibility(View.GONE);
				blockTimerText.setText("00:00:00");
				Prefs.putLong(ApplicationLoader.applicationContext, "BLOCK_TIME_" + SessionManager.getUserId(), 0);
				enableButtons();

				followNext(false);
			}
		};

		blockTimer.start();
	}

	private void loadOrders(String listMode) {

		if (AppUtils.isNetworkAvailable(ApplicationLoader.currentActivity)) {
			if (activeScreen) {
				long blockTime = Prefs.getLong(ApplicationLoader.applicationContext, "BLOCK_TIME_" + SessionManager.getUserId(), 0);
				if ((blockTime > 0) && (blockTime <= (System.currentTimeMillis()))) {
					Prefs.putLong(ApplicationLoader.applicationContext, "BLOCK_TIME_" + SessionManager.getUserId(), 0);
					blockTime = 0;
				}
				if (blockTime > 0) {
					startBlockTimer(blockTime, false);
				} else {
					orders.clear();
					currentIndex = -1;
					showLoadingState();

					TaskCallback mCallBack = new TaskCallback() {
						@Override
						public void onError(String message) {

							ApplicationLoader.applicationHandler.post(new Runnable() {
								@Override
								public void run() {
									try {
										if (message.equals("notfound") || autoFollowRunning) {
											

											ApplicationLoader.applicationHandler.postDelayed(new Runnable() {
												@Override
												public void run() {
													followNext(false);
												}
											}, 5000);
										
										} else {
											ToastHelper.showToast(message, 2, false);
											
											nextButton.setBackgroundResource(R.drawable.violet_box_selector);
											nextButton.setOnClickListener(ActivityFreeCoinFollower.this);

											hideLoading();
										}
									} catch (Exception ex) {
										ToastHelper.showToastResource(R.string.unknownError, 2, false);
										hideLoading();
									}
								}
							});
						}

						@Override
						public void onTasksLoaded(ArrayList data, FollowSettings settings) {
							ApplicationLoader.applicationHandler.post(new Runnable() {
								@Override
								public void run() {
									try {
										if ((data != null) && (data.size() > 0)) {
											orders.addAll(data);

											batchSize = settings.submitCount;
											autoFollowEnabled = settings.autoFollow;
											hasFollowList = settings.checkFollow;
											limitMinutes = settings.unfollowBlockTime;
											limitCount = settings.unfollowErrorCountLimit;
											showImages = settings.checkUserBlocked;
											followByUsername = settings.setOrderError;
											coinsPerFollow = settings.followAddCoin;

											removeAlreadyFollowed();
										}

										followNext(true);
									} catch (Exception ignore) {
									}
								}
							});
						}
					};

					followService.getListForFollow(mCallBack, SessionManager.getUserId(), listMode);
				}
			} else {
				return;
			}
		} else {
			ToastHelper.showToastResource(R.string.connectToInternet, 2, false);
		}
	}

	private void followNext(final boolean newRequest) {
		try {

			if (orders.size() > 0) {
				retryCount = 0;

				if (newRequest) {
					loadTask = null;
				}

				currentIndex++;
				ApplicationLoader.applicationHandler.post(new Runnable() {
					@Override
					public void run() {
						try {
							if (((!newRequest) && (currentIndex >= orders.size())) || (currentIndex < 0)) {
								loadOrders("running");
							} else {

								showLoadingState();

								if (!hasFollowList) {
									showCurrentOrder();
								} else {
									if (loadTask == null) {
										loadTask = new FollowLoopTask(1);
										loadTask.execute(new String[0]);
									}

									if (((UserProfile) orders.get(currentIndex)).checkState.intValue() == 3) {
										followNext(false);
									} else if (((UserProfile) orders.get(currentIndex)).checkState.intValue() == 2) {
										showCurrentOrder();
									} else {
										ActionCallback followCallBack = new ActionCallback() {
											@Override
											public void onCancel() {
												showCurrentOrder();
											}

											@Override
											public void onError(String message) {
												saveFollowed(message);
												followNext(false);
											}

											@Override
											public void onSuccess(final String message) {
												ApplicationLoader.applicationHandler.post(new Runnable() {
													@Override
													public void run() {
														if (message.contains("login_required")) {
															showLoginAgainDialog();
														} else if (message.equals("checkpoint_required")) {
															showCheckpointDialog();
														} else {
															followNext(false);
														}
													}
												});
											}
										};

										followApi.getFriendshipStatus(((UserProfile) orders.get(currentIndex)).userId, followCallBack);
									}
								}
							}
						} catch (Exception ignore) {
						}
					}
				});
			} else {

				if (retryCount <= 3) {
					loadOrders("running");
				} else if (retryCount <= 5) {
					loadOrders("finished");
				} else {
					retryCount = 0;
					showNoOrder();
				}
				retryCount++;
			}
		} catch (Exception ignore) {
		}
	}

	private void showHelp() {
		try {
			if (Prefs.getBoolean(ApplicationLoader.applicationContext, "HelpFreeCoinFollow", true)) {
				Prefs.putBoolean(ApplicationLoader.applicationContext, "HelpFreeCoinFollow", false);
				Prefs.putBoolean(ApplicationLoader.applicationContext, "HelpFreeCoinFollowSetting", false);

				LoginCallback showcaseCallBack = new LoginCallback() {
					@Override
					public void onError(String message) {
					}

					@Override
					public void onSuccess(String message) {
					}
				};

				ShowcaseTour mShowcase = new ShowcaseTour(ApplicationLoader.applicationContext, this, showcaseCallBack);
				mShowcase.addStep(R.id.txtSubmit, R.string.help_free_coin_follow_submit_title, R.string.help_free_coin_follow_submit_desc, R.style.CustomShowcaseTheme2, 12, 9);
				mShowcase.addStep(R.id.llSubmitFollowOrder, R.string.help_free_coin_follow_request_title, R.string.help_free_coin_follow_request_desc, R.style.CustomShowcaseTheme2, 12, 9);
				mShowcase.addStep(R.id.llUserCoins, R.string.help_free_coin_follow_buy_coin_title, R.string.help_free_coin_follow_buy_coin_desc, R.style.CustomShowcaseTheme2, 12, 9);
				mShowcase.addStep(R.id.imgShowImage, R.string.help_free_coin_follow_showpic_title, R.string.help_free_coin_follow_showpic_desc, R.style.CustomShowcaseTheme2, 12, 9);
				mShowcase.addStep(R.id.imgAutoFollowSetting, R.string.help_free_coin_auto_follow_setting_title, R.string.help_free_coin_auto_follow_setting_desc, R.style.CustomShowcaseTheme2, 12, 9);
				mShowcase.start();
			} else if (Prefs.getBoolean(ApplicationLoader.applicationContext, "HelpFreeCoinFollowSetting", true)){
				Prefs.putBoolean(ApplicationLoader.applicationContext, "HelpFreeCoinFollowSetting", false);

				LoginCallback showcaseCallBack = new LoginCallback() {
					@Override
					public void onError(String message) {
					}

					@Override
					public void onSuccess(String message) {
					}
				};

				ShowcaseTour mShowcase = new ShowcaseTour(ApplicationLoader.applicationContext, this, showcaseCallBack);
				mShowcase.addStep(R.id.imgAutoFollowSetting, R.string.help_free_coin_auto_follow_setting_title, R.string.help_free_coin_auto_follow_setting_desc, R.style.CustomShowcaseTheme2, 12, 9);
				mShowcase.start();
			}

		} catch (Exception ignore) {
		}
	}

	// doubles single quotes so a value can sit inside a quoted SQL literal
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	private void saveFollowed(String fid) {
		try {
			String admin = escapeSql(AppUtils.encodeId(SessionManager.getUserId()));
			String safeFid = escapeSql(fid);
			Cursor cur = ApplicationLoader.database.query("followList", "admin='" + admin + "' AND userid='" + safeFid + "'");
			boolean exist = true;
			if ((cur == null) || (cur.getCount() <= 0)) {
				exist = false;
			}
			if (cur != null)
				cur.close();

			if (!exist) {
				ApplicationLoader.database.execute("Insert Into followList (userid, admin, followDate) VALUES ('" + safeFid + "', '" + admin + "', '" + System.currentTimeMillis() + "')");
			}
		} catch (Exception ignore) {
		}
	}

	private void showNoOrder() {
		ToastHelper.showToastResource(R.string.noOrder, 2, false);

		if (autoFollowRunning) {
			autoFollowRunning = false;
			try {
				ApplicationLoader.applicationHandler.removeCallbacks(autoFollowRunnable);
			} catch (Exception ignore) {
			}

			autoFollowButton.setBackgroundResource(R.drawable.blue_dark_box_selector);
			autoFollowButton.setText(R.string.autoFollow);

			nextButton.setBackgroundResource(R.drawable.violet_box_selector);
			nextButton.setOnClickListener(ActivityFreeCoinFollower.this);
		}

		hideLoading();
	}

	// callbacks
	private void onUserFollowed(String fid) {
		try {
			// save followed
			saveFollowed(fid);

			// increase order counter
			pendingUserIds = pendingUserIds + fid + ",";
			batchCount++;
			if (batchCount >= batchSize) {
				// send followed ids to server
				new BatchSubmitTask(SessionManager.getUserId(), SessionManager.getUsername(), pendingUserIds).execute(new String[0]);

				pendingUserIds = "";
				batchCount = 0;

				// load other
				followNext(false);
			} else {
				// load next
				followNext(false);
			}
		} catch (Exception ignore) {
			followNext(false);
		}
	}

	private void followCurrent() {
		try {
			if (AppUtils.isNetworkAvailable(ApplicationLoader.currentActivity)) {
				if ((orders.size() > 0) && (currentIndex >= 0)) {
					if ((lastFollowTime == 0) || (System.currentTimeMillis() - lastFollowTime) > 1000) {
						lastFollowTime = System.currentTimeMillis();
						showLoadingState();

						LoginCallback followCallBack = new LoginCallback() {
							@Override
							public void onError(String message) {
								ApplicationLoader.applicationHandler.post(new Runnable() {
									@Override
									public void run() {
										try {

											if(autoFollowRunning)
												limitDialog.messageText.setText(R.string.autofollowing);

											if ((orders.size() > 0) && (currentIndex >= 0)) {
												// reset error count
												errorCount = 0;

												// auto follow count
												autoFollowCount++;

												// increase coins
												SessionManager.saveCounter(SessionManager.getCounter() + coinsPerFollow);

												Animation anim = AnimationUtils.loadAnimation(ApplicationLoader.applicationContext, R.anim.usercoin_up);
												userCoinsText.startAnimation(anim);
												userCoinsText.setText(SessionManager.getCounter() + "");
												// add to followed
												followedUsers.add(((UserProfile) orders.get(currentIndex)).userId);

												if ((followedUsers.size() > 0) && (((followedUsers.size()) % 2) == 0) && showImages) {
													FollowCheckTask followCheck = new FollowCheckTask((String) followedUsers.get(followedUsers.size() - 2));
													followCheck.execute(new String[0]);
												}

												onUserFollowed(((UserProfile) orders.get(currentIndex)).userId);
											} else {
												followNext(true);
											}
										} catch (Exception ignore) {
											followNext(false);
										}
									}
								});
							}

							@Override
							public void onSuccess(final String message) {
								ApplicationLoader.applicationHandler.post(new Runnable() {
									@Override
									public void run() {
										try {
											if (message.contains("login_required")) {
												showLoginAgainDialog();

												if (autoFollowRunning) {
													autoFollowRunning = false;
													stopAutoFollow();
												}
											} else if (message.contains("checkpoint_required")) {
												showCheckpointDialog();
												if (autoFollowRunning) {
													autoFollowRunning = false;
													stopAutoFollow();
												}
											} else if (message.contains("following the max limit of accounts")) {
												showInstagramLimitDialog();

												if (autoFollowRunning) {
													autoFollowRunning = false;
													stopAutoFollow();
												}
												followNext(false);
											} else if (message.contains("It looks like you were misusing this feature") ||
													message.contains("An error occurred while processing this request")) {
												showBlockDialog();
												if (autoFollowRunning) {
													autoFollowRunning = false;
													stopAutoFollow();
												}
												followNext(false);
											} else if (message.contains("Please wait a few minutes")) {
												startBlockTimer(AppUtils.randomBetween(60000,80000), true);
											} else if (message.contains("<!DOCTYPE html>")) {
												ToastHelper.showToastResource(R.string.follow_error, 2, false);
												lastFollowTime = 0;

												if ((orders.size() > 0) && (currentIndex >= 0)) {
													followService.saveDaOrder(new LoginCallback() {
														@Override
														public void onError(String message) {
														}

														@Override
														public void onSuccess(String message) {
														}
													}, SessionManager.getUserId(), ((UserProfile) orders.get(currentIndex)).userId);
												}

												followNext(false);
											} else {
												ToastHelper.showToastResource(R.string.follow_error, 2, false);
												lastFollowTime = 0;

												if ((orders.size() > 0) && (currentIndex >= 0)) {
													UserLookupTask lookupTask = new UserLookupTask(((UserProfile) orders.get(currentIndex)).userId);
													lookupTask.execute(new String[0]);
												}

												followNext(false);

												// increase error count
												errorCount = errorCount + 1;
												if (((errorCount % 5) == 0) && (!autoFollowRunning)) {
													showRelogDialog();
												}
											}
										} catch (Exception ex) {
											followNext(false);
										}
									}
								});
							}
						};

						if ((orders.size() > 0) && (currentIndex >= 0)) {
							followApi.followUser(((UserProfile) orders.get(currentIndex)).userId, followCallBack);
						} else {
							followNext(true);
						}
					} else {
						ToastHelper.showToastResource(R.string.followQuick, 2, false);
					}
				} else {
					followNext(false);
				}
			} else {
				ToastHelper.showToastResource(R.string.connectToInternet, 2, false);
			}
		} catch (Exception ignore) {
			followNext(false);
		}
	}

	private void removeAlreadyFollowed() {
		try {
			String admin = escapeSql(AppUtils.encodeId(SessionManager.getUserId()));
			ArrayList newOrders = new ArrayList();
			for (int i = 0; i < orders.size(); i++) {
				Cursor cur = ApplicationLoader.database.query("followList", "admin='" + admin + "' AND userid='" + escapeSql(((UserProfile) orders.get(i)).userId) + "' AND isFollowed='1'");

				if ((cur != null) && (cur.getCount() == 0)) {
					newOrders.add(orders.get(i));
				}
				if (cur != null)
					cur.close();
			}

			orders = newOrders;
		} catch (Exception ignore) {
		}
	}

	private void showCurrentOrder() {
		ApplicationLoader.applicationHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					if ((orders.size() > 0) && (currentIndex >= 0)) {
						// order info
						loadProfileImage();
						if (!AppUtils.isEmpty(((UserProfile) orders.get(currentIndex)).phone)) {
							orderUsername.setText(((UserProfile) orders.get(currentIndex)).phone + "");
							orderUsername.setVisibility(View.VISIBLE);
						}

						if (!AppUtils.isEmpty(((UserProfile) orders.get(currentIndex)).biography)) {
							String bio = ((UserProfile) orders.get(currentIndex)).biography.replaceAll("\n", " ");
							if (((UserProfile) orders.get(currentIndex)).biography.length() > 100) {
								bio = bio.substring(0, 100) + " ...";
							}

							orderBiography.setText(bio);
							orderBiography.setVisibility(View.VISIBLE);
						} else
							orderBiography.setVisibility(View.INVISIBLE);

						if (autoFollowRunning) {
							if (isFixCountEnabled()) {
								if (isFixCountReached()) {
									autoFollowRunning = false;
									autoFollowCount = 0;
									stopAutoFollow();

									followNext(false);
								} else {
									ApplicationLoader.applicationHandler.postDelayed(autoFollowRunnable, getAutoFollowDelay());
								}
							} else {
								ApplicationLoader.applicationHandler.postDelayed(autoFollowRunnable, getAutoFollowDelay());
							}
						} else {
							enableFollowButton();
						}
					} else {
						followNext(false);
					}
				} catch (Exception ex) {
					followNext(false);
				}
			}
		});
	}

	private Runnable autoFollowRunnable = new Runnable() {
		@Override
		public void run() {
			followCurrent();
		}
	};

	private boolean isFixCountEnabled() {
		return Prefs.getBoolean(ApplicationLoader.applicationContext, "AUTO_FOLLOW_FIX_COUNT_STATUS", false);
	}

	private boolean isFixCountReached() {

		int currentCount = autoFollowCount;
		int setCount = Prefs.getInt(ApplicationLoader.applicationContext, "AUTO_FOLLOW_FIX_COUNT_COUNT", 100);

		if (currentCount >= setCount)
			return true;

		return false;
	}

	private int getAutoFollowDelay() {
		String followType;
		followType = Prefs.getString(ApplicationLoader.applicationContext, "AUTO_FOLLOW_TYPE", "default");

		if (followType.equals("fix")) {
			return Prefs.getInt(ApplicationLoader.applicationContext, "AUTO_FOLLOW_TIME_FIX", 4) * 1000;
		} else if (followType.equals("diff")) {
			return AppUtils.randomBetween(Prefs.getInt(ApplicationLoader.applicationContext, "AUTO_FOLLOW_TIME_DIFF_FROM", 4) * 1000, Prefs.getInt(ApplicationLoader.applicationContext, "AUTO_FOLLOW_TIME_DIFF_TO", 6) * 1000);
		} else {
			return 4000;
		}
	}

	private void showAutoFollowSettings() {
		final Dialog dialog = new Dialog(this);
		Display display = this.getWindow().getWindowManager().getDefaultDisplay();

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.setContentView(R.layout.dialog_auto_follow_time);
		dialog.setCancelable(false);

		int screenWidth = display.getWidth();
		dialog.getWindow().setLayout(screenWidth - 20, ViewGroup.LayoutParams.WRAP_CONTENT);

		TextView title = (TextView) dialog.findViewById(R.id.txtTitle);
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		TextView desc = (TextView) dialog.findViewById(R.id.txtDesc);
		desc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

		final RadioButton defaultT = (RadioButton) dialog.findViewById(R.id.rbDefault);
		final RadioButton fixT = (RadioButton) dialog.findViewById(R.id.rbFix);
		final RadioButton diffT = (RadioButton) dialog.findViewById(R.id.rbDiff);

		defaultT.setClickable(false);
		fixT.setClickable(false);
		diffT.setClickable(false);

		dialog.findViewById(R.id.llDefault).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				defaultT.setChecked(true);
				fixT.setChecked(false);
				diffT.setChecked(false);
			}
		});

		dialog.findViewById(R.id.llFix).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fixT.setChecked(true);
				defaultT.setChecked(false);
				diffT.setChecked(false);
			}
		});

		dialog.findViewById(R.id.llDiff).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				diffT.setChecked(true);
				defaultT.setChecked(false);
				fixT.setChecked(false);
			}
		});

		final EditText fixCount = (EditText) dialog.findViewById(R.id.etFixCount);
		fixCount.setTypeface(AppUtils.getTypeface("font/iransans.ttf"));
		fixCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

		final CheckBox fixCountBox = (CheckBox) dialog.findViewById(R.id.cbFixCount);
		if (Prefs.getBoolean(ApplicationLoader.applicationContext, "AUTO_FOLLOW_FIX_COUNT_STATUS", false)) {
			fixCount.setText(Prefs.getInt(ApplicationLoader.applicationContext, "AUTO_FOLLOW_FIX_COUNT_COUNT", 100) + "");
			fixCountBox.setChecked(true);
		}

		final EditText fixTime = (EditText) dialog.findViewById(R.id.etFix);
		fixTime.setTypeface(AppUtils.getTypeface("font/iransans.ttf"));
		fixTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

		final EditText diffFrom = (EditText) dialog.findViewById(R.id.etDiffFrom);
		diffFrom.setTypeface(AppUtils.getTypeface("font/iransans.ttf"));
		diffFrom.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

		final EditText diffTo = (EditText) dialog.findViewById(R.id.etDiffTo);
		diffTo.setTypeface(AppUtils.getTypeface("font/iransans.ttf"));
		diffTo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

		String followType = Prefs.getString(ApplicationLoader.applicationContext, "AUTO_FOLLOW_TYPE", "default");
		if (followType.equals("fix")) {
			fixT.setChecked(true);
			defaultT.setChecked(false);
			diffT.setChecked(false);
			fixTime.setText(Prefs.getInt(ApplicationLoader.applicationContext, "AUTO_FOLLOW_TIME_FIX", 4) + "");
		} else if (followType.equals("diff")) {
			diffT.setChecked(true);
			defaultT.setChecked(false);
			fixT.setChecked(false);
			diffFrom.setText(Prefs.getInt(ApplicationLoader.applicationContext, "AUTO_FOLLOW_TIME_DIFF_FROM", 4) + "");
			diffTo.setText(Prefs.getInt(ApplicationLoader.applicationContext, "AUTO_FOLLOW_TIME_DIFF_TO", 6) + "");
		}

		final TextView okButton = (TextView) dialog.findViewById(R.id.txtOk);
		okButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					int timeValue;
					if (fixT.isChecked()) {
						Prefs.putString(ApplicationLoader.applicationContext, "AUTO_FOLLOW_TYPE", "fix");

						if (AppUtils.isEmpty(fixTime.getText().toString().trim())) {
							Animation shake = AnimationUtils.loadAnimation(ApplicationLoader.applicationContext, R.anim.shake_anim);
							fixTime.startAnimation(shake);
							fixTime.requestFocus();
							return;
						}

						timeValue = Integer.parseInt(fixTime.getText().toString().trim());
						if (timeValue < 3) {
							ToastHelper.showToastResource(R.string.autoFollowTimeLimit, 2, false);
							Animation shake = AnimationUtils.loadAnimation(ApplicationLoader.applicationContext, R.anim.shake_anim);
							fixTime.startAnimation(shake);
							fixTime.requestFocus();
							return;
						}

						Prefs.putInt(ApplicationLoader.applicationContext, "AUTO_FOLLOW_TIME_FIX", timeValue);
					} else if (diffT.isChecked()) {
						Prefs.putString(ApplicationLoader.applicationContext, "AUTO_FOLLOW_TYPE", "diff");

						if (AppUtils.isEmpty(diffFrom.getText().toString().trim())) {
							Animation shake = AnimationUtils.loadAnimation(ApplicationLoader.applicationContext, R.anim.shake_anim);
							diffFrom.startAnimation(shake);
							diffFrom.requestFocus();
							return;
						} else if (AppUtils.isEmpty(diffTo.getText().toString().trim())) {
							Animation shake = AnimationUtils.loadAnimation(ApplicationLoader.applicationContext, R.anim.shake_anim);
							diffTo.startAnimation(shake);
							diffTo.requestFocus();
							return;
						}

						timeValue = Integer.parseInt(diffFrom.getText().toString().trim());
						if (timeValue < 3) {
							ToastHelper.showToastResource(R.string.autoFollowTimeLimit, 2, false);

							Animation shake = AnimationUtils.loadAnimation(ApplicationLoader.applicationContext, R.anim.shake_anim);
							diffFrom.startAnimation(shake);
							diffFrom.requestFocus();
							return;
						}

						int toValue = Integer.parseInt(diffTo.getText().toString().trim());
						Prefs.putInt(ApplicationLoader.applicationContext, "AUTO_FOLLOW_TIME_DIFF_FROM", timeValue);
						Prefs.putInt(ApplicationLoader.applicationContext, "AUTO_FOLLOW_TIME_DIFF_TO", toValue);
					} else {
						Prefs.putString(ApplicationLoader.applicationContext, "AUTO_FOLLOW_TYPE", "default");
						Prefs.putInt(ApplicationLoader.applicationContext, "AUTO_FOLLOW_TIME_DEFAULT", 4);
					}

					Prefs.putBoolean(ApplicationLoader.applicationContext, "AUTO_FOLLOW_FIX_COUNT_STATUS", fixCountBox.isChecked());
					if (fixCountBox.isChecked()) {
						if (!AppUtils.isEmpty(fixCount.getText().toString().trim())) {
							int countValue = Integer.parseInt(fixCount.getText().toString().trim());
							if (countValue >= 1)
								Prefs.putInt(ApplicationLoader.applicationContext, "AUTO_FOLLOW_FIX_COUNT_COUNT", countValue);
						}
					}
				} catch (NumberFormatException e) {
					return;
				} catch (Exception ignore) {
				}

				dialog.dismiss();
			}
		});

		final TextView cancelButton = (TextView) dialog.findViewById(R.id.txtCancel);
		cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	private void loadProfileImage() {
		if (Prefs.getBoolean(ApplicationLoader.applicationContext, "SHOW_IMAGE_STATUS", true)) {
			try {
				if ((orders.size() > 0) && (currentIndex >= 0)) {
					String imgUrl = "";
					if (!AppUtils.isEmpty(((UserProfile) orders.get(currentIndex)).pictureUrl)) {
						imgUrl = ((UserProfile) orders.get(currentIndex)).pictureUrl;
					} else {
						imgUrl = "http://images.example/default_user.png";
					}

					imageOptions.imageLoader.displayImage(imgUrl, userImage, imageOptions.options, new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							userImage.setImageResource(R.drawable.default_bg);
							loadErrorImage.setVisibility(View.INVISIBLE);
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							hideLoading();
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							loadingProgress.setVisibility(View.INVISIBLE);
							loadErrorImage.setVisibility(View.INVISIBLE);

							Bitmap blurred = BitmapProcessor.process(loadedImage);
							if (blurred != null) {
								bgImage.setImageBitmap(blurred);
							}
						}
					});
				} else {
					hideLoading();
				}
			} catch (Exception ignore) {
				hideLoading();
			}
		} else {
			userImage.setImageResource(R.drawable.default_bg);
			bgImage.setImageResource(R.drawable.default_bg_2);
			hideLoading();
		}
	}

	private void showLoadingState() {
		ApplicationLoader.applicationHandler.post(new Runnable() {
			@Override
			public void run() {
				userImage.setImageResource(R.drawable.default_bg);
				bgImage.setImageResource(R.drawable.default_bg_2);
				loadingProgress.setVisibility(View.VISIBLE);
				orderUsername.setVisibility(View.INVISIBLE);
				orderBiography.setVisibility(View.INVISIBLE);

				submitButton.setBackgroundResource(R.drawable.gray_dark_box_normal);
				submitButton.setEnabled(false);
				loadErrorImage.setVisibility(View.GONE);
			}
		});
	}

	private void disableButtons() {
		ApplicationLoader.applicationHandler.post(new Runnable() {
			@Override
			public void run() {
				userImage.setImageResource(R.drawable.default_bg);
				bgImage.setImageResource(R.drawable.default_bg_2);
				orderUsername.setVisibility(View.INVISIBLE);
				orderBiography.setVisibility(View.INVISIBLE);

				submitButton.setBackgroundResource(R.drawable.gray_dark_box_normal);
				submitButton.setEnabled(false);

				nextButton.setBackgroundResource(R.drawable.gray_dark_box_normal);
				nextButton.setEnabled(false);

				autoFollowButton.setBackgroundResource(R.drawable.gray_dark_box_normal);
				autoFollowButton.setEnabled(false);
			}
		});
	}

	private void enableButtons() {
		ApplicationLoader.applicationHandler.post(new Runnable() {
			@Override
			public void run() {
				submitButton.setBackgroundResource(R.drawable.green_middle_box_selector);
				submitButton.setEnabled(true);

				nextButton.setBackgroundResource(R.drawable.violet_box_selector);
				nextButton.setEnabled(true);

				autoFollowButton.setBackgroundResource(R.drawable.blue_dark_box_selector);
				autoFollowButton.setEnabled(true);
			}
		});
	}

	private void hideLoading() {
		ApplicationLoader.applicationHandler.post(new Runnable() {
			@Override
			public void run() {
				loadingProgress.setVisibility(View.INVISIBLE);
				loadErrorImage.setVisibility(View.VISIBLE);
			}
		});
	}

	private void enableFollowButton() {
		ApplicationLoader.applicationHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!limitReached) {
					submitButton.setBackgroundResource(R.drawable.green_middle_box_selector);
					submitButton.setEnabled(true);
				}
			}
		});
	}

	// events

	private void stopAutoFollow() {
		ApplicationLoader.applicationHandler.removeCallbacks(autoFollowRunnable);

		autoFollowButton.setBackgroundResource(R.drawable.blue_dark_box_selector);
		autoFollowButton.setText(R.string.autoFollow);

		nextButton.setBackgroundResource(R.drawable.violet_box_selector);
		nextButton.setOnClickListener(ActivityFreeCoinFollower.this);

		limitDialog.dismiss();
	}

	private void startAutoFollow() {
		limitDialog.show();

		nextButton.setBackgroundResource(R.drawable.gray_dark_box_normal);
		nextButton.setOnClickListener(null);
		autoFollowButton.setBackgroundResource(R.drawable.red_box_selector);
		autoFollowButton.setText(R.string.autoFollowStop);
		if (orders.size() > 0) {
			ApplicationLoader.applicationHandler.post(new Runnable() {
				@Override
				public void run() {
					followCurrent();
				}
			});
		}
	}

	private void showInstagramLimitDialog() {
		try {
			final MessageDialog dialog = new MessageDialog(ActivityFreeCoinFollower.this, R.style.DialogAnimation);
			dialog.messageText.setText(AppUtils.getString(R.string.instagramLimit));
			dialog.messageText.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			dialog.positiveButton.setText(AppUtils.getString(R.string.ok));
			dialog.positiveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.negativeButton.setVisibility(View.GONE);
			dialog.show();
		} catch (Exception ignore) {
		}
	}

	private void showBlockDialog() {
		try {
			final MessageDialog dialog = new MessageDialog(ActivityFreeCoinFollower.this, R.style.DialogAnimation);
			dialog.messageText.setText(AppUtils.getString(R.string.instagramBlock));
			dialog.messageText.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			dialog.positiveButton.setText(AppUtils.getString(R.string.ok));
			dialog.positiveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.negativeButton.setVisibility(View.GONE);
			dialog.show();
		} catch (Exception ignore) {
		}
	}

	private void showLoginAgainDialog() {
		try {
			final MessageDialog dialog = new MessageDialog(ActivityFreeCoinFollower.this, R.style.DialogAnimation);
			dialog.messageText.setText(AppUtils.getString(R.string.loginAgainInstagram));
			dialog.messageText.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			dialog.positiveButton.setText(AppUtils.getString(R.string.ok));
			dialog.positiveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					SessionManager.logout(ActivityFreeCoinFollower.this);
				}
			});
			dialog.negativeButton.setVisibility(View.GONE);
			dialog.show();
		} catch (Exception ignore) {
		}
	}

	private void showCheckpointDialog() {
		try {
			final MessageDialog dialog = new MessageDialog(ActivityFreeCoinFollower.this, R.style.DialogAnimation);
			dialog.messageText.setText(AppUtils.getString(R.string.checkPointInstagram));
			dialog.messageText.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			dialog.positiveButton.setText(AppUtils.getString(R.string.ok));
			dialog.positiveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					finish();
				}
			});
			dialog.negativeButton.setVisibility(View.GONE);
			dialog.show();
		} catch (Exception ignore) {
		}
	}

	private void showRelogDialog() {
		try {
			final MessageDialog dialog = new MessageDialog(ActivityFreeCoinFollower.this, R.style.DialogAnimation);
			dialog.messageText.setText(AppUtils.getString(R.string.loginAgainDesc));
			dialog.messageText.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			dialog.positiveButton.setText(AppUtils.getString(R.string.Cancel));
			dialog.negativeButton.setText(AppUtils.getString(R.string.menu_exit_instagram));
			dialog.positiveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.negativeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					SessionManager.logout(ActivityFreeCoinFollower.this);
				}
			});
			dialog.show();
		} catch (Exception ignore) {
		}
	}

	@Override
	public void onBackPressed() {
		if (autoFollowRunning) {
			autoFollowButton.setBackgroundResource(R.drawable.blue_dark_box_selector);
			autoFollowButton.setText(R.string.autoFollow);

			autoFollowRunning = false;
		}

		if (AppUtils.isEmpty(pendingUserIds)) {
			finish();
		} else {

			final ProgressHelper ph = new ProgressHelper(this);
			ph.show();
			// send followed ids to server
			new BatchSubmitTask(SessionManager.getUserId(), SessionManager.getUsername(), pendingUserIds).execute(new String[0]);

			ApplicationLoader.applicationHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					ph.dismiss();
					finish();
				}
			}, 2000);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		activeScreen = false;
		autoFollowRunning = false;
		ApplicationLoader.applicationHandler.removeCallbacks(autoFollowRunnable);
		if (blockTimer != null)
			blockTimer.cancel();
	}

	@Override
	protected void onResume() {
		try {
			ApplicationLoader.currentActivity = this;

			userCoinsText.setText(SessionManager.getCounter() + "");
		} catch (Exception ignore) {
		}

		super.onResume();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgShowImage: {
			Animation anim = AnimationUtils.loadAnimation(ApplicationLoader.applicationContext, R.anim.click_anim);
			anim.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					boolean status = Prefs.getBoolean(ApplicationLoader.applicationContext, "SHOW_IMAGE_STATUS", true);
					if (status) {
						showImageButton.setImageResource(R.drawable.ic_show_img_off);
						ToastHelper.showToastResource(R.string.showImageDeactive, 2, true);
					} else {
						showImageButton.setImageResource(R.drawable.ic_show_img_on);
						ToastHelper.showToastResource(R.string.showImageActive, 2, true);
					}
					Prefs.putBoolean(ApplicationLoader.applicationContext, "SHOW_IMAGE_STATUS", !status);
					loadProfileImage();
				}
			});
			showImageButton.startAnimation(anim);
		}
			break;
		case R.id.imgAutoFollowSetting: {
			Animation anim = AnimationUtils.loadAnimation(ApplicationLoader.applicationContext, R.anim.click_anim);
			anim.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					showAutoFollowSettings();
				}
			});
			v.findViewById(R.id.imgAutoFollowSetting).startAnimation(anim);
		}
			break;
		case R.id.txtNext:
			if (retryCount < 7)
				followNext(false);
			else
				followNext(true);
			break;
		case R.id.txtSubmit:
			followCurrent();
			break;
		case R.id.txtAutoFollow:
			try {
				if (orders.size() > 0) {
					if (autoFollowEnabled) {
						autoFollowRunning = !autoFollowRunning;

						if (autoFollowRunning) {
							startAutoFollow();
						} else {
							stopAutoFollow();
							followNext(false);
						}
					} else {
						if (!autoFollowRunning) {
							ToastHelper.showToastResource(R.string.auto_follow_disabled, 2, false);
						}
					}
				}
			} catch (Exception ignore) {
			}
			break;
		case R.id.llSubmitFollowOrder: {
			if (!AppUtils.isEmpty(pendingUserIds)) {
				final ProgressHelper ph = new ProgressHelper(this);
				ph.show();
				// send followed ids to server
				new BatchSubmitTask(SessionManager.getUserId(), SessionManager.getUsername(), pendingUserIds).execute(new String[0]);

				ApplicationLoader.applicationHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						ph.dismiss();
						AppUtils.startActivity(ActivityFreeCoinFollower.this, ActivityGetFollower.class, true);
					}
				}, 2500);
			} else {
				AppUtils.startActivity(this, ActivityGetFollower.class, true);
			}
		}

			break;
		}
	}

	private class BatchSubmitTask extends AsyncTask<Object, Object, Object> {
		private String userId;
		private String username;
		private String userIds;

		public BatchSubmitTask(String userId, String username, String userIds) {
			this.userId = userId;
			this.username = username;
			this.userIds = userIds;
		}

		protected Boolean submit(String... params) {
			Boolean result = true;
			try {
				if (!AppUtils.isEmpty(userIds)) {
					LoginCallback callBack = new LoginCallback() {
						@Override
						public void onError(String message) {
						}

						@Override
						public void onSuccess(final String message) {
							ApplicationLoader.applicationHandler.post(new Runnable() {
								@Override
								public void run() {
									try {
										if (message.equals("LoginAgain")) {
											ToastHelper.showToastResource(R.string.login_again, 2, false);
											SessionManager.logout(ActivityFreeCoinFollower.this);
										} else if (message.equals("UserBlocked")) {
											ToastHelper.showToastResource(R.string.userBlocked, 2, false);
											SessionManager.logout(ActivityFreeCoinFollower.this);
										}
									} catch (Exception ignore) {
									}
								}
							});
						}
					};
					followService.setFollowedOrder(callBack, userId, username, userIds);
				}
			} catch (Exception ignore) {
				result = false;
			}

			return result;
		}

		protected void onResult(Boolean result) {
			super.onPostExecute(result);
		}

		@Override
		protected Object doInBackground(Object... params) {
			return submit((String[]) params);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Object result) {
			onResult((Boolean) result);
		}

	}

	private class FollowCheckTask extends AsyncTask<Object, Object, Object> {
		private String userId;

		public FollowCheckTask(String userId) {
			this.userId = userId;
		}

		protected Boolean checkFollow(String... params) {
			Boolean result = true;
			try {
				ActionCallback followCallBack = new ActionCallback() {
					@Override
					public void onCancel() {
						try {
							ApplicationLoader.applicationHandler.post(new Runnable() {
								@Override
								public void run() {

									blockCount++;
									if (blockCount >= limitCount) {
										limitReached = true;
										Prefs.putLong(ApplicationLoader.applicationContext, "LIMIT_TIME_" + SessionManager.getUserId(), System.currentTimeMillis());
										showFollowLimitDialog(limitMinutes);

										submitButton.setBackgroundResource(R.drawable.gray_dark_box_normal);
										submitButton.setOnClickListener(null);
										nextButton.setBackgroundResource(R.drawable.gray_dark_box_normal);
										nextButton.setOnClickListener(null);
										autoFollowButton.setBackgroundResource(R.drawable.gray_dark_box_normal);
										autoFollowButton.setOnClickListener(null);

										// disable auto follow
										if (autoFollowRunning) {
											autoFollowRunning = false;
										}
									}
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(String message) {
					}

					@Override
					public void onSuccess(String message) {

					}
				};

				followApi.getFriendshipStatus(userId, followCallBack);
			} catch (Exception ignore) {
				result = false;
			}

			return result;
		}

		protected void onResult(Boolean result) {
			super.onPostExecute(result);
		}

		@Override
		protected Object doInBackground(Object... params) {
			return checkFollow((String[]) params);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Object result) {
			onResult((Boolean) result);
		}
	}

	// Checks the orders one after another in the background and marks each one:
	// 1 = being checked, 2 = ready to show, 3 = saved as followed and skipped, 0 = check failed
	private class FollowLoopTask extends AsyncTask<Object, Object, Object> {
		private int index;

		public FollowLoopTask(int index) {
			this.index = index;
		}

		protected Boolean loop(String... params) {
			boolean result = true;
			try {
				if (orders.size() > 0) {
					UserProfile userProfile = (UserProfile) orders.get(index);
					userProfile.checkState = 1;
					orders.set(index, userProfile);

					Cursor cur = ApplicationLoader.database.query("followList", "userid='" + escapeSql(((UserProfile) orders.get(index)).userId) + "' AND isFollowed=0");
					boolean follow = true;

					if ((cur != null) && (cur.getCount() > 0)) {
						follow = false;

						try {
							UserProfile userProfileCur = (UserProfile) orders.get(index);
							userProfileCur.checkState = 2;
							orders.set(index, userProfileCur);
							// load next
							if (index < orders.size() - 1) {
								FollowLoopTask task = new FollowLoopTask((index + 1));
								task.execute(new String[0]);
							}
						} catch (Exception ignore) {
						}
					}
					if (cur != null)
						cur.close();

					if (follow) {
						ActionCallback followCallBack = new ActionCallback() {
							@Override
							public void onCancel() {
								try {
									UserProfile userProfileCur = (UserProfile) orders.get(index);
									userProfileCur.checkState = 2;
									orders.set(index, userProfileCur);
									// load next
									if (index < orders.size() - 1) {
										FollowLoopTask task = new FollowLoopTask((index + 1));
										task.execute(new String[0]);
									}
								} catch (Exception ignore) {
								}

							}

							@Override
							public void onError(String message) {
								try {
									saveFollowed(message);

									UserProfile userProfileCur = (UserProfile) orders.get(index);
									userProfileCur.checkState = 3;
									orders.set(index, userProfileCur);
									// load next
									if (index < orders.size() - 1) {
										FollowLoopTask task = new FollowLoopTask((index + 1));
										task.execute(new String[0]);
									}
								} catch (Exception ignore) {
								}

							}

							@Override
							public void onSuccess(final String message) {
								try {
									if (message.contains("login_required") || message.contains("checkpoint_required")) {

									} else {
										UserProfile userProfileCur = (UserProfile) orders.get(index);
										userProfileCur.checkState = 0;
										orders.set(index, userProfileCur);
										// load next
										if (index < orders.size() - 1) {
											FollowLoopTask task = new FollowLoopTask((index + 1));
											task.execute(new String[0]);
										}
									}
								} catch (Exception ignore) {
								}
							}
						};
						followApi.getFriendshipStatus(((UserProfile) orders.get(index)).userId, followCallBack);
					}
				}
			} catch (Exception ignore) {
				result = false;
			}

			return result;
		}

		protected void onResult(Boolean result) {
			super.onPostExecute(result);
		}

		@Override
		protected Object doInBackground(Object... params) {
			return loop((String[]) params);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Object result) {
			onResult((Boolean) result);
		}

	}

	private class UserLookupTask extends AsyncTask<Object, Object, Object> {
		private String userId = null;

		public UserLookupTask(String userId) {
			this.userId = userId;
		}

		protected Boolean lookup(String... params) {
			try {
				AccountCallback lookupCallBack = new AccountCallback() {
					@Override
					public void onAccountLoaded(UserProfile user) {
					}

					@Override
					public void onError(String message) {
						LoginCallback mCallBack = new LoginCallback() {
							@Override
							public void onError(String message) {
							}

							@Override
							public void onSuccess(String message) {
							}
						};

						if (message.equals("UserNotFound")) {
							followService.saveDaOrder(mCallBack, SessionManager.getUserId(), userId);
						} else {
							if (followByUsername)
								followService.setOrderError(mCallBack, userId);
						}
					}
				};

				followApi.getUserInfo(userId, lookupCallBack);
			} catch (Exception ignore) {
			}

			return true;
		}

		protected void onResult(Boolean result) {
		}

		@Override
		protected Object doInBackground(Object... params) {
			return lookup((String[]) params);
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Object result) {
			onResult((Boolean) result);
		}
	}

}
