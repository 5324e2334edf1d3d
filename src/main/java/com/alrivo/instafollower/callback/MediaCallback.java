/*
 * Delivers a media list with size and serial integers, or error text.
 */
package com.alrivo.instafollower.callback;

import java.util.ArrayList;

/**
 * Api Callback interface
 */
public interface MediaCallback {
    void onMediaLoaded(ArrayList medias, int size, int serial);
    void onError(String error);
}
