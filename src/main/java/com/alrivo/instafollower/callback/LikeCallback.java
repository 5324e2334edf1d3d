/*
 * Delivers a loaded list of likes, or an error message instead.
 */
package com.alrivo.instafollower.callback;

import java.util.ArrayList;

/**
 * Api Callback interface
 */
public interface LikeCallback {
    void onLikesLoaded(ArrayList likes);
    void onError(String message);
}
