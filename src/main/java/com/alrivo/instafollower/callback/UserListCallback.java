/*
 * Delivers a loaded list of users, or an error message instead.
 */
package com.alrivo.instafollower.callback;

import java.util.ArrayList;

/**
 * Api Callback interface
 */
public interface UserListCallback {
    void onUsersLoaded(ArrayList result);
    void onError(String error);
}
