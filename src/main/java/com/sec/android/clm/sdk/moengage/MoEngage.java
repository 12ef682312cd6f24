/*
 * Builds OkHttp POST requests for the MoEngage backend and turns MoEngage push bundles into
 * Android notifications, as the SDK's NetworkPayloadRequest. finalRequestURL builds every request
 * URL: it adds device and app query parameters to a base URL, and the system property
 * moengage.api.url can override that base. handlePushNotification filters the payload on the
 * caller's thread. createNotification then queues the bitmap download, the intent setup and the
 * NotificationManager call on one shared single-thread executor. User attributes and the received,
 * cleared and clicked notification events all go through the injected Analytics instance, and each
 * notification event is followed by an upload of cached events.
 */
package com.sec.android.clm.sdk.moengage;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.sec.android.clm.sdk.Analytics;
import com.sec.android.clm.sdk.DeviceInfo;
import com.sec.android.clm.sdk.EventBean;
import com.sec.android.clm.sdk.NetworkPayloadRequest;
import com.sec.android.clm.sdk.NotificationClearedService;
import com.sec.android.clm.sdk.logger.AppLogger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * <p>
 *   Use this class if you want to handle push notifications through MoEngage
 */
public class MoEngage implements NetworkPayloadRequest {

  /**
   * Target of every sendEvent call in this class, so it must be non-null before setFirstName,
   * setUniqueId or any notification event runs.
   */
  Analytics mAnalytics;

  /**
   * Formats event times as day:month:year:hour:minute:second (24-hour clock, English locale,
   * default time zone) for the EVENT_L_TIME field. One instance is shared by every call of
   * getRequestOfEventsData.
   */
  private SimpleDateFormat mCurrentTime = new SimpleDateFormat("dd:MM:yyyy:HH:mm:ss", Locale.ENGLISH);

  /**
   * Creates the MoEngage handler that reports its events through the given analytics instance.
   *
   * @param context App/Activity context
   */
  public MoEngage(Context context, Analytics cis) {

    this.mAnalytics = cis;
  }

  /**
   * <p>
   * Constructs request for the network stack in SDK
   *
   * @param context     : It can be application or activity context
   * @param tokenString : String token value; the request is only built when it is not empty
   * @return null : If the token is empty or there is an error in creation of network request object
   */
  @Override public Request getRequestForDeviceToken(Context context, String tokenString) {

    Request request = null;
    // A null or empty token returns null with no request. The token only gates the request: the
    // body is an empty string, and the push id reaches the server as the push_id query parameter
    // taken from DeviceInfo.getGCMToken.
    if (!TextUtils.isEmpty(tokenString)) {
      try {
        RequestBody requestBody =
            RequestBody.create(MediaType.parse("application/json"), "");
        // Any exception leaves the result null, for example when HttpUrl.parse returns null for a
        // malformed base URL and newBuilder throws.
        request = new Request.Builder().url(finalRequestURL(context, DEVICE_ADD_ENDPOINT))
            .addHeader("content-type", "application/json")
            .addHeader("cache-control", "no-cache")
            .post(requestBody)
            .build();
      } catch (Exception ignored) {
      }
    }
    return request;
  }

