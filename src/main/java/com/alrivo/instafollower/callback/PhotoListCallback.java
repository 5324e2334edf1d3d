/*
 * Delivers a loaded list of photos, or an error message instead.
 */
package com.alrivo.instafollower.callback;

import java.util.ArrayList;

/**
 * Api Callback interface
 */
public interface PhotoListCallback {
    void onPhotosLoaded(ArrayList result);
    void onError(String error);
}
