package com.sec.aegis.utils.receiver;

/**
 * This class is Callback interface to listen for Network state change.
 */

public interface ConnectivityListener {
    /**
     * Called with the connectivity state as NetworkUtils reports it at the moment the broadcast
     * arrives.
     */
    void onConnectivityChanged(boolean isConnected);
}
