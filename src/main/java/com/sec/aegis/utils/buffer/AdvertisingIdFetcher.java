/*
 * Starts the advertising id lookup as soon as it is constructed, so creating the object is the
 * whole call. The result arrives later, on a background thread, through the CollectorListener
 * passed in.
 */
package com.sec.aegis.utils.buffer;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.sec.aegis.utils.AegisLog;

/**
 * Fetches the advertising id off the calling thread (the lookup blocks) and reports exactly one of
 * onAdvertisingIdReceived or onAdvertisingIdError. A user who limits ad tracking gives no id.
 */
public class AdvertisingIdFetcher {

    public AdvertisingIdFetcher(final Context context, final CollectorListener listener) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // id stays null unless the lookup succeeds and tracking is not limited. Any
                // exception, a limited user or a null id from the info all end in
                // onAdvertisingIdError.
                String id = null;
                try {
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    if (!info.isLimitAdTrackingEnabled())
                        id = info.getId();
                } catch (Exception e) {
                    AegisLog.logException(e);
                }
                if (id != null)
                    listener.onAdvertisingIdReceived(id);
                else
                    listener.onAdvertisingIdError();
            }
        });
    }
}
