package com.alrivo.instafollower.ui;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.api.InstagramApi;
import com.alrivo.instafollower.callback.AccountCallback;
import com.alrivo.instafollower.callback.StatsCallback;
import com.alrivo.instafollower.common.ApiClient;
import com.alrivo.instafollower.common.AppUtils;
import com.alrivo.instafollower.common.ProgressHelper;
import com.alrivo.instafollower.common.SessionManager;
import com.alrivo.instafollower.common.ToastHelper;
import com.alrivo.instafollower.core.ApplicationLoader;
import com.alrivo.instafollower.model.ServiceItem;
import com.alrivo.instafollower.model.UserProfile;
import com.alrivo.instafollower.view.MessageDialog;

/**
 * Logs in to the photo service, then to the web service, saves the account in "userslist" and
 * opens ActivityHome. Started with returnResult (ActivitySwitchUser, request 5) it only saves the
 * account and hands its userid and username back, leaving the active session as it was.
 */
public class ActivityLogin extends ActivityEnhanced implements View.OnClickListener {

    private EditText usernameInput;
    private EditText passwordInput;

    /**
     * Both clients come from getInstance(). accountStore handles the photo-service login and
     * cookies, and accountService handles the web-service login.
     */
    private InstagramApi accountStore = InstagramApi.getInstance();
    private ApiClient accountService = ApiClient.getInstance();

    /**
     * Read from the "returnResult" extra in onCreate. When true, the screen only adds an account
     * and returns it, and SessionManager is never written.
     */
    private boolean returnResult = false;

    /**
     * A new indicator is made for each login attempt. showError and the stats callback dismiss it,
     * so both rely on login() having run first.
     */
    private ProgressHelper loadingIndicator = null;

