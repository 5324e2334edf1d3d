/*
 * Listener with two outcomes: a loaded UserProfile, or error text.
 */
package com.alrivo.instafollower.callback;

import com.alrivo.instafollower.model.UserProfile;

/**
 * Api Callback interface
 */
public interface AccountCallback {
    void onAccountLoaded(UserProfile accountInfo);
    void onError(String error);
}
