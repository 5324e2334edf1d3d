package com.alrivo.instafollower.callback;

import com.alrivo.instafollower.model.ListState;

import java.util.ArrayList;

/**
 * Api Callback interface
 */
public interface TaskCallback {
    /**
     * Tasks arrive with a ListState that carries count, offset, limit and flags.
     */
    void onTasksLoaded(ArrayList result, ListState listState);
    void onError(String error);
}
