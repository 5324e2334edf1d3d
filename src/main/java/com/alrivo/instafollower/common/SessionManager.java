package com.alrivo.instafollower.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.core.ApplicationLoader;
import com.alrivo.instafollower.model.SpecialOffer;
import com.alrivo.instafollower.ui.ActivityLogin;
import com.alrivo.instafollower.view.MessageDialog;

/**
 * The active account: its user id, username, picture, coin balance, server token and photo-service
 * cookies. With no active account the id and the username read "0".
 */
public class SessionManager {

    /**
     * Prefs keys of the cookies. saveCookies' parameters and getCookies' result follow this order,
     * and clearSession removes exactly these keys.
     */
    private static final String[] COOKIE_KEYS = {"cuid", "cun", "mid", "sid", "ct"};

    // The special offer of this run; ActivityHome fetches it on each start.
    private static SpecialOffer specialOffer;

    private static Context context() {
        return ApplicationLoader.applicationContext;
    }

    /**
     * Reads "0", never null, while no account is active, since "0" is the default.
     */
    public static String getUserId() {
        return Prefs.getString(context(), "userid", "0");
    }

    public static void setUserId(String userId) {
        Prefs.putString(context(), "userid", userId);
    }

    public static String getUsername() {
        return Prefs.getString(context(), "username", "0");
    }

    public static void setUsername(String username) {
        Prefs.putString(context(), "username", username);
    }

    /**
     * null until a picture URL has been stored.
     */
    public static String getUserPicture() {
        return Prefs.getString(context(), "userpic", null);
    }

    public static void setUserPicture(String picUrl) {
        Prefs.putString(context(), "userpic", picUrl);
    }

    /**
     * 0 when no balance has been stored, as after clearSession.
     */
    public static int getCounter() {
        return Prefs.getInt(context(), "coins", 0);
    }

    public static void saveCounter(int coins) {
        Prefs.putInt(context(), "coins", coins);
    }

    /**
     * null when no token is stored, as after clearSession.
     */
    public static String getUserToken() {
        return Prefs.getString(context(), "tn", null);
    }

    public static void setUserToken(String token) {
        Prefs.putString(context(), "tn", token);
    }

    public static SpecialOffer getSpecialOffer() {
        return specialOffer;
    }

    public static void setSpecialOffer(SpecialOffer offer) {
        specialOffer = offer;
    }

    /**
     * True while a special offer is stored.
     */
    public static boolean hasSpecialOffer() {
        return specialOffer != null;
    }

    /**
     * Writes the five values under COOKIE_KEYS in argument order, so the argument order must match
     * that array.
     */
    public static void saveCookies(String cuid, String cun, String mid, String sid, String ct) {
        String[] values = {cuid, cun, mid, sid, ct};
        for (int i = 0; i < COOKIE_KEYS.length; i++)
            Prefs.putString(context(), COOKIE_KEYS[i], values[i]);
    }

    /**
     * The active account's cookies, in saveCookies' order: cuid, cun, mid, sid, ct.
     */
    public static String[] getCookies() {
        // An entry is null for a cookie that was never saved or was cleared.
        String[] values = new String[COOKIE_KEYS.length];
        for (int i = 0; i < COOKIE_KEYS.length; i++)
            values[i] = Prefs.getString(context(), COOKIE_KEYS[i], null);
        return values;
    }

    /**
     * Removes every stored session key and drops the offer. Afterwards the getters return their
     * defaults: "0" id and username, null picture and token, 0 coins.
     */
    public static void clearSession() {
        Prefs.remove(context(), "userid", "username", "userpic", "coins", "tn");
        Prefs.remove(context(), COOKIE_KEYS);
        specialOffer = null;
    }

    /**
     * Ends the session and opens the login screen in place of every open screen.
     */
    public static void logout(Activity activity) {
        // Cleared before the login screen starts, so that screen only sees the default values.
        clearSession();
        Intent intent = new Intent(activity, ActivityLogin.class);
        // NEW_TASK with CLEAR_TASK ends every activity of the task, so Back cannot return to a
        // logged-in screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Asks on the current screen whether to leave the account, and logs out if so.
     */
    public static void showLogoutDialog() {
        // The dialog is shown on whatever screen is current, and the logout finishes that same
        // activity.
        final Activity activity = ApplicationLoader.currentActivity;
        final MessageDialog dialog = new MessageDialog(activity, R.style.DialogAnimation);
        dialog.messageText.setText(R.string.logout_confirm);
        dialog.positiveButton.setText(R.string.menu_exit_instagram);
        dialog.negativeButton.setText(R.string.notNow);
        dialog.positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first, so the dialog is not left attached to an activity that logout
                // finishes.
                dialog.dismiss();
                logout(activity);
            }
        });
        dialog.show();
    }
}
