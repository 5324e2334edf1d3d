/*
 * Sells view packs for a link passed in the launching intent. onCreate reads the link, thumbnail,
 * target view count and user id, then loads the thumbnail and asks the order API for the five pack
 * prices. Tapping a price stores the chosen pack in viewCount and skuIndex and asks for
 * confirmation; confirming opens a payment activity with request code 2. onActivityResult keeps
 * the returned token and, on a successful payment, submitOrder checks the account and sends the
 * order, then updates the coin counter and clears the link. API callbacks post their work to
 * ApplicationLoader.applicationHandler before touching views or dialogs.
 */
package com.alrivo.instafollower.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.api.InstagramApi;
import com.alrivo.instafollower.callback.AccountCallback;
import com.alrivo.instafollower.callback.CountCallback;
import com.alrivo.instafollower.callback.PermissionCallback;
import com.alrivo.instafollower.common.ApiClient;
import com.alrivo.instafollower.common.AppUtils;
import com.alrivo.instafollower.common.BitmapProcessor;
import com.alrivo.instafollower.common.ImageOptions;
import com.alrivo.instafollower.common.ProgressHelper;
import com.alrivo.instafollower.common.SessionManager;
import com.alrivo.instafollower.common.ToastHelper;
import com.alrivo.instafollower.core.ApplicationLoader;
import com.alrivo.instafollower.model.UserProfile;
import com.alrivo.instafollower.view.CircleRoundedImageView;
import com.alrivo.instafollower.view.MessageDialog;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class ActivityGetView extends ActivityEnhanced implements
		OnClickListener {

	/**
	 * Shown only when the thumbnail fails to load; hidden when loading starts and when it
	 * succeeds.
	 */
	private ImageView loadErrorImage;

	private ImageOptions imageManager = ImageOptions.getInstance();
	private InstagramApi userInfoService = InstagramApi.getInstance();
	private ApiClient orderApi = ApiClient.getInstance();

	/**
	 * Replaced by each loadPrices and submitOrder call, and their callbacks dismiss whichever
	 * dialog this field holds when they run.
	 */
	private ProgressHelper progressDialog = null;

	/**
	 * Both this and linkUrl come from the intent extras and are set to null after a successful
	 * order, so a later showPurchaseDialog call takes its error branch and closes the screen.
	 */
	private String thumbnailUrl = null;
	private String linkUrl = null;
	/**
	 * Account whose privacy submitOrder checks; it falls back to the session user id in onCreate.
	 */
	private String userId;
	
	/**
	 * View count of the pack last chosen in showPurchaseDialog, sent as the order size by
	 * submitOrder.
	 */
	private int viewCount;
	/**
	 * Read from the "views" extra; Bundle.getInt gives 0 when the key is absent. Passed unchanged
	 * to submitViewOrder.
	 */
	private int targetViews = 0;
	
	/**
	 * Filled by loadPrices; indices 0 to 4 match the 100, 500, 1000, 5000 and 10000 buttons in
	 * both showPrices and onClick.
	 */
	private String[] prices = null;
	
	private CircleRoundedImageView photoView;
	private ImageView bgImageView;
	private TextView coinsText;

	private ProgressBar loadingBar;
	
	private TextView cost100Text;
	private TextView cost500Text;
	private TextView cost1000Text;
	private TextView cost5000Text;
	private TextView cost10000Text;
	
	/**
	 * Sent as SKU_INDEX to the payment activity. onClick maps the packs to 8 through 12; a failed
	 * payment sets it to -1, which the three store branches of startPurchase turn into the
	 * select-pack message.
	 */
	private int skuIndex = 8;
	
	/**
	 * Token from the "bt" extra of the payment result, sent along with the order in submitOrder.
	 */
	private String resultToken = null;

	/**
	 * Installs the custom include_actionbar layout and keeps its coin TextView in coinsText for
	 * later updates. Any exception is swallowed, leaving the default action bar.
	 */
	private void setupActionBar() {
		try {
			ActionBar actionBar = getActionBar();
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setBackgroundDrawable(new ColorDrawable(AppUtils
					.getColor(R.color.app_color)));
			View customNav = getLayoutInflater().inflate(
					R.layout.include_actionbar, null);

			((ImageView) customNav.findViewById(R.id.imgCoin))
					.setImageResource(R.drawable.ic_coins);
			coinsText = (TextView) customNav
					.findViewById(R.id.txtUserCoins);
			coinsText.setText(SessionManager.getCounter()+"");
			coinsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

			// The coin block is hidden, though coinsText inside it is still updated in onResume
			// and after an order.
			customNav.findViewById(R.id.llUserCoins).setVisibility(
					View.INVISIBLE);

			TextView title = (TextView) customNav
					.findViewById(R.id.txtActionBarTitle);
			title.setText(R.string.main_get_view);
			title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

			((ImageView) customNav.findViewById(R.id.imgActionbarIcon))
					.setImageResource(R.drawable.ic_main_get_view_white);

			// Full width, with content aligned right and centered vertically.
			actionBar.setCustomView(customNav, new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.WRAP_CONTENT, Gravity.RIGHT
							| Gravity.CENTER_VERTICAL));

		} catch (Exception e) {
		}
	}



	/**
	 * Records the chosen pack in viewCount and skuIndex before the dialog opens, because
	 * startPurchase and submitOrder later read these fields. priceIndex is an index into
	 * prices, not an amount: for the 500 pack, index 1 shows prices[1]. Without a link it shows an
	 * error and closes the screen instead.
	 */
	private void showPurchaseDialog(Integer count, Integer priceIndex, int skuIndex) {
		// linkUrl is null here after a successful order, since onCount clears it.
		if(linkUrl!=null){
			viewCount = count;
			this.skuIndex = skuIndex;
			final MessageDialog dialog = new MessageDialog(ActivityGetView.this,R.style.DialogAnimation);
			// The words "count" and "price" in the string are replaced literally; for the 1000
			// pack, "count" becomes 1000 and "price" becomes prices[2].
			dialog.messageText.setText(ApplicationLoader.applicationContext.getResources().getString(R.string.submitOrderDesc)+"\n"+ApplicationLoader.applicationContext.getString(R.string.get_view_decs).replace("count", ""+count).replace("price",""+prices[priceIndex]));
			dialog.negativeButton.setText(ApplicationLoader.applicationContext.getResources().getString(R.string.notNow));
			
			dialog.positiveButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Network is checked at click time; without it the dialog stays open so the
					// user can try again.
					if (AppUtils.isNetworkAvailable(ApplicationLoader.applicationContext)) {
						startPurchase();
						dialog.dismiss();
					}else{
						ToastHelper.showToastResource(R.string.connectToInternet,2,false);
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
		}else{
			ToastHelper.showToastResource(R.string.selectPhotoError,2,false);
			finish();
		}
	}

	
	/**
	 * Shows progress, then asks getViewCost with the session user id, link and thumbnail.
	 * isRunning wins over prices: an order already running shows showOrderRunning, while null
	 * prices or an error show errGetingData and close the screen.
	 */
	private void loadPrices() {
		progressDialog = new ProgressHelper(ActivityGetView.this);
		progressDialog.show();
		
		PermissionCallback permissionCallback = new PermissionCallback() {
			
			@Override
			public void onPermissionResult(final String[] prices,final boolean isRunning) {
				ApplicationLoader.applicationHandler.post(new Runnable() {
					
					@Override
					public void run() {
						if(isRunning){
							progressDialog.dismiss();
							showOrderRunning();
						}else if(prices!=null){
							// The field must be set before showPrices, which reads the field and
							// not this parameter.
							ActivityGetView.this.prices =prices;
							showPrices();
							progressDialog.dismiss();
						}else{
							progressDialog.dismiss();
							ToastHelper.showToastResource(R.string.errGetingData,2,false);
							finish();
						}

					}
				});
				
			}
			
			@Override
			public void onError(String errString) {
				ApplicationLoader.applicationHandler.post(new Runnable() {
					
					@Override
					public void run() {
						progressDialog.dismiss();
						ToastHelper.showToastResource(R.string.errGetingData,2,false);
						finish();
					}
				});
				
			}
		};
		// The request starts before any result, so the progress dialog shown above is the one the
		// callbacks later dismiss.
		orderApi.getViewCost(permissionCallback,SessionManager.getUserId(),linkUrl,thumbnailUrl);
		
	}
	/**
	 * Writes prices 0 to 4 to the five buttons in pack order; it posts to the handler again, so it
	 * also works when called off that handler.
	 */
	private void showPrices() {
		ApplicationLoader.applicationHandler.post(new Runnable() {
			
			@Override
			public void run() {
				cost100Text.setText(prices[0]+"");
				cost500Text.setText(prices[1]+"");
				cost1000Text.setText(prices[2]+"");
				cost5000Text.setText(prices[3]+"");
				cost10000Text.setText(prices[4]+"");
				
			}
		});
		
	}
	/**
	 * Loads thumbnailUrl into the round photo view and toggles the spinner and error image as
	 * loading proceeds.
	 */
	private void loadThumbnail() {
		try {
			imageManager.imageLoader.displayImage(thumbnailUrl, photoView,
					imageManager.options, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							loadErrorImage.setVisibility(View.INVISIBLE);
							loadingBar.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							loadingBar.setVisibility(View.INVISIBLE);
							loadErrorImage.setVisibility(View.INVISIBLE);

							try {
								// The loaded bitmap is passed through BitmapProcessor.process and
								// becomes the background only when the result is non-null; any
								// exception keeps the default background.
								Bitmap blurred = BitmapProcessor
										.process(loadedImage);

								if (blurred != null) {
									bgImageView.setImageBitmap(blurred);
								}

							} catch (Exception e) {

							}
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							loadingBar.setVisibility(View.INVISIBLE);
							loadErrorImage.setVisibility(View.VISIBLE);
						}
					});
		} catch (Exception e) {
		}
	}

	/**
	 * The branch depends on the app flag: isMyket, isIranApps, or neither. Each branch checks the
	 * network, then whether that store's package is installed: if so it opens the store activity,
	 * otherwise ActivityNeopay. Every launch passes API_TYPE "Consumable", SKU_INDEX and request
	 * code 2, which onActivityResult matches.
	 */
	private void startPurchase() {
		try {
			if (ApplicationLoader.isMyket) {
				if (AppUtils.isNetworkAvailable(ApplicationLoader.applicationContext)) {
					if (AppUtils.isPackageInstalled(ApplicationLoader.applicationContext,
							"ir.mservices.market")) {
						// A -1 here comes only from an earlier failed payment; showPurchaseDialog
						// normally sets a pack index first.
						if (skuIndex == -1) {
							ToastHelper.showToastResource(
									R.string.selectPack,2,false);
						} else {
							Intent intent = new Intent(ActivityGetView.this,
									ActivityMyket.class);
							intent.putExtra("API_TYPE", "Consumable");
							intent.putExtra("SKU_INDEX", skuIndex);
							startActivityForResult(intent, 2);
						}
					} else {
						Intent intent = new Intent(ActivityGetView.this,
								ActivityNeopay.class);
						intent.putExtra("API_TYPE", "Consumable");
						intent.putExtra("SKU_INDEX", skuIndex);
						startActivityForResult(intent, 2);
					}
				} else {
					ToastHelper.showToastResource(R.string.networkNotConnect,2,false);
				}
			}
			else if (ApplicationLoader.isIranApps) {
				if (AppUtils.isNetworkAvailable(ApplicationLoader.applicationContext)) {
					if (AppUtils.isPackageInstalled(ApplicationLoader.applicationContext,
							"ir.tgbs.android.iranapp")) {
						if (skuIndex == -1) {
							ToastHelper.showToastResource(
									R.string.selectPack,2,false);
						} else {
							Intent intent = new Intent(ActivityGetView.this,
									ActivityIranApps.class);
							intent.putExtra("API_TYPE", "Consumable");
							intent.putExtra("SKU_INDEX", skuIndex);
							startActivityForResult(intent, 2);
						}
					} else {
						Intent intent = new Intent(ActivityGetView.this,
								ActivityNeopay.class);
						intent.putExtra("API_TYPE", "Consumable");
						intent.putExtra("SKU_INDEX", skuIndex);
						startActivityForResult(intent, 2);
					}
				} else {
					ToastHelper.showToastResource(R.string.networkNotConnect,2,false);
				}
			} else {
				if (AppUtils.isNetworkAvailable(ApplicationLoader.applicationContext)) {
					if (AppUtils.isPackageInstalled(ApplicationLoader.applicationContext, "com.farsitel.bazaar")) {
						if (skuIndex == -1) {
							ToastHelper.showToastResource(
									R.string.selectPack,2,false);
						} else {
							Intent intent = new Intent(ActivityGetView.this,
									ActivityCafebazaar.class);
							intent.putExtra("API_TYPE", "Consumable");
							intent.putExtra("SKU_INDEX", skuIndex);
							startActivityForResult(intent, 2);
						}
					} else {
						Intent intent = new Intent(ActivityGetView.this,
								ActivityNeopay.class);
						intent.putExtra("API_TYPE", "Consumable");
						intent.putExtra("SKU_INDEX", skuIndex);
						startActivityForResult(intent, 2);
					}
				} else {
					ToastHelper.showToastResource(R.string.networkNotConnect,2,false);
				}
			}
		} catch (Exception e) {
			// Any exception in the checks above falls back to ActivityNeopay with the same extras
			// and request code.
			Intent intent = new Intent(ActivityGetView.this,
					ActivityNeopay.class);
			intent.putExtra("API_TYPE", "Consumable");
			intent.putExtra("SKU_INDEX", skuIndex);
			startActivityForResult(intent, 2);
		}
	}

	/**
	 * Shown after a payment result without resultForBack; a single OK button closes only the
	 * dialog, so the user can pick a pack again.
	 */
	private void showShopError() {

		final MessageDialog dialog = new MessageDialog(ActivityGetView.this,R.style.DialogAnimation);
		dialog.messageText.setText(AppUtils.getString(R.string.ShopDec));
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
	 * Fetches the target user's info first. A private account stops the order and shows the
	 * private-account message, and no order is sent.
	 */
	private void submitOrder(){
		// Dismissed on each path below: an account error, a private account, an order error or a
		// success.
		progressDialog = new ProgressHelper(ActivityGetView.this);
		progressDialog.show();
		
		
		AccountCallback accountCallback = new AccountCallback() {
			
			
			@Override
			public void onError(String err) {
				// On an account lookup error the order is not sent and the screen stays open.
				ApplicationLoader.applicationHandler.post(new Runnable() {
					
					@Override
					public void run() {
						ToastHelper.showToastResource(R.string.unknownError,2,false);
						progressDialog.dismiss();
					}
				});
				
			}

			@Override
			public void onAccountLoaded(final UserProfile user) {
				ApplicationLoader.applicationHandler.post(new Runnable() {
					
					@Override
					public void run() {
						// Checked before any order request, so a private account never reaches
						// submitViewOrder.
						if(user.isPrivate){
							progressDialog.dismiss();
							showAccountPrivate();
						}else{
							CountCallback viewCountCallback = new CountCallback() {
								
								@Override
								public void onError(final String errString) {
									ApplicationLoader.applicationHandler.post(new Runnable() {
										
										@Override
										public void run() {
											// "deviceError" and "UserBlockedError" map to local
											// messages; any other error text is shown to the user
											// as received.
											if(errString.equals("deviceError")){
												ToastHelper.showToastResource(R.string.deviceErrorAction,Toast.LENGTH_LONG,false);
											}else if(errString.equals("UserBlockedError")){
												ToastHelper.showToastResource(R.string.userBlocked,2,false);
											}else{
												ToastHelper.showToast(errString,Toast.LENGTH_LONG,false);
											}
											progressDialog.dismiss();
										}
									});
									
								}
								
								@Override
								public void onCount(final int count) {
									ApplicationLoader.applicationHandler.post(new Runnable() {
										
										@Override
										public void run() {
											// The count from the server is stored as the session
											// counter and shown in the action bar.
											SessionManager.saveCounter(count);
											coinsText.setText(""+count);
											// Clearing the link and thumbnail and resetting both
											// images stops the same order from being sent again
											// from this screen.
											linkUrl =null;
											thumbnailUrl =null;
											photoView.setImageResource(R.drawable.ic_default_img);
											bgImageView.setImageResource(R.drawable.default_bg_2);
											progressDialog.dismiss();
											showSubmitSuccess();
										}
									});
									
								}
							};
							// Uses viewCount, targetViews and resultToken set earlier by
							// showPurchaseDialog, onCreate and onActivityResult.
							orderApi.submitViewOrder(viewCountCallback, SessionManager.getUserId(),SessionManager.getUsername(),linkUrl, thumbnailUrl, viewCount,targetViews,resultToken);
							
						}
					}
				});
				
			}
		};
		
		userInfoService.getUserInfo(userId,accountCallback);
	}
	
	/**
	 * Not cancelable, so only the OK button dismisses it. It also closes the screen, which has no
	 * prices to offer while an order runs.
	 */
	private void showOrderRunning(){
		final MessageDialog dialog = new MessageDialog(ActivityGetView.this,R.style.DialogAnimation);
		dialog.setCancelable(false);
		dialog.messageText.setText(ApplicationLoader.applicationContext.getResources().getString(R.string.view_order_is_running));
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
	 * Not cancelable, but unlike the running and success dialogs its OK button leaves the screen
	 * open.
	 */
	private void showAccountPrivate(){
		final MessageDialog dialog = new MessageDialog(ActivityGetView.this,R.style.DialogAnimation);
		dialog.setCancelable(false);
		dialog.messageText.setText(ApplicationLoader.applicationContext.getResources().getString(R.string.get_view_account_private));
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
	 * Its OK button also closes the screen, which has no link left after the order.
	 */
	private void showSubmitSuccess(){
		final MessageDialog dialog = new MessageDialog(ActivityGetView.this,R.style.DialogAnimation);
		dialog.setCancelable(false);
		dialog.messageText.setText(ApplicationLoader.applicationContext.getResources().getString(R.string.submit_view_success));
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
	 * Acts only on request code 2 with RESULT_OK and non-null data; a cancelled payment or other
	 * result leaves the state as it is.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 2 && resultCode == Activity.RESULT_OK && data!=null) {
			boolean resultForBack = data.getBooleanExtra("resultForBack",false);
			// The token is stored before the branch, so submitOrder can read it from the field.
			resultToken = data.getStringExtra("bt");
			if(ApplicationLoader.debug)System.out.println("resultForBack: "+resultForBack);
			// resultForBack true means the payment succeeded and the order is sent; otherwise the
			// pack choice is reset and the shop error is shown.
			if(resultForBack){
				ApplicationLoader.applicationHandler.post(new Runnable() {
					
					@Override
					public void run() {
						submitOrder();
					}
				});
			}else{
				skuIndex = -1;
				showShopError();
			}
		}
	}

	/**
	 * Each button passes its view count, its index into prices and its SKU index; for example the
	 * 5000 button shows prices[3] and uses SKU 11.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.txtGetViewCost100:
			showPurchaseDialog(100, 0,8);
			break;
		case R.id.txtGetViewCost500:
			showPurchaseDialog(500, 1,9);
			break;
		case R.id.txtGetViewCost1000:
			showPurchaseDialog(1000, 2,10);
			break;
		case R.id.txtGetViewCost5000:
			showPurchaseDialog(5000, 3,11);
			break;
		case R.id.txtGetViewCost10000:
			showPurchaseDialog(10000, 4,12);
			break;
		}
		
	}

	/**
	 * Views are bound before loadThumbnail and loadPrices run, because their callbacks write to
	 * these views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_view);
		setupActionBar();
		cost100Text = (TextView)findViewById(R.id.txtGetViewCost100);
		cost100Text.setOnClickListener(this);
		cost500Text = (TextView)findViewById(R.id.txtGetViewCost500);
		cost500Text.setOnClickListener(this);
		cost1000Text = (TextView)findViewById(R.id.txtGetViewCost1000);
		cost1000Text.setOnClickListener(this);
		cost5000Text = (TextView)findViewById(R.id.txtGetViewCost5000);
		cost5000Text.setOnClickListener(this);
		cost10000Text = (TextView)findViewById(R.id.txtGetViewCost10000);
		cost10000Text.setOnClickListener(this);
		loadErrorImage = (ImageView)findViewById(R.id.imgLoadError);
		photoView = (CircleRoundedImageView) findViewById(R.id.imgPhoto);
		// The photo is a 140dp square and the background is 200dp high, both converted to pixels
		// by AppUtils.dpToPx.
		photoView.getLayoutParams().width = AppUtils.dpToPx(140.0F);
		photoView.getLayoutParams().height = AppUtils.dpToPx(140.0F);
		bgImageView = (ImageView) findViewById(R.id.imgBgImage);
		bgImageView.getLayoutParams().height = AppUtils.dpToPx(200.0F);
		loadingBar = (ProgressBar)findViewById(R.id.imgLoading);
		imageManager.setImageResource(R.drawable.ic_default_img);
		Bundle bundle = getIntent().getExtras();
		// No extras, no "link" key or an empty link all show selectPhotoError and close the
		// screen.
		if(bundle!=null){
			if(bundle.containsKey("link")){
				linkUrl = bundle.getString("link");
				if(!AppUtils.isEmpty(linkUrl)){
					thumbnailUrl = bundle.getString("thumbnail");
					targetViews = bundle.getInt("views");
					if(bundle.containsKey("userid")){
						userId = bundle.getString("userid");
					}else{
						// Without a "userid" extra, the session's user id is used.
						userId = SessionManager.getUserId();
					}
					// Without network neither the thumbnail nor the prices load, and the screen
					// closes.
					if(AppUtils.isNetworkAvailable(ApplicationLoader.applicationContext)){
						loadThumbnail();
						loadPrices();
					}else{
						ToastHelper.showToastResource(R.string.connectToInternet,2,false);
						finish();
					}
				}
				else{
					ToastHelper.showToastResource(R.string.selectPhotoError,2,false);
					finish();
				}
			}else{
				ToastHelper.showToastResource(R.string.selectPhotoError,2,false);
				finish();
			}
		}else{
			ToastHelper.showToastResource(R.string.selectPhotoError,2,false);
			finish();
		}
	}
	/**
	 * Refreshes the coin count from SessionManager each time the screen comes to the front, such
	 * as after a payment activity returns.
	 */
	@Override
	protected void onResume() {
		coinsText.setText(""+SessionManager.getCounter());
		super.onResume();
	}
}
