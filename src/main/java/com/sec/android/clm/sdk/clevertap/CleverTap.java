/*
 * Implements NetworkPayloadRequest with methods that do nothing. The constructor and the two
 * setters ignore their arguments and keep no state. Both request builders return null, and the
 * response and push handlers return false.
 */
package com.sec.android.clm.sdk.clevertap;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.sec.android.clm.sdk.Analytics;
import com.sec.android.clm.sdk.EventBean;
import com.sec.android.clm.sdk.NetworkPayloadRequest;

import java.util.List;

import okhttp3.Request;

public class CleverTap implements NetworkPayloadRequest {
    public CleverTap(Context context, Analytics client) {
    }

    public void setFirstName(Context context, String name) {
    }

    public void setUniqueId(Context context, String userId) {
    }

    @Override
    public void sendEventOfNotification(Context context, String eventName, Bundle eventData) {
    }

    /**
     * Returns null for any context and event list, an empty list included, so a caller gets no
     * request to send.
     */
    public Request getRequestOfEventsData(Context context, List<EventBean> eventList) {
        return null;
    }

    public Request getRequestForDeviceToken(Context context, String token) {
        return null;
    }

    /**
     * Returns false for every response string, null included.
     */
    public boolean onResponseReceived(String responseData) {
        return false;
    }

    @Override
    public boolean handlePushNotification(Context mContext, Bundle bundle, NotificationCompat.Builder builder,
            int notificationId) {
        return false;
    }
}
