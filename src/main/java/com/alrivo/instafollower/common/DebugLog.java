package com.alrivo.instafollower.common;

import android.util.Log;

import com.alrivo.instafollower.core.ApplicationLoader;

/**
 * Logs raw replies in debug builds only.
 */
public class DebugLog {

    public static void debugPrint(String text) {
        if (ApplicationLoader.debug)
            Log.d("InstaFollower", "" + text);
    }
}
