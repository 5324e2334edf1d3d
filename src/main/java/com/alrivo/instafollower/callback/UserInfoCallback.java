/*
 * Delivers user info as an OrderStatus object, or an error message.
 */
package com.alrivo.instafollower.callback;

import com.alrivo.instafollower.model.OrderStatus;

/**
 * Api Callback interface
 */
public interface UserInfoCallback {
    void onUserInfoLoaded(OrderStatus orderStatus);
    void onError(String error);
}
