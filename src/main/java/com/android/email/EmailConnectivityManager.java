/*
 * Classifies a ConnectivityManager network type as mobile or not, for the wifi-only sync setting.
 */
package com.android.email;

import android.net.ConnectivityManager;

/**
 * Tells network kinds apart for the wifi-only sync setting.
 */
public class EmailConnectivityManager {
    /**
     * The cellular types and WiMAX count as mobile; wifi, ethernet and any unknown type give
     * false.
     */
    public static boolean isMobile(int networkType) {
        switch (networkType) {
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_MOBILE_MMS:
            case ConnectivityManager.TYPE_MOBILE_SUPL:
            case ConnectivityManager.TYPE_MOBILE_DUN:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
            case ConnectivityManager.TYPE_WIMAX:
                return true;
            default:
                return false;
        }
    }
}
