package com.alrivo.instafollower.ui;

/**
 * Payment through the Neopay gateway, used when the build's store app is not installed: the same
 * billing flows and result contract as ActivityMyket. No store app is needed for it.
 */
public class ActivityNeopay extends ActivityMyket {

    {
        storeName = "Neopay";
    }

    /**
     * Always returns true, so the store-installed check in ActivityMyket never blocks this
     * gateway.
     */
    @Override
    protected boolean isStoreInstalled() {
        return true;
    }
}
