/*
 * Static helpers that describe the device and the host app: network type, OS level, app version
 * code and name, model, advertising ID, Android ID, MAC and a per-install unique ID. Several
 * lookups catch their failures and return a default such as "" or "0" instead of throwing. The
 * push token and the unique ID are cached in static fields.
 */
package com.sec.android.clm.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.sec.android.clm.sdk.logger.AppLogger;

import java.util.UUID;

public class DeviceInfo {

    private static final String MOE_UNIQUE_ID = "MOEUniqueId";
    private static String mMOEUniqueId = null;
    /**
     * Null until setPushToken is called; getGCMToken returns it as stored.
     */
    private static String mPushToken = null;

    public static String getNetworkType(Context context) {
        // Stays "none" when there is no active network or its type is not one of the three handled
        // here, for example ethernet.
        String networkType = "none";
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm.getActiveNetworkInfo() != null) {
            switch (cm.getActiveNetworkInfo().getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    networkType = "wifi";
                    break;
                case ConnectivityManager.TYPE_MOBILE:
                    networkType = "mobile";
                    break;
                case ConnectivityManager.TYPE_BLUETOOTH:
                    networkType = "bluetooth";
                    break;
            }
        }
        return networkType;
    }

    public static String getOS() {
        return "ANDROID";
    }

    public static String getMOEPushServer() {
        return "android";
    }

    public static String getMoEngageAppID(Context context) {
        String mMoengageAppID = "";
        try {
            final PackageManager pm = context.getPackageManager();
            // Bundle.getString returns null when the key is absent, so callers can get null. A
            // missing metaData bundle throws NullPointerException instead, which is caught and
            // leaves "".
            mMoengageAppID = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString("MOENGAGE_APP_ID");
        } catch (PackageManager.NameNotFoundException e) {
            AppLogger.e(Constants.LOGTAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            AppLogger.e(Constants.LOGTAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
        }
        return mMoengageAppID;
    }

    public static String getMOESDKVersion() {
        return "7604";
    }

    public static String getOSVersion() {
        // The API level as decimal text, for example 23 becomes "23".
        return Build.VERSION.SDK_INT + "";
    }

    public static String getAPPVersion(Context context) {
        String merchantApp = "0";
        try {
            // The int versionCode is turned into text; any failure leaves "0".
            merchantApp = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionCode + "";
        } catch (Exception e) {
            AppLogger.e(Constants.LOGTAG, "Failed getAPPVersion: " + e.getMessage());
        }

        return merchantApp;
    }

    public static String getGCMToken() {
        return mPushToken;
    }

    public static void setPushToken(String regId) {
        mPushToken = regId;
    }

    public static String getModelName() {

        return Build.MODEL;
    }

    /**
     * Loads the ID from preferences on first use. If none is stored, it creates a random UUID and
     * saves it, so the same value survives restarts until app data is cleared.
     */
    public static String getMOEUniqueId(Context context) {
        if (mMOEUniqueId == null) {
            mMOEUniqueId = Utility.getPreference(context, MOE_UNIQUE_ID, null);
            if (mMOEUniqueId == null) {
                mMOEUniqueId = UUID.randomUUID().toString();
                Utility.setPreference(context, MOE_UNIQUE_ID, mMOEUniqueId);
            }
        }
        return mMOEUniqueId;
    }

    public static String getAPPVersionName(Context context) {
        String merchantApp = "0";
        try {
            // versionName can itself be null; "0" appears only when the lookup throws.
            merchantApp = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionName;
        } catch (Exception e) {
            AppLogger.e(Constants.LOGTAG, "Failed getAPPVersionName: " + e.getMessage());
        }
        return merchantApp;
    }

    public static String getGaId(Context context) {

        String gaid = "";
        try {
            // This Play services call blocks and throws if made on the main thread; every failure
            // returns "".
            gaid = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        } catch (Exception e) {
            AppLogger.e(Constants.LOGTAG, "Failed getGaId: " + e.getMessage());
        }
        return gaid;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public static String getMacId(Context context) {
        WifiManager wifiMan = (WifiManager) context.getSystemService(
                Context.WIFI_SERVICE);
        String mac = wifiMan.getConnectionInfo().getMacAddress();
        // A null MAC becomes "" so callers always get a string.
        if (mac == null) {
            mac = "";
        }
        return mac;
    }


    public static void testDeviceInfo(Context context) {
    }
}
