/*
 * Lists the saved accounts other than the current one from the local "userslist" table, and lets
 * the user switch to one, hand one back to a caller, or add a new account through the login
 * screen. loadAccounts refills the static accounts list on the application handler and notifies
 * userAdapter, and list clicks index into that same list by position. Switching asks ApiClient for
 * the chosen account's info; on a good reply it copies that entry's stored cookie fields into
 * SessionManager and resets the API cookie store. The intent extras showActiveAccount and
 * returnResult, read in onCreate, decide whether the current-account header shows and how each
 * path ends: home screen, finish, or setResult. A login started from the add button with request
 * code 5 reloads the list when it returns RESULT_OK with data.
 */
package com.alrivo.instafollower.ui;

import android.app.ActionBar;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.api.InstagramApi;
import com.alrivo.instafollower.callback.AccountCallback;
import com.alrivo.instafollower.common.ApiClient;
import com.alrivo.instafollower.common.AppUtils;
import com.alrivo.instafollower.common.ImageOptions;
import com.alrivo.instafollower.common.SessionManager;
import com.alrivo.instafollower.common.ToastHelper;
import com.alrivo.instafollower.core.ApplicationLoader;
import com.alrivo.instafollower.model.SavedAccount;
import com.alrivo.instafollower.model.UserProfile;
import com.alrivo.instafollower.ui.adapter.SwitchUserAdapter;
import com.alrivo.instafollower.view.LoadingDialog;
import com.alrivo.instafollower.view.MessageDialog;

import java.util.ArrayList;

public class ActivitySwitchUser extends ActivityEnhanced
{
    private InstagramApi instagramApi = InstagramApi.getInstance();
    private ImageOptions imageOptions = ImageOptions.getInstance();
    private ApiClient accountService = ApiClient.getInstance();
    /**
     * Holds SavedAccount entries (raw type, so every read casts). It is cleared and refilled by
     * loadAccounts and shared with the adapter, and click positions and switchToUser read entries
     * from it by index.
     */
    public static ArrayList accounts = new ArrayList();
    /**
     * Replaced on each onCreate. loadAccounts calls notifyDataSetChanged on it, so it must be
     * assigned before the first load, which onCreate does.
     */
    public static ArrayAdapter userAdapter = null;

    /**
     * Defaults apply unless the launching intent carries these extras; showActiveAccount also
     * picks between going home and finishing after a switch.
     */
    private boolean showActiveAccount = true, returnResult = false;

