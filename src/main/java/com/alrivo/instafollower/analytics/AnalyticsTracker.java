package com.alrivo.instafollower.analytics;

import android.util.Log;

/**
 * Screen views and caught exceptions, recorded to the log (no analytics service is used).
 */
public class AnalyticsTracker {

    private static AnalyticsTracker instance;

    public static AnalyticsTracker getInstance() {
        if (instance == null)
            instance = new AnalyticsTracker();
        return instance;
    }

    public void trackScreen(String screenName) {
        Log.i("AnalyticsTracker", "screen: " + screenName);
    }

    public void logException(Exception e) {
        Log.w("AnalyticsTracker", "exception", e);
    }
}
