/*
 * Delivers stats as a single ServiceItem object, or an error message.
 */
package com.alrivo.instafollower.callback;

import com.alrivo.instafollower.model.ServiceItem;

/**
 * Api Callback interface
 */
public interface StatsCallback {
    void onStatsLoaded(ServiceItem result);
    void onError(String error);
}