    /**
     * Builds the custom header. Any exception is swallowed, so a failure part-way leaves the
     * header partly set up.
     */
    private void setupActionBar()
    {
        try
        {
            ActionBar actionBar = getActionBar();
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

            View view = this.getLayoutInflater().inflate(R.layout.include_actionbar, null);
            Drawable backDrawable = AppUtils.getDrawable(R.drawable.bg_header);
            actionBar.setBackgroundDrawable(backDrawable);

            // A user id of "0" hides the coin box; any other value shows the current
            // counter.
            if(SessionManager.getUserId().equals("0"))
                view.findViewById(R.id.llUserCoins).setVisibility(View.INVISIBLE);
            else
            {
                TextView txtUserCoins = (TextView)view.findViewById(R.id.txtUserCoins);
                // Concatenating with "" turns the numeric counter into text for setText.
                txtUserCoins.setText("" + SessionManager.getCounter());
                txtUserCoins.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            }

            TextView txtPageTitle = (TextView)view.findViewById(R.id.txtActionBarTitle);
            txtPageTitle.setText(R.string.switch_user);
            txtPageTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

            ImageView imgIcon = (ImageView)view.findViewById(R.id.imgActionbarIcon);
            imgIcon.setImageResource(R.drawable.ic_switch_user_white);

            actionBar.setCustomView(view, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        }
        catch(Exception ex)
        {
        }
    }

    /**
     * Shows the given text with a single button and no negative button. On that button it goes to
     * the home screen when the active account is hidden, otherwise it finishes, so the switch flow
     * only navigates after the user has read the message.
     */
    private void showMessage(String message)
    {
        final MessageDialog dialog = new MessageDialog(ActivitySwitchUser.this, 0);
        dialog.messageText.setText(message);
        dialog.positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if(!showActiveAccount)
                    AppUtils.startActivity(ActivitySwitchUser.this, ActivityHome.class, true);
                else
                    finish();
            }
        });
        dialog.negativeButton.setVisibility(View.GONE);
        dialog.show();
    }

    /**
     * userId is the chosen account's userid. position must still point at the same entry in
     * accounts when the reply arrives, because the stored session values are read from it then.
     */
    private void switchToUser(final String userId, final int position)
    {
        // Shown before the request starts and dismissed on every reply path, success or error.
        final LoadingDialog loadingDialog = new LoadingDialog(ActivitySwitchUser.this, R.style.DialogAnimation);
        loadingDialog.show();
        AccountCallback accountInfoCallback = new AccountCallback() {
            @Override
            public void onAccountLoaded(final UserProfile reply)
            {
                // The reply is handled on ApplicationLoader.applicationHandler before any dialog or activity
                // is touched.
                ApplicationLoader.applicationHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null reply and a reply that arrives while the stored token is empty
                        // both end in the same errGetUserInfo toast.
                        if(reply != null)
                        {
                            if(!AppUtils.isEmpty(SessionManager.getUserToken()))
                            {
                                // A blocked account is checked first, and the reply's password
                                // field is passed as the reason text for the dialog, so the
                                // session is left unchanged.
                                if(reply.blocked)
                                    showBlockedDialog(reply.password);
                                else if(AppUtils.isEmpty(((SavedAccount) accounts.get(position)).cuid) || AppUtils.isEmpty(((SavedAccount) accounts.get(position)).cun) || AppUtils.isEmpty(((SavedAccount) accounts.get(position)).sid) || AppUtils.isEmpty(((SavedAccount) accounts.get(position)).ct))
                                {
                                    // Any of cuid, cun, sid or ct being empty sends the user to
                                    // log in again instead of switching; mid is not among these
                                    // checks.
                                    ToastHelper.showToastResource(R.string.switchUserLoginAgain, 2, false);
                                    AppUtils.startActivity(ActivitySwitchUser.this, ActivityLogin.class, true);
                                }
                                else
                                {
                                    // The session is rewritten in this order: id and username,
                                    // coins from the reply, picture, then the saved cookies, so
                                    // every stored value refers to the chosen account before any
                                    // request runs.
                                    SessionManager.setUserId(userId);
                                    SessionManager.setUsername(((SavedAccount) accounts.get(position)).username);

                                    SessionManager.saveCounter(reply.coins);
                                    SessionManager.setUserPicture(((SavedAccount) accounts.get(position)).profilePicture);

                                    SessionManager.saveCookies(((SavedAccount) accounts.get(position)).cuid, ((SavedAccount) accounts.get(position)).cun, ((SavedAccount) accounts.get(position)).mid, ((SavedAccount) accounts.get(position)).sid, ((SavedAccount) accounts.get(position)).ct);
                                    // Runs after saveCookies so the API client drops cookies of
                                    // the previous account and later requests pick up the new
                                    // ones.
                                    instagramApi.resetCookieStore();

                                    // "nn" in the success text is replaced with the username
                                    // stored a few lines above.
                                    ToastHelper.showToast(AppUtils.getString(R.string.switchUserSuccess).replace("nn", SessionManager.getUsername()), 2, true);

                                    // A non-empty avatarUrl is shown as the dialog text and
                                    // showMessage then navigates on its button; with none the
                                    // activity navigates at once.
                                    if(!AppUtils.isEmpty(reply.avatarUrl))
                                        showMessage(reply.avatarUrl);
                                    else
                                    {
                                        if(!showActiveAccount)
                                            AppUtils.startActivity(ActivitySwitchUser.this, ActivityHome.class, true);
                                        else
                                            finish();
                                    }
                                }
                            }
                            else
                                ToastHelper.showToastResource(R.string.errGetUserInfo, 2, false);
                        }
                        else
                            ToastHelper.showToastResource(R.string.errGetUserInfo, 2, false);

                        // Runs after every branch, including the ones that start another activity
                        // or finish, so the loading dialog never stays open.
                        loadingDialog.dismiss();
                    }
                });
            }

            @Override
            public void onError(final String error)
            {
                // Errors are also moved onto the application handler before touching the dialog.
                ApplicationLoader.applicationHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        // Only the exact string "loginAgainError" offers a fresh login; every
                        // other error shows the generic toast.
                        if(error.equals("loginAgainError"))
                            showLoginRequired();
                        else
                            ToastHelper.showToastResource(R.string.errGetUserInfo, 2, false);
                    }
                });
            }
        };
        // The callbacks above post their work to ApplicationLoader.applicationHandler, so the
        // reply is handled there rather than on the thread that delivers it.
        accountService.switchUserInfo(accountInfoCallback, userId);
    }

    /**
     * Asks the user to log in again. Confirming clears the session before dismissing and logging
     * out; the negative button only closes the dialog.
     */
    private void showLoginRequired()
    {
        final MessageDialog dialog = new MessageDialog(this, 0);
        dialog.messageText.setText(R.string.switchUserNeedLogin);
        dialog.positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                SessionManager.clearSession();
                dialog.dismiss();
                SessionManager.logout(ActivitySwitchUser.this);
            }
        });
        dialog.negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The reason text replaces "nn" in the message; an empty reason falls back to the plain
     * blocked text. The contact button opens ActivityConus without dismissing the dialog, so it is
     * still there when the user comes back.
     */
    private void showBlockedDialog(String reason)
    {
        final MessageDialog dialog = new MessageDialog(this, R.style.DialogAnimation);
        if(!AppUtils.isEmpty(reason))
            dialog.messageText.setText(AppUtils.getString(R.string.switchUserBlockReasonUser).replace("nn", reason));
        else
            dialog.messageText.setText(R.string.switchUserBlockUser);

        dialog.positiveButton.setText(R.string.contact_admin);
        dialog.positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.startActivity(ActivitySwitchUser.this, ActivityConus.class, false);
            }
        });

        dialog.negativeButton.setText(R.string.ok);
        dialog.negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Runs on the application handler. Rows must have showIt=1 and a userid different from the
     * current one, newest id first, and the current userid is placed straight into the selection
     * string.
     */
    private void loadAccounts()
    {
        ApplicationLoader.applicationHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Cleared first so a reload replaces the list instead of appending duplicates.
                    accounts.clear();
                    Cursor cursor = ApplicationLoader.database.query("userslist", "showIt=1 AND `userid`!='" + SessionManager.getUserId() + "' Order by id DESC");

                    if(cursor != null)
                    {
                        // With zero rows the content panel is hidden; with one or more, every row
                        // is read before the adapter is told to redraw.
                        if(cursor.getCount() > 0)
                        {
                            while (cursor.moveToNext())
                            {
                                SavedAccount account = new SavedAccount();
                                account.id = cursor.getString(cursor.getColumnIndex("id"));
                                account.userId = cursor.getString(cursor.getColumnIndex("userid"));
                                account.username = cursor.getString(cursor.getColumnIndex("username"));
                                account.profilePicture = cursor.getString(cursor.getColumnIndex("profile_picture"));
                                account.cuid = cursor.getString(cursor.getColumnIndex("cuid"));
                                account.cun = cursor.getString(cursor.getColumnIndex("cun"));
                                account.mid = cursor.getString(cursor.getColumnIndex("mid"));
                                account.sid = cursor.getString(cursor.getColumnIndex("sid"));
                                account.ct = cursor.getString(cursor.getColumnIndex("ct"));
                                accounts.add(account);
                            }
                            // Notified once after all rows are added, then the content panel is
                            // shown.
                            userAdapter.notifyDataSetChanged();
                            findViewById(R.id.llContent).setVisibility(View.VISIBLE);
                        }
                        else
                            findViewById(R.id.llContent).setVisibility(View.GONE);
                        cursor.close();
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * Request code 5 is the login started from the add-user row; the list is reloaded only when it
     * returns RESULT_OK with a non-null intent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode)
        {
            case 5:
                if(resultCode == RESULT_OK && data != null)
                    loadAccounts();
                break;
        }
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_switch_user);

        setupActionBar();

        // Both extras are optional; a missing bundle or key keeps the field's default.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null)
        {
            if(bundle.containsKey("showActiveAccount"))
                showActiveAccount = bundle.getBoolean("showActiveAccount");
            if(bundle.containsKey("returnResult"))
                returnResult = bundle.getBoolean("returnResult");
        }

        // With showActiveAccount false the current-account header is removed from layout entirely.
        if(!showActiveAccount)
            findViewById(R.id.llActiveAccount).setVisibility(View.GONE);
        else
        {
            TextView username = (TextView) findViewById(R.id.txtActiveUsername);
            username.setText(SessionManager.getUsername());
            username.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

            ImageView profilePicture = (ImageView) findViewById(R.id.imgActiveProfile);
            // 64dp square, e.g. 128px at density 2. The value from getUserPicture is used as the
            // image address.
            profilePicture.getLayoutParams().width = AppUtils.dpToPx(64);
            profilePicture.getLayoutParams().height = AppUtils.dpToPx(64);
            // The default user drawable is set on the shared options before the session picture is
            // requested.
            imageOptions.setImageResource(R.drawable.ic_default_user);
            imageOptions.imageLoader.displayImage(SessionManager.getUserPicture(), profilePicture, imageOptions.options);
        }

        TextView txtNewUser = (TextView)findViewById(R.id.txtNewUser);
        txtNewUser.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

        findViewById(R.id.llAddUser).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // With returnResult the login opens for a result under request code 5 and the
                // current session stays; otherwise the session is cleared before opening login.
                if(returnResult)
                {
                    Intent intent = new Intent(ActivitySwitchUser.this, ActivityLogin.class);
                    intent.putExtra("returnResult", true);
                    startActivityForResult(intent, 5);
                }
                else
                {
                    SessionManager.clearSession();
                    AppUtils.startActivity(ActivitySwitchUser.this, ActivityLogin.class, true);
                }
            }
        });

        ListView listView = (ListView)findViewById(R.id.lvUserList);
        // The adapter is built on the static accounts list, so refilling that list and notifying
        // is all a reload needs.
        userAdapter = new SwitchUserAdapter(accounts);
        listView.setAdapter(userAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Without returnResult the tap switches accounts; with it only the chosen userid
                // and username go back to the caller and the session is left unchanged.
                if(!returnResult)
                    switchToUser(((SavedAccount) accounts.get(position)).userId, position);
                else
                {
                    Intent intent = new Intent();
                    intent.putExtra("userid", ((SavedAccount) accounts.get(position)).userId);
                    intent.putExtra("username", ((SavedAccount) accounts.get(position)).username);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        // First fill of the list; it runs later on the handler, after onCreate returns.
        loadAccounts();
	}

    @Override
    protected void onResume()
    {
        try
        {
            // Marks this as the current activity each time it comes to the front; any exception
            // here is ignored so super.onResume still runs.
            ApplicationLoader.currentActivity = this;
        }
        catch (Exception ignored)
        {
        }
        super.onResume();
    }

}
