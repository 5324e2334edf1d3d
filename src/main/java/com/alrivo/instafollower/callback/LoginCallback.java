/*
 * Login outcome: an access token string on success, or error text.
 */
package com.alrivo.instafollower.callback;

/**
 * Api Callback interface
 */
public interface LoginCallback {
    void onSuccess(String accessToken);
    void onError(String error);
}
