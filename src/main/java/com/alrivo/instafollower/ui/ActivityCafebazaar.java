package com.alrivo.instafollower.ui;

import com.alrivo.instafollower.R;

/**
 * Store payment through Cafebazaar: the same billing flows and result contract as ActivityMyket.
 */
public class ActivityCafebazaar extends ActivityMyket {

    {
        // An instance initializer runs after ActivityMyket's constructor, so these values replace
        // any that constructor set.
        storeName = "Cafebazaar";
        storePackage = "com.farsitel.bazaar";
        installText = R.string.bazaarInstall;
    }
}
