package com.meldelix.singapore.util;

import android.content.Context;
import android.net.ConnectivityManager;

import java.io.Closeable;
import java.io.IOException;

import timber.log.Timber;

public class ConnectionUtil {


    public static boolean isInternetConnected(Context context) {
        boolean isConnected;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network means not connected. A network that is still connecting already counts
        // as connected here.
        isConnected = (connectivityManager.getActiveNetworkInfo() != null) && connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
        return isConnected;
    }

    /** Closes a request's reader or stream if it was opened; a failure to close is only logged. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Timber.e(e.getMessage());
            }
        }
    }

}
