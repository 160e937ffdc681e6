package com.meldelix.singapore.util;

import android.content.Context;
import android.net.ConnectivityManager;

public class ConnectionUtil {


    public static boolean isInternetConnected(Context context) {
        boolean isConnected;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network means not connected. A network that is still connecting already counts
        // as connected here.
        isConnected = (connectivityManager.getActiveNetworkInfo() != null) && connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
        return isConnected;
    }

}
