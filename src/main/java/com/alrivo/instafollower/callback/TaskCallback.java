package com.alrivo.instafollower.callback;

import com.alrivo.instafollower.model.FollowSettings;

import java.util.ArrayList;

/**
 * Api Callback interface
 */
public interface TaskCallback {
    /**
     * Tasks arrive with the FollowSettings that the follow loop runs by.
     */
    void onTasksLoaded(ArrayList result, FollowSettings settings);
    void onError(String error);
}
