/*
 * Delivers a single integer count, or an error message instead.
 */
package com.alrivo.instafollower.callback;

/**
 * Api Callback interface
 */
public interface CountCallback {
    void onCount(int count);
    void onError(String error);
}
