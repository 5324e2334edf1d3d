/*
 * Reports whether the given permissions were granted, or an error message.
 */
package com.alrivo.instafollower.callback;

/**
 * Api Callback interface
 */
public interface PermissionCallback {
    void onPermissionResult(String[] permission, boolean granted);
    void onError(String error);
}
