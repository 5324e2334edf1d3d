/*
 * Delivers a loaded list of gifts, or an error message instead.
 */
package com.alrivo.instafollower.callback;

import java.util.ArrayList;

/**
 * Api Callback interface
 */
public interface GiftCallback {
    void onGiftsLoaded(ArrayList result);
    void onError(String error);
}
