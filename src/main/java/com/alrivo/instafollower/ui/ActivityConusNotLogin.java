/*
 * Contact form screen for users who are not logged in. onCreate styles the action bar and fields,
 * animates them in, and schedules a help dialog. A send tap collapses spaces in the email, subject
 * and message, validates them, appends the app's package and version, and submits through
 * ApiClient with a LoginCallback. Both callback branches post their UI work to
 * ApplicationLoader.applicationHandler, dismiss the progress indicator, show a toast and return
 * the button to idle. The sending flag, switched by showSendingState and showIdleState, gates
 * repeat sends.
 */
package com.alrivo.instafollower.ui;

import android.app.ActionBar;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.callback.LoginCallback;
import com.alrivo.instafollower.common.ApiClient;
import com.alrivo.instafollower.common.AppUtils;
import com.alrivo.instafollower.common.ProgressHelper;
import com.alrivo.instafollower.common.ToastHelper;
import com.alrivo.instafollower.core.ApplicationLoader;
import com.alrivo.instafollower.view.MessageDialog;

import java.net.URLDecoder;

/**
 * 
 * this activity is for contact us section, when the user is not logged.
 * 
 */
public class ActivityConusNotLogin extends ActivityEnhanced implements View.OnClickListener {

	/**
	 * Bound in onCreate; every handler below assumes onCreate has already run.
	 */
	private EditText emailInput;
	private EditText subjectInput;
	private EditText messageInput;
	private TextView sendButton;
	private TextView quizButton;

	private ApiClient contactApi = ApiClient.getInstance();

	/**
	 * True from when a posted showSendingState runs until a posted showIdleState runs; onClick
	 * ignores send taps while it is true.
	 */
	private boolean sending = false;

	/**
	 * Replaced on every send and dismissed by whichever callback branch runs.
	 */
	private ProgressHelper loadingIndicator = null;

