/*
 * Contract for the object that turns device tokens and stored event lists into OkHttp requests. It
 * also judges server responses, records notification events, pushes user fields and builds push
 * notifications.
 */
package com.sec.android.clm.sdk;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import java.util.List;

import okhttp3.Request;

public interface NetworkPayloadRequest {

		boolean handlePushNotification(Context context, Bundle extras, NotificationCompat.Builder builder, int rVal);

		Request getRequestForDeviceToken(Context context, String deviceToken);

		Request getRequestOfEventsData(Context context, List<EventBean> rowValue);

		boolean onResponseReceived(String response);

		void sendEventOfNotification(Context context, String NotificationType, Bundle extras);

		void setUniqueId(Context context, String uniqueId);

		void setFirstName(Context context, String firstName);
}
