/*
 * Reports progress together with a queues count, or an error message.
 */
package com.alrivo.instafollower.callback;

/**
 * Api Callback interface
 */
public interface ProgressCallback {
    void onProgress(int progress, int queues);
    void onError(String error);
}
