/*
 * Reports an action's outcome: success with a code, cancellation, or error text.
 */
package com.alrivo.instafollower.callback;

/**
 * Api Callback interface
 */
public interface ActionCallback {
    void onSuccess(String code);
    void onCancel();
    void onError(String error);
}
