/*
 * Delivers search results with the words string, or an error message.
 */
package com.alrivo.instafollower.callback;

import java.util.ArrayList;

/**
 * Api Callback interface
 */
public interface SearchCallback {
    void onSearchResult(ArrayList result, String words);
    void onError(String error);
}
