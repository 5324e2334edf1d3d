package com.alrivo.instafollower.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.LayoutInflater;

import com.alrivo.instafollower.common.SessionManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application. Holds the shared context, main-thread handler, inflater, local database and
 * build flags that every screen reads statically.
 */
public class ApplicationLoader extends Application {

    /**
     * Assigned in onCreate, so it is null for anything that runs before the Application is
     * created.
     */
    public static Context applicationContext;
    /**
     * showLogoutDialog builds its dialog on this activity.
     */
    public static Activity currentActivity;
    /**
     * Runnables posted here run on the main thread, where views may be changed.
     */
    public static Handler applicationHandler;
    public static LayoutInflater layoutInflater;
    public static Database database;

    public static boolean debug = false;
    public static boolean isMyket = false;
    public static boolean isIranApps = false;
    public static boolean searchEnabled = true;

    // Set from the server's "bfo", "tca" and "nsk" keys by ApiClient.
    public static boolean bfoEnabled = false;
    public static boolean tcaEnabled = false;
    public static String nskKey = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, because the handler, inflater and Database below are all built from it.
        applicationContext = getApplicationContext();
        applicationHandler = new Handler(Looper.getMainLooper());
        layoutInflater = (LayoutInflater) applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        database = new Database(applicationContext);
        // A special offer lasts for one run of the app.
        SessionManager.setSpecialOffer(null);
        // The loader is a process-wide singleton: a new Application (as in each test) gets one on its own context.
        if (ImageLoader.getInstance().isInited())
            ImageLoader.getInstance().destroy();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(applicationContext));
    }

    /**
     * Reads Settings.Secure.ANDROID_ID through the shared context, so it needs onCreate to have
     * run.
     */
    public static String getAndroidId() {
        return Settings.Secure.getString(applicationContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
