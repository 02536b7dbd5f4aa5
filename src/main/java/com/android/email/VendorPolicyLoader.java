package com.android.email;

import android.content.Context;

/**
 * The vendor's customisation of the app. No vendor policy is installed with this build, so every
 * choice keeps its default.
 */
public class VendorPolicyLoader {
    private static VendorPolicyLoader instance;

    public static synchronized VendorPolicyLoader getInstance(Context context) {
        if (instance == null) {
            instance = new VendorPolicyLoader();
        }
        return instance;
    }

    /** Whether Exchange setup shows the vendor's own strings. */
    public boolean useAlternateExchangeStrings() {
        return false;
    }
}
