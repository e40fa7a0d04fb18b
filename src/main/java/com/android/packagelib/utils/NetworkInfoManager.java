/*
 * Answers whether the device has a connected active network, either through an instance bound to a
 * context or through the static check. A null context, a missing ConnectivityManager or no active
 * network all give false.
 */
package com.android.packagelib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether the device has a connected network.
 */
public class NetworkInfoManager {

    private final Context context;

    public NetworkInfoManager(Context context) {
        this.context = context;
    }

    public boolean isNetworkConnected() {
        return checkNetWorkStatus(context);
    }

    public static boolean checkNetWorkStatus(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
