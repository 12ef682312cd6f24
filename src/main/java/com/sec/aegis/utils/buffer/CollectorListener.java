/*
 * Callback contract between the location and advertising id fetchers, DeviceInfoCollector and the
 * code that starts them; the fetchers call it from a background thread.
 */
package com.sec.aegis.utils.buffer;

import android.location.Location;

/**
 * Callbacks of the attribute collectors: one of the two location callbacks, one of the two
 * advertising id callbacks, then onAttributesCollected once the bean is filled.
 */
public interface CollectorListener {

    void onLocationReceived(Location location);

    void onLocationUnavailable();

    void onAdvertisingIdReceived(String advertisingId);

    void onAdvertisingIdError();

    void onAttributesCollected();
}
