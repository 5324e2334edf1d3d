package com.alrivo.instafollower.callback;

import com.alrivo.instafollower.model.FollowerOrderInfo;

/**
 * Api Callback interface
 */
public interface BalanceCallback {
    /**
     * The balance is delivered inside a FollowerOrderInfo object, not as a number.
     */
    void onBalanceLoaded(FollowerOrderInfo orderInfo);
    void onError(String error);
}
