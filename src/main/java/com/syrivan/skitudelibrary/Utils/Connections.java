/*
 * Static checks on system services: whether a network is connected and whether it is Wi-Fi or some
 * other type, and whether the device can give a location.
 */
package com.syrivan.skitudelibrary.Utils;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity and location-service checks.
 */
public class Connections {

    /**
     * These are the codes getConnectivityStatusString returns, and isOnline tests for anything
     * other than TYPE_NOT_CONNECTED.
     */
    public static final int TYPE_NOT_CONNECTED = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_MOBILE = 2;

    /**
     * @return true when a network is connected
     */
    public static boolean isOnline(Context context) {
        return getConnectivityStatusString(context) != TYPE_NOT_CONNECTED;
    }

    /**
     * @return TYPE_NOT_CONNECTED, TYPE_WIFI or TYPE_MOBILE
     */
    public static int getConnectivityStatusString(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated the same as having no active network.
        NetworkInfo activeNetwork = cm != null ? cm.getActiveNetworkInfo() : null;
        if (activeNetwork == null || !activeNetwork.isConnected())
            return TYPE_NOT_CONNECTED;
        // Any connected network that is not Wi-Fi is reported as TYPE_MOBILE.
        return activeNetwork.getType() == ConnectivityManager.TYPE_WIFI ? TYPE_WIFI : TYPE_MOBILE;
    }

    /**
     * @return true when the GPS or the network location provider is on
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing LocationManager counts as disabled, and either of the two providers is enough
        // to answer true.
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }
}
