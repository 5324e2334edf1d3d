/*
 * Stand-in for the Pushe push-notification library (co.ronash.pushe.Pushe), which no registry
 * serves. Only the member the app calls; there is no push service here, so subscribing to a
 * channel does nothing.
 */
package co.ronash.pushe;

import android.content.Context;

public class Pushe {

    public static void subscribe(Context context, String channel) {
    }
}