    /**
     * Any failure while building the header is ignored, and the screen still opens. The coins
     * block is made INVISIBLE, not GONE, so it keeps its space in the bar.
     */
    private void setupActionBar() {
        try {
            ActionBar actionBar = getActionBar();
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.bg_header));
            View mCustomView = getLayoutInflater().inflate(R.layout.include_actionbar, null);
            mCustomView.findViewById(R.id.llUserCoins).setVisibility(View.INVISIBLE);
            TextView title = (TextView) mCustomView.findViewById(R.id.txtActionBarTitle);
            title.setText(R.string.loginTitle);
            title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            ImageView logo = (ImageView) mCustomView.findViewById(R.id.imgActionbarIcon);
            logo.setImageResource(R.drawable.ic_switch_user_white);
            actionBar.setCustomView(mCustomView, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT));
        } catch (Exception e) {
        }
    }

    /**
     * Both empty fields use the same toast. The shake and the focus point to the field that is
     * empty.
     */
    private void refuse(EditText input) {
        ToastHelper.showToastResource(R.string.loginFieldsEmpty, 2, false);
        input.startAnimation(AnimationUtils.loadAnimation(ApplicationLoader.applicationContext, R.anim.shake_anim));
        input.requestFocus();
    }

    /**
     * The photo service's message (e.g. a wrong password) is shown as it comes.
     */
    private void showError(String message) {
        loadingIndicator.dismiss();
        if (AppUtils.isEmpty(message))
            message = AppUtils.getString(R.string.errGetingData);
        ToastHelper.showToast(message, 2, false);
    }

    /**
     * This is step one of two. The photo-service login yields the profile, which loginToService
     * then registers with the web service. The indicator stays up across both steps.
     */
    private void login(String username, String password) {
        loadingIndicator = new ProgressHelper(this);
        loadingIndicator.show();
        accountStore.login(username, password, new AccountCallback() {
            @Override
            public void onAccountLoaded(UserProfile profile) {
                loginToService(profile);
            }

            @Override
            public void onError(String error) {
                showError(error);
            }
        });
    }

    /**
     * profile holds the photo-service account: user id, username, picture, and its
     * cookies city = mid, password = sessionid, avatarUrl = csrftoken.
     */
    private void loginToService(final UserProfile profile) {
        // Stays 0 if the package info can't be read, and the service then receives 0 as the app
        // version.
        int version = 0;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception e) {
        }
        accountService.login(new StatsCallback() {
            @Override
            public void onStatsLoaded(final ServiceItem info) {
                // Results are posted to applicationHandler before the indicator, dialogs and
                // toasts are touched.
                ApplicationLoader.applicationHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingIndicator.dismiss();
                        // A banned account is not saved; the notice holds the reason.
                        if (info.banned == 1)
                            showMessage(AppUtils.isEmpty(info.notice) ? AppUtils.getString(R.string.switchUserBlockUser)
                                    : AppUtils.getString(R.string.switchUserBlockReasonUser).replace("nn", info.notice), null);
                        else
                            saveAccount(profile, info);
                    }
                });
            }

            @Override
            public void onError(final String error) {
                ApplicationLoader.applicationHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showError(error);
                    }
                });
            }
        }, profile.userId, profile.username, version);
    }

    private void saveAccount(UserProfile profile, ServiceItem info) {
        // A saved row of the same account is replaced, so the list shows it first (newest id).
        ApplicationLoader.database.execute("DELETE FROM userslist WHERE userid=?", profile.userId);
        // userId and username are written twice, once as the account columns and again as cuid and
        // cun. showIt is always 1 for a newly saved row.
        ApplicationLoader.database.execute("INSERT INTO userslist (userid, username, profile_picture, showIt, cuid, cun, mid, sid, ct) VALUES (?, ?, ?, 1, ?, ?, ?, ?, ?)",
                profile.userId, profile.username, profile.pictureUrl, profile.userId, profile.username, profile.city, profile.password, profile.avatarUrl);

        // Only a normal login replaces the active session. The session id comes from the web
        // service (info.userId), while the cookies are keyed by the photo-service userId.
        if (!returnResult) {
            SessionManager.setUserId(info.userId);
            SessionManager.setUsername(profile.username);
            SessionManager.setUserPicture(profile.pictureUrl);
            SessionManager.saveCounter(info.coins);
            SessionManager.saveCookies(profile.userId, profile.username, profile.city, profile.password, profile.avatarUrl);
            accountStore.resetCookieStore();
        }

        // As on the switch screen, a notice from the service is shown first and leaving waits for
        // its button.
        if (AppUtils.isEmpty(info.notice))
            leave(profile);
        else
            showMessage(info.notice, profile);
    }

    /**
     * In returnResult mode the caller gets userid and username back. Otherwise ActivityHome opens,
     * with the same flag that onCreate uses.
     */
    private void leave(UserProfile profile) {
        if (returnResult) {
            Intent data = new Intent();
            data.putExtra("userid", profile.userId);
            data.putExtra("username", profile.username);
            setResult(RESULT_OK, data);
            finish();
        } else
            AppUtils.startActivity(this, ActivityHome.class, true);
    }

    /**
     * A one-button dialog; with an account, its button then leaves the screen.
     */
    private void showMessage(String text, final UserProfile leaveWith) {
        // When leaveWith is null, as for a ban, the button only closes the dialog and the login
        // screen stays.
        final MessageDialog dialog = new MessageDialog(this, R.style.DialogAnimation);
        dialog.messageText.setText(text);
        dialog.positiveButton.setText(R.string.ok);
        dialog.positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (leaveWith != null)
                    leave(leaveWith);
            }
        });
        dialog.negativeButton.setVisibility(View.GONE);
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnLogin:
                // The username is trimmed, but the password is taken exactly as typed, so its
                // leading and trailing spaces are kept.
                String username = usernameInput.getText().toString().trim();
                String password = passwordInput.getText().toString();
                if (AppUtils.isEmpty(username))
                    refuse(usernameInput);
                else if (AppUtils.isEmpty(password))
                    refuse(passwordInput);
                else
                    login(username, password);
                break;

            // The contact form for users who can't log in.
            case R.id.txtContactUs:
                AppUtils.startActivity(this, ActivityConusNotLogin.class, false);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must be read before the session check below, which applies only outside
        // returnResult mode. A stored username of "0" counts as no active account.
        returnResult = getIntent().getBooleanExtra("returnResult", false);
        // An account that is still active goes on to home, as the splash implies.
        if (!returnResult && !SessionManager.getUsername().equals("0")) {
            AppUtils.startActivity(this, ActivityHome.class, true);
            // Returning before setContentView means no layout, fields or listeners are set up on
            // this path.
            return;
        }
        setContentView(R.layout.activity_login);

        setupActionBar();

        usernameInput = (EditText) findViewById(R.id.etUsername);
        passwordInput = (EditText) findViewById(R.id.etPassword);
        findViewById(R.id.btnLogin).setOnClickListener(this);
        findViewById(R.id.txtContactUs).setOnClickListener(this);
    }
}
