/*
 * Delivers comments with a next string for the following page, or error text.
 */
package com.alrivo.instafollower.callback;

import java.util.ArrayList;

/**
 * Api Callback interface
 */
public interface CommentCallback {
    void onCommentsLoaded(ArrayList comments, String next);
    void onError(String error);
}
