/*
 * Reports whether the device currently has a connected network, using ConnectivityManager; the
 * context serves only to reach that system service.
 */
package com.app.sas_demo.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckInternetConnection {

    Context context;

    public CheckInternetConnection(Context context) {
        this.context = context;
    }

    public boolean isConnectedToInternet() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null and counts as offline, and a network that is still
        // connecting also counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }
}
