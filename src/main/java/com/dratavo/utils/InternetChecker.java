/*
 * Answers whether the device has network access. isNetworkConnected asks ConnectivityManager about
 * the mobile, Wi-Fi and WiMAX networks and reports true when any of them is available and
 * connected or connecting. checkInternetAccess, which isOnline simply returns, trusts that answer
 * when it is true. Only otherwise does it make a blocking HTTP request to a fixed site, counting a
 * 200 response as access. Every failure along either path ends in false.
 */
package com.dratavo.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class InternetChecker {

    /**
     * Passed to isNetworkConnected by checkInternetAccess; a null context makes that check return
     * false.
     */
    public Context context = null;

    /**
     * Constructor
     */
    public InternetChecker(Context context) {
        this.context = context;
    }

    /**
     * Check if there is any connectivity
     *
     * @return is Connected
     */
    public static synchronized boolean isNetworkConnected(Context context) {
        // Starts as false, so a null context, a missing ConnectivityManager or any exception all
        // return false.
        boolean isNetworkAvailable = false;
        try {
            if (context != null) {
                ConnectivityManager connectivityManager =
                        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager != null) {
                    NetworkInfo mobileNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    NetworkInfo wifiNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    NetworkInfo wiMaxNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
                    boolean isMobileAvailable = mobileNetwork != null ? mobileNetwork.isAvailable() : false;
                    boolean isWifiAvailable = wifiNetwork != null ? wifiNetwork.isAvailable() : false;
                    boolean isWiMaxAvailable = wiMaxNetwork != null ? wiMaxNetwork.isAvailable() : false;
                    // A network counts only if it is available and connected or still connecting;
                    // testing availability first avoids calling into a null NetworkInfo.
                    boolean isWifiConnected = isWifiAvailable ? wifiNetwork.isConnectedOrConnecting() : false;
                    boolean isMobileConnected = isMobileAvailable ? mobileNetwork.isConnectedOrConnecting() : false;
                    boolean isWiMaxConnected = isWiMaxAvailable ? wiMaxNetwork.isConnectedOrConnecting() : false;
                    isNetworkAvailable = isWifiConnected || isMobileConnected || isWiMaxConnected;
                }
            }
        } catch (NullPointerException e) {
            isNetworkAvailable = false;
        } catch (Exception e) {
            isNetworkAvailable = false;
        }
        return isNetworkAvailable;
    }

    /**
     * Access connectivity
     */
    public boolean isOnline() {
        return checkInternetAccess();
    }

    /**
     * @return can access to internet
     */
    public Boolean checkInternetAccess() {
        try {
            // A true result from the local check returns at once, without any request.
            if (isNetworkConnected(this.context)) {
                return true;
            }
            try {
                URL url = new URL("http://www.google.com");
                HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                urlc.setRequestProperty("User-Agent", "Test");
                urlc.setRequestProperty("Connection", "close");
                // Only the connect timeout is bounded, at 3 seconds; reading the response uses the
                // default timeout.
                urlc.setConnectTimeout(3000);
                try {
                    urlc.connect();
                    Log.e("TAG", " urlc ----------" + urlc.getResponseCode());
                    // Any other code, such as 404, falls through to the final false.
                    if (urlc.getResponseCode() == 200) {
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
