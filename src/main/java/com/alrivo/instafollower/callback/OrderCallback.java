/*
 * Delivers a loaded list of orders, or an error message instead.
 */
package com.alrivo.instafollower.callback;

import java.util.ArrayList;

/**
 * Api Callback interface
 */
public interface OrderCallback {
    void onOrdersLoaded(ArrayList result);
    void onError(String error);
}
