/*
 * Delivers tags with a next string and remaining count, or error text.
 */
package com.alrivo.instafollower.callback;

import java.util.ArrayList;

/**
 * Api Callback interface
 */
public interface TagListCallback {
    void onTagsLoaded(ArrayList tags, String next, int remaining);
    void onError(String error);
}