  /**
   * <p>
   * Constructs request for the network stack in SDK for the event data
   *
   * @param context : It can be application or activity context
   * @param events : It is the list of serialized events with timestamp
   *
   * @return null : If the list is empty or there is an error in creation of network request object
   */
  @Override public Request getRequestOfEventsData(Context context, List<EventBean> events) {

    Request request = null;

    // A null or empty list yields no request, and no network work is prepared.
    if (events == null || events.isEmpty()) {
      return request;
    } else {
      // Gathers one ViewsInfo entry for each event that converts without throwing.
      MOEPayload finalMOp = new MOEPayload();

      try {

        for (EventBean e : events) {
          // The per-event try drops only the failing event; the rest of the batch is still
          // serialized.
          try {
            String eventName = e.getEventName();
            String[] eventData = e.getEventData();
            // Builds the attribute JSON by hand from "key=value" strings. For example,
            // ["color=red", "flag", "a=b=c", ""] becomes {"color":"red","flag":""}: "a=b=c" splits
            // into three parts and is skipped, and "" is skipped as empty.
            String eventAttributes = "{";
            if (eventData != null) {
              int index = 0;
              for (String str : eventData) {

                if (!TextUtils.isEmpty(str)) {
                  // String.split drops trailing empty parts, so "key=" gives one part and is
                  // written as "key":"", while "=v" gives two parts and is written as "":"v".
                  String[] strArr = str.split("=");

                  String entry;
                  if (strArr.length == 1) {
                    entry = JSONObject.quote(strArr[0]) + ":" + "\"\"";
                  } else if (strArr.length == 2) {
                    entry = JSONObject.quote(strArr[0]) + ":" + JSONObject.quote(strArr[1]);
                  } else {
                    continue;
                  }

                  // index counts only the entries actually written, so skipped strings never leave
                  // a leading or doubled comma.
                  if (index > 0) {
                    eventAttributes = eventAttributes + ",";
                  }
                  eventAttributes = eventAttributes + entry;
                  index++;
                }
              }
            }

            eventAttributes += "}";
            MOEPayload.ViewsInfo subMOc = new MOEPayload.ViewsInfo();

            subMOc.setEVENT_ACTION(eventName);
            subMOc.setEVENT_ATTRS(eventAttributes);
            // The same time value is sent twice: raw as a decimal string, and formatted as local
            // wall-clock time on the next line.
            subMOc.setEVENT_G_TIME("" + e.getEventTime());
            subMOc.setEVENT_L_TIME(mCurrentTime.format(e.getEventTime()));

            finalMOp.addViewsInfo(subMOc);

          } catch (Exception e1) {
            continue;
          }
        }

        Gson gson = new Gson();
        // Gson serializes the whole accumulated payload. The debug log below prints it in full,
        // attributes included.
        String json = gson.toJson(finalMOp, MOEPayload.class);

        AppLogger.d("[CLM v4] ANALYTICS", "Final Json being uploaded = " + json);

        RequestBody requestBody =
            RequestBody.create(MediaType.parse("application/json"), json);

        // Events go to the report endpoint with the same query parameters as device registration.
        // A failure in serialization or URL building leaves the result null.
        request = new Request.Builder().url(finalRequestURL(context, REPORT_ADD_ENDPOINT))
            .addHeader("content-type", "application/json")
            .addHeader("cache-control", "no-cache")
            .post(requestBody)
            .build();
      } catch (Exception e1) {
      }
    }

    return request;
  }

  /**
   * <p>
   * Handles the push notification when push is received from MoEngage Dashboard.
   * Returns boolean value indicating whether MoEngage has handled the push or not.
   *
   * @param context : It can be application or activity context
   * @param payload : Notification payload received from the FCM
   * @param nb      :notification builder object
   * @param notiId  : notification id can be -1, if you do not want to use it
   *
   * @return <code>true</code> if MoEngage has handled the push notification,otherwise <code>false</code>
   */
  @Override public boolean handlePushNotification(Context context, Bundle payload,
      NotificationCompat.Builder nb, int notiId) {

    // Only a false return lets other push handlers process the bundle. Every later path returns
    // true, which marks the push as consumed even when nothing is displayed.
    if (payload == null || !isNotificationFromMoEngage(payload)) {
      return false;
    }
    // If payload is silent. notification, do not show it.
    if (payload.containsKey(MOE_EXTRA_GCM_NOTIFICATION_TYPE)
        && payload.getString(MOE_EXTRA_GCM_NOTIFICATION_TYPE)
        .equalsIgnoreCase(MOE_SILENT_NOTIFICATION_TYPE)) {
      // It is a silent push notification. Do not show it.
      return true;
    }
    //If payload is empty or blank. do not show it.
    String title = payload.getString(MOE_EXTRA_TITLE);
    // A non-silent push with neither a title nor content is consumed without posting a
    // notification.
    String alert = payload.getString(MOE_EXTRA_CONTENT);
    if (TextUtils.isEmpty(title) && TextUtils.isEmpty(alert)) {
      // Nothing to show. Do not handle it.
      return true;
    }

    //Check if the payload is regular notification or its deeplink.
    if (payload.containsKey(MOE_EXTRA_GCM_NOTIFICATION_TYPE)
        && payload.getString(MOE_EXTRA_GCM_NOTIFICATION_TYPE)
        .equalsIgnoreCase(MOE_DEEPLINK_TYPE)) {

      Uri webUri = null;
      try {
        // Uri.parse throws NullPointerException when the bundle has no web URL. The catch leaves
        // webUri null, and the push is consumed without display.
        webUri = Uri.parse(payload.getString(MOE_EXTRA_WEBURL));
      } catch (NullPointerException e) {
        // no web URL could be parsed in the bundle
      }

      if (webUri == null) {
        // If web URL is invalid do not handle it.
        return true;
      } else {
        String host = webUri.getHost();
        String scheme = webUri.getScheme();
        if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(scheme)) {
          // this flow is for deeplinks.
          createNotification(context, payload, nb, notiId);
        }
      }
    } else {
      // this flow is for regular notifications.
      createNotification(context, payload, nb, notiId);
    }

