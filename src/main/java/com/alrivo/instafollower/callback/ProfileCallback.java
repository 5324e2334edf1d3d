package com.alrivo.instafollower.callback;

import com.alrivo.instafollower.model.SpecialOffer;

/**
 * Api Callback interface
 */
public interface ProfileCallback {
    /**
     * A loaded profile is delivered as SpecialOffer; failures arrive as text.
     */
    void onProfileLoaded(SpecialOffer result);
    void onError(String error);
}
