package com.meldelix.singapore.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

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

    /**
     * Runs then on the main thread once the task has finished, so that then's task.get() returns at
     * once; the wait happens on its own thread and does not hold the main thread.
     */
    public static void whenDone(AsyncTask<?, ?, ?> task, Runnable then) {
        new Thread(() -> {
            try {
                task.get();
            } catch (Exception e) {
                // then's own get() meets the same failure and handles it.
            }
            new Handler(Looper.getMainLooper()).post(then);
        }).start();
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
