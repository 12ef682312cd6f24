/*
 * Static helpers shared across the SDK. It holds a connectivity check, boolean and string settings
 * kept in the private "USERDATA" preferences file, and the process-wide flag that ClmApiMain.init
 * checks. It also schedules the upload job that runs CLMJobService. The flag lives only in memory,
 * so the host app must set it on every process start before calling init.
 */
package com.sec.android.clm.sdk;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.annotation.NonNull;

import com.sec.android.clm.sdk.logger.AppLogger;
import com.sec.android.clm.sdk.moengage.CLMJobService;

public class Utility {
    private static final String PREFERENCE_FILE = "USERDATA";
    private static boolean sIsClmToolEnabled = false;

    public static boolean isNetworkConnected(@NonNull Context context) {
        boolean connectivity = false;

        // A null context or any exception gives false, so calls made before init see "not
        // connected" instead of crashing.
        if (context != null) {
            try {
                ConnectivityManager connectivityManager =
                        (ConnectivityManager) context.getApplicationContext()
                                .getSystemService(Context.CONNECTIVITY_SERVICE);

                if (connectivityManager != null) {
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                    if (networkInfo != null && networkInfo.isConnected()) {
                        connectivity = true;
                        return connectivity;
                    }
                }
            } catch (Exception e) {
                // treated as not connected
            }
        }
        return connectivity;
    }

    public static void setPreference(Context context, String key, boolean flag) {
        // apply queues the disk write in the background; a getPreference right after it still sees
        // the new value from memory.
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, flag);
        editor.apply();
    }

    public static boolean getPreference(Context context, String key, boolean defaultValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
        boolean data = sharedPreferences.getBoolean(key, defaultValue);
        return data;
    }

    public static void setPreference(Context context, String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Returns defaultValue when the key is missing; DeviceInfo passes null to detect that no ID is
     * stored yet.
     */
    public static String getPreference(Context context, String key, String defaultValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
        String data = sharedPreferences.getString(key, defaultValue);
        return data;
    }

    /**
     * Defaults to false, and while it is false ClmApiMain.init does nothing.
     */
    public static void setClmToolEnabled(boolean b) {
        sIsClmToolEnabled = b;
    }

    public static boolean isCLMToolsApiEnabled() {
        return sIsClmToolEnabled;
    }


    @TargetApi(Build.VERSION_CODES.M)
    public static void scheduleJob(Context context) {
        AppLogger.d(Constants.LOGTAG, "scheduleJob");

        ComponentName serviceComponent = new ComponentName(context, CLMJobService.class);
        // Job id is always 0, so scheduling again replaces any pending job with that id, and
        // repeated flushes queue at most one upload job.
        JobInfo.Builder builder = new JobInfo.Builder(0, serviceComponent);
        // The delay setter exists only from API 24, hence this extra check inside a method
        // targeted at API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setTriggerContentMaxDelay(5 * 1000);
        }
        // The job waits until some network connection is available.
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY); // requires any network connection
        JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
        jobScheduler.schedule(builder.build());

    }

}
