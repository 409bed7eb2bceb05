/*
 * Reports whether the active network is available and connected, through one shared instance.
 * isOnline stores the result in connected and returns it. If the lookup throws, the exception is
 * logged and the last stored result is returned, which is false before any success.
 */
package com.seltetra.keyboard.language.gujaratikeyboard;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetworkChecker {
    ConnectivityManager connectivityManager;
    boolean connected = false;
    private static NetworkChecker instance = new NetworkChecker();

    /**
     * The context argument is ignored; every caller gets the same instance.
     */
    public static NetworkChecker getInstance(Context ctx) {
        return instance;
    }

    public boolean isOnline(Context con) {
        try {
            ConnectivityManager manager = (ConnectivityManager) con.getSystemService("connectivity");
            this.connectivityManager = manager;
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo == null || !networkInfo.isAvailable() || !networkInfo.isConnected()) {
                this.connected = false;
            } else {
                this.connected = true;
            }
        } catch (Exception e) {
            System.out.println("CheckConnectivity Exception: " + e.getMessage());
            Log.v("connectivity", e.toString());
        }
        return this.connected;
    }
}
