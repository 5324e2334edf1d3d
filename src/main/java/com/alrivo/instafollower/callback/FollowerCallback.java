/*
 * Delivers a loaded list of followers, or an error message instead.
 */
package com.alrivo.instafollower.callback;

import java.util.ArrayList;

/**
 * Api Callback interface
 */
public interface FollowerCallback {
    void onFollowersLoaded(ArrayList followers);
    void onError(String error);
}
