/*
 * Holds one static SDK handle for the whole app. init must run before the setters, which check the
 * handle and otherwise drop the id silently.
 */
package com.sec.android.app.esd.aegis;

import android.content.Context;

import com.samsungmall.R;
import com.sec.aegis.sdk.AegisSDK;
import com.sec.aegis.utils.exceptionhadler.AegisException;

/**
 * The app's wrapper over the Aegis SDK. init starts the SDK once config says Aegis is on; the id
 * setters forward to the SDK instance and do nothing before init (or on a rooted device, where
 * the SDK gives no instance). The tracker id and encryption key come from resources.
 */
public class AegisInitializer {

    private static AegisSDK aegis;

    /**
     * Each call replaces the handle with what getInstance returns. If it throws AegisException,
     * the caller gets it and the earlier handle, or null, stays in place.
     */
    public static void init(Context context) throws AegisException {
        aegis = AegisSDK.getInstance(context, context.getString(R.string.aegis_tracker_id),
                context.getString(R.string.aegis_encryption_key), R.raw.aegis_tracker);
    }

    /** The lazy user id: the device id the server gave this install. */
    public static void setLazyUserId(String lazyUserId) {
        if (aegis != null) {
            aegis.setUserID(lazyUserId);
        }
    }

    /** The enrolled (registered) user id of a signed-in user. */
    public static void setEnrolledUserId(String enrolledUserId) {
        if (aegis != null) {
            aegis.setRegisteredUserID(enrolledUserId);
        }
    }
}
