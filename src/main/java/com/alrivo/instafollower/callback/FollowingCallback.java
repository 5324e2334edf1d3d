/*
 * Delivers the loaded following list, or an error message instead.
 */
package com.alrivo.instafollower.callback;

import java.util.ArrayList;

/**
 * Api Callback interface
 */
public interface FollowingCallback {
    void onFollowingLoaded(ArrayList following);
    void onError(String error);
}
