/*
 * Finds the most recent cached fix across enabled providers on a background thread and reports it
 * once through CollectorListener. It never asks for a fresh fix, so a device with no cached
 * location reports unavailable.
 */
package com.sec.aegis.utils.buffer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.support.v4.app.ActivityCompat;

/**
 * Reads the last known location off the calling thread and reports exactly one of
 * onLocationReceived or onLocationUnavailable.
 */
public class LocationFetcher {

    public LocationFetcher(final Context context, final CollectorListener listener) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                Location location = lastKnownLocation(context);
                if (location != null)
                    listener.onLocationReceived(location);
                else
                    listener.onLocationUnavailable();
            }
        });
    }

    /**
     * Returns null when neither fine nor coarse location is granted. Either one alone is enough to
     * go on, which is why the lint warning is suppressed.
     */
    @SuppressLint("MissingPermission")
    private static Location lastKnownLocation(Context context) {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return null;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        // getProviders(true) lists only enabled providers, and the newest by getTime wins. A fix
        // at time 1000 loses to one at 2000, and on a tie the earlier provider stays.
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime()))
                best = location;
        }
        return best;
    }
}
