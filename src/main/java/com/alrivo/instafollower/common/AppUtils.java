package com.alrivo.instafollower.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Patterns;

import com.alrivo.instafollower.core.ApplicationLoader;
import com.alrivo.instafollower.ui.ActivityStartup;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Random;
import java.util.UUID;

/**
 * Static helpers shared by every screen.
 */
public class AppUtils {

    private static final HashMap<String, Typeface> typefaces = new HashMap<>();
    private static final Random random = new Random();

    public static String getString(int resId) {
        return ApplicationLoader.applicationContext.getString(resId);
    }

    /**
     * True for null and for text made only of white space.
     */
    public static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }

    public static void startActivity(Context context, Class<?> target, boolean finishCaller) {
        startActivity(context, target, null, finishCaller);
    }

    /**
     * Opens target with the extras; finishCaller finishes the calling activity afterwards.
     */
    public static void startActivity(Context context, Class<?> target, Bundle extras, boolean finishCaller) {
        Intent intent = new Intent(context, target);
        if (extras != null)
            intent.putExtras(extras);
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        if (finishCaller && context instanceof Activity)
            ((Activity) context).finish();
    }

    public static int getColor(int resId) {
        return ApplicationLoader.applicationContext.getResources().getColor(resId);
    }

    public static Drawable getDrawable(int resId) {
        return ApplicationLoader.applicationContext.getResources().getDrawable(resId);
    }

    public static int dpToPx(float dp) {
        return (int) (dp * ApplicationLoader.applicationContext.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static Typeface getTypeface(String assetPath) {
        Typeface typeface = typefaces.get(assetPath);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(ApplicationLoader.applicationContext.getAssets(), assetPath);
            typefaces.put(assetPath, typeface);
        }
        return typeface;
    }

    public static String getPackageName() {
        return ApplicationLoader.applicationContext.getPackageName();
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * A random number from min to max, both included.
     */
    public static int randomBetween(int min, int max) {
        return min + random.nextInt(max - min + 1);
    }

    public static void exitApp(Activity activity) {
        activity.finishAffinity();
    }

    /**
     * Starts the app again from its splash screen, in a fresh task.
     */
    public static void restartApplication(Activity activity) {
        Intent intent = new Intent(activity, ActivityStartup.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * The app's page in the store this build is for.
     */
    public static String getStoreLink() {
        if (ApplicationLoader.isMyket)
            return "myket://details?id=" + getPackageName();
        return "bazaar://details?id=" + getPackageName();
    }

    /**
     * Opens link in the store app; mode "rating" opens its rating form.
     */
    public static void openStorePage(Activity activity, String link, String mode) {
        Intent intent = new Intent("rating".equals(mode) ? Intent.ACTION_EDIT : Intent.ACTION_VIEW, Uri.parse(link));
        activity.startActivity(intent);
    }

    /**
     * The user id as stored in followList.admin; the same id always gives the same text.
     */
    public static String encodeId(String id) {
        return Base64.encodeToString(String.valueOf(id).getBytes(), Base64.NO_WRAP);
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * MD5 of text, as 32 lowercase hex digits.
     */
    public static String hashString(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest)
                sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Developer payload of a consumable purchase: new for each purchase.
     */
    public static String getConsumablePayload() {
        return UUID.randomUUID().toString();
    }

    /**
     * Developer payload of a non-consumable purchase: the account that owns it.
     */
    public static String getNonConsumablePayload() {
        return SessionManager.getUserId();
    }
}
