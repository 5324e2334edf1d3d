/*
 * Delivers the loaded settings as a PriceTable, or an error message.
 */
package com.alrivo.instafollower.callback;

import com.alrivo.instafollower.model.PriceTable;

/**
 * Api Callback interface
 */
public interface SettingsCallback {
    void onSettingsLoaded(PriceTable result);
    void onError(String error);
}
