package com.torralia.celeb;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
    /** The literal "not_connected" without a connected network, else that network's type name. */
    public static String getConnectivityState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is null with no active network. Both that case and a network that is not connected
        // give "not_connected".
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "not_connected";
        }
        // For example "WIFI" or "MOBILE".
        return info.getTypeName();
    }
}