    return true;
  }

  /**
   * The match is case-sensitive on the value: push_from must equal "moengage" exactly. A null
   * bundle or a missing key gives false.
   */
  public static boolean isNotificationFromMoEngage(Bundle payload) {
    return payload != null && payload.containsKey(MOE_EXTRA_CONFIRMATION_KEY) && payload.getString(
        MOE_EXTRA_CONFIRMATION_KEY).equals(MOE_EXTRA_CONFIRMATION_VALUE);
  }

  /**
   * Records the first name as a single EVENT_ACTION_USER_ATTRIBUTE event through Analytics. Unlike
   * notification events, no upload is triggered here, and context is not read.
   */
  @Override public void setFirstName(Context context, String firstName) {

    HashMap<String, String> attr = new HashMap<>();
    attr.put("USER_ATTRIBUTE_USER_FIRST_NAME", firstName);

    mAnalytics.sendEvent("EVENT_ACTION_USER_ATTRIBUTE", attr);
  }

  /**
   * Has the same shape as setFirstName but uses the unique-id attribute key. It also leaves upload
   * to a later trigger.
   */
  @Override public void setUniqueId(Context context, String uniqueId) {

    HashMap<String, String> attr = new HashMap<>();
    attr.put("USER_ATTRIBUTE_UNIQUE_ID", uniqueId);

    mAnalytics.sendEvent("EVENT_ACTION_USER_ATTRIBUTE", attr);
  }

  // Private methods

  private void createNotification(final Context context, final Bundle extras,
      final NotificationCompat.Builder nb, final int notiId) {
    // This check runs on the caller's thread, so a missing builder reaches the caller as an
    // exception instead of being swallowed inside the queued task.
    if (nb == null) {
      throw new NullPointerException("NotificationCompat.Builder object is Null. Fill");
    }

    try {
      // Everything in the task runs later on the executor thread, and the builder is configured
      // and built there. Any exception inside is swallowed, so a failed notification fails
      // silently.
      postAsyncSafely("createNotification", new Runnable() {
        @Override public void run() {
          try {
            // The received event is recorded before any display step, so it is counted even if a
            // later step fails.
            sendEventOfNotification(context, "Notification Received", extras);
            String title = extras.getString(MOE_EXTRA_TITLE);
            // A missing title falls back to ApplicationInfo.name. Missing or empty content then
            // falls back to the title, so the text line is never empty when a title exists.
            if (title == null) {
              title = context.getApplicationInfo().name;
            }
            String alert = extras.getString(MOE_EXTRA_CONTENT);
            if (alert == null || alert.isEmpty()) {
              alert = title;
            }

            String imageUrl = extras.getString(MOE_EXTRA_IMAGE_URL);
            Intent intent = null;

            // Chooses the intent to open. A deeplink type opens an ACTION_VIEW intent on the web
            // URL. An activity name gives an explicit intent to that class. Anything else uses the
            // app's launch intent.
            if (extras.containsKey(MOE_EXTRA_GCM_NOTIFICATION_TYPE)
                && extras.getString(MOE_EXTRA_GCM_NOTIFICATION_TYPE)
                .equalsIgnoreCase(MOE_DEEPLINK_TYPE)) {
              Uri webpage = Uri.parse(extras.getString(MOE_EXTRA_WEBURL));
              intent = new Intent(Intent.ACTION_VIEW, webpage);
            } else if (extras.containsKey(MOE_EXTRA_ACTIVITYNAME)) {
              Class<?> activityClass = null;
              String activityName = null;
              if (extras.getString(MOE_EXTRA_ACTIVITYNAME) != null) {
                activityName = extras.getString(MOE_EXTRA_ACTIVITYNAME);
                try {
                  activityClass = Class.forName(activityName);
                } catch (ClassNotFoundException e1) {
                }
              }

              intent = new Intent(context, activityClass);

              if (intent == null) {
                intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
              }
            }else{
              intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            }
            // The whole push bundle travels with the tap, so the opened activity receives the
            // campaign id and the other extras.
            intent.putExtras(extras);
            // SINGLE_TOP with CLEAR_TOP reuses an existing instance of the target activity and
            // removes any activities above it.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Current millis truncated to an int gives each notification its own request code.
            // FLAG_UPDATE_CURRENT therefore updates only the matching PendingIntent and leaves the
            // extras of earlier notifications alone.
            int targetRequestCode = (int) System.currentTimeMillis();

            final PendingIntent pendingIntent = PendingIntent.getActivity(context, targetRequestCode,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Dismissing the notification sends the same extras to NotificationClearedService as a
            // broadcast PendingIntent, with its own time-based request code.
            Intent cancelIntent = new Intent(context, NotificationClearedService.class);
            cancelIntent.putExtras(extras);
            PendingIntent pendingCancelIntent =
                PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), cancelIntent,
                    0);

            NotificationCompat.Style pushStyle;

            // The big-picture style needs a URL starting with "http" and a downloaded bitmap. A
            // null bitmap is turned into an exception so that it takes the same BigTextStyle
            // fallback as a failed download. The false argument disables the app-icon fallback.
            if (imageUrl != null && imageUrl.startsWith("http")) {
              try {
                Bitmap bp =
                    getNotificationBitmap(imageUrl, false, context);
                if (bp != null) {
                  pushStyle =
                      new NotificationCompat.BigPictureStyle().setSummaryText(alert).bigPicture(bp);
                } else {
                  throw new Exception("Failed to fetch big picture!");
                }
              } catch (Exception e) {
                pushStyle = new NotificationCompat.BigTextStyle().bigText(alert);
              }
            } else {
              pushStyle = new NotificationCompat.BigTextStyle().bigText(alert);
            }

            nb.setContentTitle(title).setContentText(alert).setContentIntent(pendingIntent)
                .setDeleteIntent(pendingCancelIntent).setAutoCancel(true).setStyle(pushStyle);

            if (extras.getString(MOE_EXTRA_SUBTEXT) != null) {
              nb.setSubText(extras.getString(MOE_EXTRA_SUBTEXT));
            }

            Notification notification = nb.build();

            NotificationManager notificationService =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // A positive notiId is used as given, so a later post with the same id replaces the
            // earlier one. Zero or a negative id draws a random id from 0 to 99, and two posts
            // that draw the same id replace one another.
            if (notiId > 0) {
              notificationService.notify(notiId, notification);
            } else {
              notificationService.notify((int) (Math.random() * 100),
                  notification);
            }
          } catch (Exception e) {
          }
        }
      });
    } catch (Exception e) {
      //Ignore
    }
  }

  /**
   * Id of the executor's worker thread, recorded when a queued task first runs. It stays 0 until
   * then, so the first call always queues. It is static and shared by every instance.
   */
  private static long EXECUTOR_THREAD_ID = 0;

  /**
   * A single worker thread runs the queued notification tasks one at a time, in submission order.
   */
  private static final ExecutorService executor = Executors.newFixedThreadPool(1);

  // Runs directly when already on the executor thread, otherwise queues the task on it
  private static void postAsyncSafely(final String tag, final Runnable runnable) {
    try {
      // A call made from inside a running task executes inline rather than queuing behind the task
      // that made it.
      boolean isRunOnExecutorThread = Thread.currentThread().getId() == EXECUTOR_THREAD_ID;
      if (isRunOnExecutorThread) {
        runnable.run();
      } else {
        executor.submit(new Runnable() {
          @Override public void run() {
            EXECUTOR_THREAD_ID = Thread.currentThread().getId();
            try {
              runnable.run();
            } catch (Exception e) {
            }
          }
        });
      }
    } catch (Exception e) {
    }
  }

  /**
   * A non-http value is treated as a file name and prefixed with a fixed icon base address. The
   * method returns null for an empty URL or a failed download, unless setDefaultIconIfNone asks
   * for the app icon instead.
   */
  private static Bitmap getNotificationBitmap(String url,
      boolean setDefaultIconIfNone, Context context)
      throws NullPointerException, PackageManager.NameNotFoundException {
    Bitmap bitmap = null;
    if (url != null && !url.equals("")) {
      if (!url.startsWith("http")) {
        url = "http://static.wizrocket.com/android/ico//" + url;
      }

      bitmap = getBitmapFromURL(url);
      if (bitmap == null && setDefaultIconIfNone) {
        bitmap = getAppIcon(context);
      }
    } else if (setDefaultIconIfNone) {
      bitmap = getAppIcon(context);
    }
    return bitmap;
  }

  /**
   * Prefers the application logo. Below API 9, on a null logo or on any exception, it falls back
   * to the application icon; exceptions thrown by that fallback propagate.
   */
  private static Bitmap getAppIcon(Context context)
      throws NullPointerException, PackageManager.NameNotFoundException {
    Bitmap icon = null;
    try {
      if (Build.VERSION.SDK_INT < 9) {
        throw new Exception("API level is < 9");
      } else {
        Drawable d = context.getPackageManager().getApplicationLogo(context.getApplicationInfo());
        if (d == null) {
          throw new Exception("Logo is null");
        } else {
          icon = drawableToBitmap(d);
        }
      }
    } catch (Exception e) {
      icon = drawableToBitmap(
          context.getPackageManager().getApplicationIcon(context.getApplicationInfo()));
    }

    return icon;
  }

  /**
   * A BitmapDrawable hands back its own bitmap. Any other drawable is drawn at its intrinsic size
   * into a new ARGB_8888 bitmap. A drawable with no intrinsic size reports -1, and createBitmap
   * throws for that.
   */
  private static Bitmap drawableToBitmap(Drawable drawable)
      throws NullPointerException, PackageManager.NameNotFoundException {
    Bitmap bitmap;

    if (drawable instanceof BitmapDrawable) {
      bitmap = ((BitmapDrawable) drawable).getBitmap();
    } else {
      bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
          Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(bitmap);
      drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
      drawable.draw(canvas);
    }
    return bitmap;
  }

  private static Bitmap getBitmapFromURL(String url) {
    url = !url.contains("http://") || !url.contains("https://")
        ? url.replace("///", "/").replace("//", "/").replace("http:/", "http://")
            .replace("https:/", "https://")
        : url;
    HttpURLConnection connection = null;
    try {
      URL urlConnection = new URL(url);
      connection = (HttpURLConnection) urlConnection.openConnection();
      connection.setDoInput(true);
      connection.connect();
      // The stream is fully decoded before the finally block disconnects. An IOException returns
      // null, and data that does not decode also yields null from BitmapFactory.
      InputStream input = connection.getInputStream();
      return BitmapFactory.decodeStream(input);
    } catch (IOException e) {
      return null;
    } finally {
      if (connection != null) {
        try {
          connection.disconnect();
        } catch (Exception e) {
        }
      }
    }
  }

  /**
   * Appends the endpoint to the base URL, then adds device and app details as query parameters
   * that okhttp encodes.
   */
  private String finalRequestURL(Context context, String EndPoint) {

    long now = System.currentTimeMillis();
    HttpUrl.Builder httpBuilder = HttpUrl.parse(System.getProperty("moengage.api.url", BASEURL) + EndPoint).newBuilder();

    httpBuilder.addQueryParameter("networkType", DeviceInfo.getNetworkType(context));
    httpBuilder.addQueryParameter("device_ts", "" + now);
    httpBuilder.addQueryParameter("app_ver", DeviceInfo.getAPPVersion(context));
    httpBuilder.addQueryParameter("device_tz_offset",
        "" + TimeZone.getDefault().getOffset(now));
    httpBuilder.addQueryParameter("push_id", DeviceInfo.getGCMToken());
    httpBuilder.addQueryParameter("app_id", DeviceInfo.getMoEngageAppID(context));
    httpBuilder.addQueryParameter("sdk_ver", DeviceInfo.getMOESDKVersion());
    httpBuilder.addQueryParameter("os", DeviceInfo.getOS());
    httpBuilder.addQueryParameter("moe_push_ser", DeviceInfo.getMOEPushServer());
    httpBuilder.addQueryParameter("os_ver", DeviceInfo.getOSVersion());
    httpBuilder.addQueryParameter("device_tz", TimeZone.getDefault().getID());
    httpBuilder.addQueryParameter("app_version_name",
        DeviceInfo.getAPPVersionName(context));
    httpBuilder.addQueryParameter("unique_id", DeviceInfo.getMOEUniqueId(context));
    httpBuilder.addQueryParameter("model", DeviceInfo.getModelName());

    String url = httpBuilder.build().toString();

    // The debug log prints the complete URL, including the push_id and unique_id values.
    AppLogger.d("[CLM v4] ANALYTICS", "Final MoEngage Post url=" + url);

    return url;
  }

  /**
   * Attributes are the campaign id, then every key of the optional-attributes JSON object. A
   * non-string value raises ClassCastException; the catch logs it and keeps the keys added before
   * it.
   */
  @Override public void sendEventOfNotification(Context context, String event_name, Bundle extras) {

    HashMap<String, String> attr = new HashMap<>();

    if (extras != null && extras.containsKey(MOE_EXTRA_CAMPAIGN_ID)) {
      attr.put(MOE_EXTRA_CAMPAIGN_ID, extras.getString(MOE_EXTRA_CAMPAIGN_ID));
    }
    if (extras != null && extras.containsKey(MOE_EXTRA_OPTIONAL_ATTRIBUTES)) {
      try {

        String jsonCidAttr = extras.getString(MOE_EXTRA_OPTIONAL_ATTRIBUTES);
        JSONObject jObject = new JSONObject(jsonCidAttr);
        Iterator<?> keys = jObject.keys();

        while (keys.hasNext()) {
          String key = (String) keys.next();
          String value = (String) jObject.get(key);
          attr.put(key, value);
        }
      } catch (Exception e) {

        AppLogger.printStacktrace(e);
      }
    }

    // The three known labels map to backend event names, and any other name is sent unchanged.
    // Only the clicked event adds the action id and source extras.
    switch (event_name) {
      case "Notification Received": {

        event_name = "NOTIFICATION_RECEIVED_MOE";
        break;
      }

      case "Notification Cleared": {

        event_name = NOTIFICATION_CLEARED_MOE;
        break;
      }

      case "Notification Clicked": {

        event_name = "NOTIFICATION_CLICKED_MOE";

        if (extras != null && extras.containsKey(MOE_EXTRA_ACTION_ID)) {
          attr.put(MOE_EXTRA_ACTION_ID, extras.getString(MOE_EXTRA_ACTION_ID));
        }

        if (extras != null && extras.containsKey(m_source)) {
          attr.put(m_source, extras.getString(m_source));
        }

        break;
      }
    }

    AppLogger.d("[CLM v4] ANALYTICS", "Notification Event name = " + event_name);
    AppLogger.d("[CLM v4] ANALYTICS", "Attributes = " + attr.toString());
    // Each notification event is queued and then immediately followed by an upload attempt for
    // cached events.
    mAnalytics.sendEvent(event_name, attr);
    mAnalytics.uploadCachedEvents(null, null);
  }

  /**
   * Reports success for every response; the response text is not inspected.
   */
  @Override public boolean onResponseReceived(String response) {

    return true;
  }

  public static final String m_track = "Track Event";
  public static final String m_copy = "Copy";
  public static final String m_nav = "Navigation";
  public static final String m_call = "Call";
  public static final String m_share = "Share";
  public static final String m_remind_inexact = "Remind me later";
  public static final String m_remind_exact = "Snooze";
  public static final String m_set = "Set User attribute";
  public static final String m_custom = "Custom Action";
  /**
   * Bundle key read from click extras and forwarded as an attribute on NOTIFICATION_CLICKED_MOE.
   */
  public static final String m_source = "source";

  public static final String TOKEN_IN_MOENGAGE_SERVER = "TOKEN_IN_MOENGAGE_SERVER";
  private static final String IS_TOKEN_EVENT_ADDED_TO_DB = "TOKEN_EVENT_ADDED_DB";
  public static final String IS_INSTALL_EVENT_ADDED_TO_DB = "IS_INSTALL_EVENT_ADDED_TO_DB";

  public static final String MOE_EXTRA_MSG_ID = "google.message_id";
  public static final String MOE_EXTRA_MSG_SENT_TIME = "google.sent_time";
  public static final String MOE_EXTRA_CONTENT = "gcm_alert";
  public static final String MOE_EXTRA_CID_ATTR = "moe_cid_attr";
  public static final String MOE_EXTRA_CAMPAIGN_ID = "gcm_campaign_id";
  public static final String MOE_EXTRA_ACTION_ID = "gcm_action_id";

  /**
   * Key and value checked together by isNotificationFromMoEngage to claim a push.
   */
  public static final String MOE_EXTRA_CONFIRMATION_KEY = "push_from";
  public static final String MOE_EXTRA_CONFIRMATION_VALUE = "moengage";
  /**
   * Same key string as MOE_EXTRA_CID_ATTR. Its value is parsed as a JSON object of extra event
   * attributes.
   */
  public static final String MOE_EXTRA_OPTIONAL_ATTRIBUTES = "moe_cid_attr";
  public static final String MOE_EXTRA_IMAGE_URL = "gcm_image_url";
  public static final String MOE_EXTRA_ACTIVITYNAME = "gcm_activityName";

  public static final String MOE_EXTRA_OWNER_ICON_URL = "OwnerIconURL";
  public static final String MOE_EXTRA_C_PID = "moe_c_pid";
  public static final String MOE_EXTRA_TITLE = "gcm_title";
  public static final String MOE_EXTRA_OWNERNAME = "OwnerName";
  public static final String MOE_EXTRA_SUBTEXT = "gcm_subtext";
  public static final String MOE_EXTRA_ACTION_TITLE = "action_title";
  public static final String MOE_EXTRA_ACTION_ICON = "action_icon";
  public static final String MOE_EXTRA_ACTION_TAG = "action_tag";
  /**
   * Backend event name for a dismissed notification, produced from the "Notification Cleared"
   * label.
   */
  public static final String NOTIFICATION_CLEARED_MOE = "NOTIFICATION_CLEARED_MOE";
  public static final String MOE_EXTRA_GCM_COLLAPSE_KEY = "collapse_key";

  /** A Notification without any UI elements that can be used to deliver silent messages. */
  public static final String MOE_SILENT_NOTIFICATION_TYPE = "gcm_silentNotification";
  /** Bundle key for the notification type */
  public static final String MOE_EXTRA_GCM_NOTIFICATION_TYPE = "gcm_notificationType";
  /**
   * Notification type value that selects the deeplink path, in both handlePushNotification and
   * createNotification.
   */
  public static final String MOE_DEEPLINK_TYPE = "gcm_webNotification";

  /** Bundle key for the web URL */
  public static final String MOE_EXTRA_WEBURL = "gcm_webUrl";
  /**
   * Endpoint paths appended to the base URL; events use the report path and token registration
   * uses the device path.
   */
  private static final String REPORT_ADD_ENDPOINT = "/v2/report/add";
  private static final String DEVICE_ADD_ENDPOINT = "/v2/device/add";
  /**
   * Default base URL, used unless the moengage.api.url system property is set.
   */
  private static final String BASEURL = "https://apiv2.moengage.com";

  public static final String MOE_EXTRA_DEEPLINK_SCHEME = "mygalaxy";

}
