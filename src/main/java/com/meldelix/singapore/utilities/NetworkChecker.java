/*
 * Reports whether the device has a usable network, using ConnectivityManager's per-type and
 * active-network information. The two isNetworkConnected overloads read mobile and Wi-Fi info
 * separately and turn any exception, such as a missing info object for a type the device lacks,
 * into false for that type. They differ only in what they return when Wi-Fi info cannot be read.
 * isInternetConnected checks the single active network instead, and no state is kept between
 * calls.
 */
package com.meldelix.singapore.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChecker {
    private static int EnableThisLog = 0;
    private static String TAG = "NetworkChecker";
    /**
     * Returns false when the first mobile lookup itself throws, for example on a null manager.
     * Otherwise it answers mobile or Wi-Fi connected-or-connecting, except when reading Wi-Fi info
     * throws: then it falls back to isMobileAvailable, which needs mobile to be fully connected.
     * Example: with no Wi-Fi info and mobile still connecting, mMobile is true but the result is
     * false.
     */
    public static boolean isNetworkConnected(ConnectivityManager connectivityManager) {

        boolean mWifi;
        boolean mMobile;
        boolean isMobileAvailable;
        try {
            NetworkInfo mNetworkInfoMobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            try {

                // A null mobile info throws here and is caught, leaving mMobile false; the outer
                // catch is reached only if the lookup just above throws.
                mMobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
            }catch(Exception e)
            {
                e.printStackTrace();
                mMobile = false;
            }

            try
            {  mWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
            }catch(Exception e)
            {
                e.printStackTrace();
                mWifi = false;
            }

            try{
                isMobileAvailable=mNetworkInfoMobile.isAvailable()&&mNetworkInfoMobile.isConnected();
            }catch(Exception e)
            {
                e.printStackTrace();
                isMobileAvailable = false;
            }
        }catch(Exception e)
        {
            return false;
        }

        try {
            // throws when no wifi network info is present
            NetworkInfo mNetworkInfoWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (mNetworkInfoWifi.isAvailable()) {
                mNetworkInfoWifi.isConnected();
            }
            if (mMobile||mWifi) {
                return true;
            }
            return false;
        }catch(Exception e)
        {
            return isMobileAvailable;
        }

    }

    /**
     * Runs the same checks as the one-argument version, but an exception while reading Wi-Fi info
     * is only printed, so the result is still mMobile or mWifi. isMobileAvailable is returned only
     * if printing the stack trace itself throws.
     */
    public static boolean isNetworkConnected(ConnectivityManager connectivityManager, Context context) {

        boolean mWifi;
        boolean mMobile;
        boolean isMobileAvailable;
        try {
            NetworkInfo mNetworkInfoMobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            try {

                mMobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
            }catch(Exception e)
            {
                e.printStackTrace();
                mMobile = false;
            }

            try
            {  mWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
            }catch(Exception e)
            {
                e.printStackTrace();
                mWifi = false;
            }

            try{
                isMobileAvailable=mNetworkInfoMobile.isAvailable()&&mNetworkInfoMobile.isConnected();
            }catch(Exception e)
            {
                e.printStackTrace();
                isMobileAvailable = false;
            }
        }catch(Exception e)
        {
            return false;
        }

        try {
            NetworkInfo mNetworkInfoWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (mNetworkInfoWifi.isAvailable()) {
                mNetworkInfoWifi.isConnected();
            }
        }catch(Exception e)
        {
            try {
                e.printStackTrace();
            }
            catch (Exception ex)
            {
                return isMobileAvailable;
            }
        }

        if (mMobile||mWifi) {
            return true;
        }
        return false;

    }

    /**
     * Looks only at the active network, so a network that is still connecting counts as connected;
     * a null active network gives false, and a null context throws.
     */
    public static boolean isInternetConnected(Context mContext){
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        return (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting());
    }
}