	/**
	 * customizing the actionbar
	 */
	private void setupActionBar() {
		// Any exception while customizing is swallowed, so the bar left by ActivityEnhanced stays,
		// e.g. when getActionBar returns null.
		try {
			ActionBar actionBar = getActionBar();
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.bg_header));
			View mCustomView = getLayoutInflater().inflate(R.layout.include_actionbar, null);
			// INVISIBLE rather than GONE keeps the coins area's space in the layout while hiding
			// it.
			mCustomView.findViewById(R.id.llUserCoins).setVisibility(View.INVISIBLE);
			TextView title = (TextView) mCustomView.findViewById(R.id.txtActionBarTitle);
			title.setText(R.string.menu_contact_us);
			title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			ImageView logo = (ImageView) mCustomView.findViewById(R.id.imgActionbarIcon);
			logo.setImageResource(R.drawable.ic_main_contact_us_white);
			// Full width and wrap-content height, aligned right and centered vertically.
			ActionBar.LayoutParams customLayout = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			actionBar.setCustomView(mCustomView, customLayout);
		} catch (Exception e) {
		}
	}

	/**
	 * sending the user's message to the server
	 */
	private void sendMessage(String email, String subject, String message, String deviceInfo) {
		loadingIndicator = new ProgressHelper(this);
		loadingIndicator.show();
		showSendingState();
		// ApiClient reports a sent message as onError("OK") and a failure's text through onSuccess.
		LoginCallback callback = new LoginCallback() {

			@Override
			public void onError(String response) {
				ApplicationLoader.applicationHandler.post(new Runnable() {
					@Override
					public void run() {
						loadingIndicator.dismiss();
						ToastHelper.showToastResource(R.string.contactUs_send_success, 1, true);
						// The fields are cleared only on this branch, so after a failure the
						// user's text stays for a retry.
						emailInput.setText("");
						subjectInput.setText("");
						messageInput.setText("");
						showIdleState();
					}
				});
			}

			@Override
			public void onSuccess(final String response) {
				ApplicationLoader.applicationHandler.post(new Runnable() {
					@Override
					public void run() {
						loadingIndicator.dismiss();
						try {
							// The server text is URL-decoded as UTF-8 before display, e.g.
							// "a+b%20c" shows as "a b c"; if decoding throws, a generic failure
							// string is shown instead.
							ToastHelper.showToast(URLDecoder.decode(response, "UTF-8"), 2, false);
						} catch (Exception e) {
							ToastHelper.showToastResource(R.string.contactUs_send_failed, 2, false);
						}
						showIdleState();
					}
				});
			}
		};
		contactApi.sendContactMessage(callback, email, subject, message, deviceInfo);
	}

	/**
	 * showing a dialog which informs user about where can ask his questions
	 * 
	 */
	private void showQuestionsDialog() {
		final MessageDialog dialog = new MessageDialog(this, R.style.DialogAnimation);
		dialog.messageText.setText(AppUtils.getString(R.string.questionsDesc));
		dialog.messageText.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		dialog.positiveButton.setText(AppUtils.getString(R.string.ok));
		// With the negative button hidden, OK is the only way offered to close the dialog.
		dialog.negativeButton.setVisibility(View.GONE);
		dialog.positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		// The dialog is shown 700 ms after being posted rather than directly during onCreate, unless
		// the screen is closing by then.
		ApplicationLoader.applicationHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isFinishing())
					dialog.show();
			}
		}, 700);
	}

	/**
	 * showing the app is in sending message state
	 * 
	 */
	private void showSendingState() {
		ApplicationLoader.applicationHandler.post(new Runnable() {
			@Override
			public void run() {
				sendButton.setBackgroundResource(R.drawable.gray_dark_box_normal);
				sendButton.setText(ApplicationLoader.applicationContext.getText(R.string.contactUs_sending));
				// Turning off clickability blocks taps on the view, and the sending flag guards
				// onClick as well.
				sendButton.setClickable(false);
				sending = true;
			}
		});
	}

	/**
	 * reverting the app from message sending state to idle state
	 * 
	 */
	private void showIdleState() {
		ApplicationLoader.applicationHandler.post(new Runnable() {
			@Override
			public void run() {
				// Restores the look, label and clickability changed by showSendingState.
				sendButton.setBackgroundResource(R.drawable.green_middle_box_selector);
				sendButton.setText(ApplicationLoader.applicationContext.getText(R.string.contactUs_send));
				sendButton.setClickable(true);
				sending = false;
			}
		});
	}

	@Override
	public void onClick(View view) {
		// Only the two views given this listener in onCreate reach this switch.
		switch (view.getId()) {
		case R.id.btnSend:
			// The sending flag blocks a second send while one is outstanding. It is set and
			// cleared only inside runnables posted to ApplicationLoader.applicationHandler, so it changes
			// after this click handler returns.
			if (!sending) {
				// Runs of spaces collapse to one and the ends are trimmed, e.g. "  a   b " becomes
				// "a b"; tabs and newlines inside the text are left as they are.
				String email = emailInput.getText().toString().replaceAll(" +", " ").trim();
				String subject = subjectInput.getText().toString().replaceAll(" +", " ").trim();
				String message = messageInput.getText().toString().replaceAll(" +", " ").trim();
				// Checks run in a fixed order and stop at the first failure: empty email, invalid
				// email, empty subject, empty message. Each failure shakes and focuses the field
				// at fault.
				if (!AppUtils.isEmpty(email)) {
					if (AppUtils.isValidEmail(email)) {
						if (!AppUtils.isEmpty(subject)) {
							if (!AppUtils.isEmpty(message)) {
								// Builds the package name followed by "- version: " and the
								// versionName, e.g. a versionName of 2.1 ends the string with "-
								// version: 2.1".
								String deviceInfo = ApplicationLoader.applicationContext.getPackageName() + "- version: ";
								try {
									// If the package lookup throws, nothing is sent, a failure
									// toast is shown and the button keeps its idle state.
									PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
									deviceInfo += pInfo.versionName;
									showSendingState();
									sendMessage(email, subject, message, deviceInfo);
								} catch (Exception e) {
									ToastHelper.showToastResource(R.string.contactUs_send_failed, 2, false);
								}
							} else {
								ToastHelper.showToastResource(R.string.contactUs_message_error, 2, false);
								messageInput.startAnimation(AnimationUtils.loadAnimation(ApplicationLoader.applicationContext,
										R.anim.shake_anim));
								messageInput.requestFocus();
							}
						} else {
							ToastHelper.showToastResource(R.string.contactUs_subject_error, 2, false);
							subjectInput.startAnimation(AnimationUtils.loadAnimation(ApplicationLoader.applicationContext,
									R.anim.shake_anim));
							subjectInput.requestFocus();
						}
					} else {
						ToastHelper.showToastResource(R.string.contactUs_email_invalid_error, 2, false);
						emailInput.startAnimation(AnimationUtils.loadAnimation(ApplicationLoader.applicationContext,
								R.anim.shake_anim));
						emailInput.requestFocus();
					}
				} else {
					ToastHelper.showToastResource(R.string.contactUs_email_empty_error, 2, false);
					emailInput.startAnimation(AnimationUtils.loadAnimation(ApplicationLoader.applicationContext, R.anim.shake_anim));
					emailInput.requestFocus();
				}
			}
			break;

		case R.id.txtCommonQuiz:
			AppUtils.startActivity(this, ActivityQuestions.class, false);
			break;

		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The superclass call registers this activity as current and clears the bar title, and
		// setupActionBar then replaces the bar's content.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conus_not_login);

		setupActionBar();

		emailInput = (EditText) findViewById(R.id.etEmail);
		subjectInput = (EditText) findViewById(R.id.etSubject);
		messageInput = (EditText) findViewById(R.id.etMessage);
		sendButton = (TextView) findViewById(R.id.btnSend);
		sendButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);

		quizButton = (TextView) findViewById(R.id.txtCommonQuiz);
		quizButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

		emailInput.setTypeface(AppUtils.getTypeface("font/iransans.ttf"));
		emailInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		subjectInput.setTypeface(AppUtils.getTypeface("font/iransans.ttf"));
		subjectInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		messageInput.setTypeface(AppUtils.getTypeface("font/iransans.ttf"));
		messageInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

		// One Animation instance is shared by all four views, so they play the same motion
		// together.
		Animation moveUp = AnimationUtils.loadAnimation(ApplicationLoader.applicationContext, R.anim.pump_bottom);
		emailInput.startAnimation(moveUp);
		subjectInput.startAnimation(moveUp);
		messageInput.startAnimation(moveUp);
		sendButton.startAnimation(moveUp);

		sendButton.setOnClickListener(this);
		quizButton.setOnClickListener(this);

		// Runs on every onCreate, so the help dialog is scheduled again whenever the activity is
		// recreated.
		showQuestionsDialog();
	}

	@Override
	protected void onResume() {
		// Records this screen as current before the superclass resume.
		ApplicationLoader.currentActivity = this;
		super.onResume();
	}
}
