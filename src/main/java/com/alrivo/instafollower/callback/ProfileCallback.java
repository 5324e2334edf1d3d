package com.alrivo.instafollower.callback;

import com.alrivo.instafollower.model.SettingsFlags;

/**
 * Api Callback interface
 */
public interface ProfileCallback {
    /**
     * A loaded profile is delivered as SettingsFlags; failures arrive as text.
     */
    void onProfileLoaded(SettingsFlags result);
    void onError(String error);
}
