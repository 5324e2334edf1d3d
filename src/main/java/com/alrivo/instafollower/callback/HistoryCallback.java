/*
 * Delivers history entries together with a lastId integer, or an error message.
 */
package com.alrivo.instafollower.callback;

import java.util.ArrayList;

/**
 * Api Callback interface
 */
public interface HistoryCallback {
    void onHistoryLoaded(ArrayList histories, int lastId);
    void onError(String error);
}
