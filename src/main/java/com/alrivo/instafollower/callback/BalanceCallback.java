package com.alrivo.instafollower.callback;

import com.alrivo.instafollower.model.TaskSettings;

/**
 * Api Callback interface
 */
public interface BalanceCallback {
    /**
     * The loaded balance is delivered as a TaskSettings object, not as a number.
     */
    void onBalanceLoaded(TaskSettings taskSettings);
    void onError(String error);
}
