/*
 * Static helpers that report device, app, battery and connectivity details, choose the API base
 * URL and manage the session ID. Several helpers cache or read values through PrefsStore, such as
 * the staging flag, the stable unique ID and the session ID. Battery checks read their threshold
 * from the config held by ConfigController. None of them keep state of their own.
 */
package com.sec.aegis.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.sec.aegis.beans.GetConfigBean;
import com.sec.aegis.database.PrefsStore;
import com.sec.aegis.payload.ConfigController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class NetworkUtils {

    private static final String TAG = NetworkUtils.class.getSimpleName();
    private static  String keyName = "aegis_key_placeholder";

    /**
     * Classifies how the app was installed, as decided by getInstallSource.
     */
    public enum InstallSource {
        PRELOAD_NON_DELETABLE,
        PRELOAD_DELETABLE,
        DOWNLOAD
    }

    private NetworkUtils() {
    }

    /**
     * True only if there is an active network and it is connected. A null context or any exception
     * gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context != null) {
            try {
                ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);

                if (cm != null) {
                    NetworkInfo ni = cm.getActiveNetworkInfo();
                    return (ni != null && ni.isConnected());
                }
            } catch (Exception e) {
                AegisLog.logException(e);
            }
        }
        return false;
    }

    /**
     * Returns false until a config with an SDK section is available. The threshold is a string in
     * the config, and a non-numeric value makes Integer.parseInt throw NumberFormatException.
     * Example: with threshold "30" and level 20, the result is false, but it becomes true if the
     * device is charging, since 20 is at least 5.
     */
    public static boolean isBatteryAboveThreshold(Context context) {

        boolean isBatteryAboveThreshold = false;
        GetConfigBean config = ConfigController.getInstance(context).getConfig();

        if (config != null && config.getSdk() != null) {
            int requiredBatteryLevel = Integer.parseInt(config.getSdk().getBatteryThreshold());
            int currentBatteryLevel = getBatteryLevel(context);

            isBatteryAboveThreshold = currentBatteryLevel >= requiredBatteryLevel;

            // A charging device only needs a minimal battery level
            if (currentBatteryLevel >= 5 && isCharging(context))
                isBatteryAboveThreshold = true;
        }

        return isBatteryAboveThreshold;
    }

    /**
     * Uses the sticky battery broadcast, so no receiver is registered. Level is scaled to a
     * percentage and truncated, for example level 1 on scale 3 gives 33.
     */
    private static int getBatteryLevel(Context context) {
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent != null ? batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) : -1;
        int scale =  batteryIntent != null ? batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1) : -1;

        return (int) (((float) level / (float) scale) * 100.0f);
    }

    /**
     * A full battery counts as charging, so a device left plugged in at 100% passes the charging
     * check.
     */
    private static boolean isCharging(Context context) {
        boolean isCharging = false;
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
        return isCharging;
    }

    /**
     * System-flagged apps are treated as non-deletable preloads. Otherwise an empty installer
     * package name means a deletable preload, and a named installer means a download. If the
     * package lookup fails, the result is null.
     */
    public static InstallSource getInstallSource(Context context) {
        InstallSource result = null;
        final PackageManager pkgmanager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = pkgmanager
                    .getPackageInfo(context.getPackageName(),
                            PackageManager.GET_CONFIGURATIONS);
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                result = InstallSource.PRELOAD_NON_DELETABLE;
            } else {
                String strStore = pkgmanager
                        .getInstallerPackageName(packageInfo.packageName);
                if (TextUtils.isEmpty(strStore)) {
                    result = InstallSource.PRELOAD_DELETABLE;
                } else {
                    result = InstallSource.DOWNLOAD;
                }
            }

        } catch (PackageManager.NameNotFoundException exception) {
            AegisLog.logException(exception);
        }
        return result;
    }

    /**
     * The "aegis.api.url" system property, when set, overrides both defaults regardless of the
     * staging flag. The defaults end in "/" because callers append paths directly.
     */
    public static String getBaseUrl(Context context) {

        PrefsStore controller = PrefsStore.getInstance(context);
        boolean isStagingSupported = controller.isEnableStaging();

        String baseUrl = System.getProperty("aegis.api.url", "https://api.ingest.example/");
        if (isStagingSupported)
            baseUrl = System.getProperty("aegis.api.url", "http://api-stg.ingest.example/");
        return baseUrl;
    }

    /**
     * Combined with getRevision by callers into the version string "1.4.0".
     */
    public static String getSdkVersion() {
        return "1.4";
    }

    public static String getRevision() {
        return Integer.toString(0);
    }

    /**
     * Returns "" if the app's own package lookup fails.
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException exception) {
            AegisLog.logException(exception);
        }
        return versionName;
    }

    /**
     * Returns 0 if the app's own package lookup fails.
     */
    public static int getAppVersionCode(Context context) {
        int versionCode = 0;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException exception) {
            AegisLog.logException(exception);
        }
        return versionCode;
    }

    @SuppressLint("MissingPermission")
    public static String getDeviceId(Context context, int slotIndex) {
        String deviceId = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (slotIndex == 1) {
                    if (telephonyManager.getPhoneCount() == 2)
                        deviceId = telephonyManager.getDeviceId(slotIndex);
                    else {
                        deviceId = "";
                    }
                } else {
                    deviceId = telephonyManager.getDeviceId(slotIndex);
                }
            }
        } else {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (slotIndex == 0) {
                    deviceId = telephonyManager.getDeviceId();
                }
            }
        }
        return deviceId;
    }


    public static String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    /**
     * The first call reads ANDROID_ID and caches it in PrefsStore. Later calls return the cached
     * value, so it stays the same for this install. Relies on getUniqueId returning a non-null
     * string.
     */
    public static String getAndroidId(Context context) {
        PrefsStore controller = PrefsStore.getInstance(context);
        String uniqueId = controller.getUniqueId();
        if (!uniqueId.isEmpty())
            return uniqueId;
        uniqueId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        controller.setUniqueId(uniqueId);
        return uniqueId;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getBuildFingerprint() {
        return Build.FINGERPRINT;
    }

    public static Integer getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    public static String getNetworkOperatorName2(Context context) {
        String networkOperatorName2 = "";
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        networkOperatorName2 = manager.getNetworkOperatorName();
        return networkOperatorName2;
    }

    /**
     * The operator code begins with the three-digit MCC. For example, "12345" gives MCC "123" and
     * MNC "45".
     */
    public static String getMccCode(Context context) {
        String mccCode = "";
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String networkOperator = manager.getNetworkOperator();
        if (!TextUtils.isEmpty(networkOperator)) {
            mccCode = networkOperator.substring(0, 3);
        }
        return mccCode;
    }

    public static String getMncCode(Context context) {
        String mncCode = "";
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String networkOperator = manager.getNetworkOperator();
        if (!TextUtils.isEmpty(networkOperator)) {
            mncCode = networkOperator.substring(3);
        }
        return mncCode;
    }

    public static String getUserAgent() {
        return System.getProperty("http.agent");
    }

    /**
     * Only Wi-Fi and mobile are recognized. Any other active type, or no network, reports NONE,
     * and ALWAYS is never returned here.
     */
    public static String getNetworkType(Context context) {

        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo;
        if (connMgr != null) {
            activeInfo = connMgr.getActiveNetworkInfo();
            if (activeInfo != null) {
                if (activeInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    return NetworkType.NETWORK_WIFI.getValue();
                } else if (activeInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    return NetworkType.NETWORK_MOBILE.getValue();
                }
            }
        }
        return NetworkType.NETWORK_NONE.getValue();
    }

    /**
     * Each call replaces the stored session ID with a new random UUID. getStoredId reads it back.
     */
    public static void startNewSession(Context context) {
        String sessionId = UUID.randomUUID().toString();
        PrefsStore.getInstance(context).setSessionId(sessionId);
    }

    public static String getStoredId(Context appContext) {
        PrefsStore controller = PrefsStore.getInstance(appContext);
        return controller.getSessionId();
    }

    /**
     * Collects the package names of installed apps that have a launcher entry.
     */
    public static List<String> getLaunchableApps(Context context) {
        ApplicationInfo appInfo;
        List<String> installedPackageList = new ArrayList<>();
        PackageManager packageManager = context.getPackageManager();
        List<ApplicationInfo> appList = packageManager.getInstalledApplications(0);
        for (int i = 0; i < appList.size(); i++) {
            appInfo = appList.get(i);
            if (context.getPackageManager().getLaunchIntentForPackage(appInfo.packageName) != null) {
                installedPackageList.add(appInfo.packageName);
            }
        }
        return installedPackageList;
    }

    /**
     * Returns the manufacturer name with its first character upper-cased by capitalize, for
     * example "acme" becomes "Acme".
     */
    public static String getManufacturer() {

        String manufacturer = Build.MANUFACTURER;
        return (manufacturer.toLowerCase()).startsWith(manufacturer.toLowerCase())
                ? capitalize(manufacturer)
                : null;
    }

    /**
     * Uses the real display size, including system bars, formatted like "1080X2220".
     */
    public static String getScreenResolution(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getRealMetrics(displayMetrics);
        return ((Integer.toString(displayMetrics.widthPixels) + "X" + Integer.toString(displayMetrics.heightPixels)));
    }

    /**
     * Converts total RAM from bytes to MiB with integer division, for example 3221225472 bytes
     * gives "3072 MB".
     */
    public static String getTotalMemory(Context context) {

        StringBuffer sb = new StringBuffer();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        long totalMem = memoryInfo.totalMem / 1048576;
        sb.append(totalMem + " MB");
        return sb.toString();
    }

    /**
     * Null or empty input gives "". Otherwise only the first character changes.
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    // Looks for an su binary in the usual locations
    public static boolean isRooted() {

        // Any one of these paths existing is enough to report root.
        String[] paths = {"/sbin/su", "/vendor/bin/su", "/system/bin/su", "/system/sbin/su", "/system/xbin/su"};
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
