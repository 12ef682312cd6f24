/*
 * Forwards connectivity-change broadcasts to an optional ConnectivityListener, passing a fresh
 * connected/disconnected reading from NetworkUtils, while any other action is only logged.
 */
package com.sec.aegis.utils.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.sec.aegis.utils.AegisLog;
import com.sec.aegis.utils.NetworkUtils;

/**
 *
 * Purpose  : Network state changed.
 */

public class DeviceStateChangeReceiver extends BroadcastReceiver {

    private static final String TAG = NetworkUtils.class.getSimpleName();
    ConnectivityListener listener;

    /**
     * With this form the listener stays null, so broadcasts are still logged and checked but
     * nobody is notified.
     */
    public DeviceStateChangeReceiver() {
        // Empty Constructor
    }

    public DeviceStateChangeReceiver(ConnectivityListener connectivityListener) {
        this.listener = connectivityListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {



        AegisLog.info(TAG, " onReceive() Called : Action = " + intent.getAction());

        // The action match ignores case, and the value passed on is re-read through NetworkUtils
        // rather than taken from the intent's extras.
        if (intent.getAction().equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)) {
            boolean isConnected = NetworkUtils.isNetworkAvailable(context);
            if (listener != null) {
                listener.onConnectivityChanged(isConnected);
            }
        }
    }

}
