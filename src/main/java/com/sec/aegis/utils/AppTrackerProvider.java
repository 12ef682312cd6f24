/*
 * Reads the app's tracker settings from a JSON raw resource into an AppTrackerBean held
 * statically. It copies the staging flag into PrefsStore, and NetworkUtils.getBaseUrl and
 * NetworkClient read it from there.
 */
package com.sec.aegis.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.sec.aegis.beans.AppTrackerBean;
import com.sec.aegis.database.PrefsStore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class AppTrackerProvider {
    private static final String TAG = AppTrackerProvider.class.getSimpleName();
    /**
     * Last parsed settings. It stays null until load succeeds.
     */
    private static AppTrackerBean config = null;

    /**
     * Must run before NetworkClient is first created, because the client fixes its TLS setup from
     * the staging flag written here. Gson's JsonSyntaxException is unchecked and passes through to
     * the caller.
     */
    public static void load(Context context, int resource) throws IOException {
        String jsonString = readRawResource(context, resource);

        Gson gson = new Gson();
        config = gson.fromJson(jsonString, AppTrackerBean.class);

        PrefsStore controller = PrefsStore.getInstance(context);
        controller.setEnableStaging(config.getStagingServer());

        AegisLog.info(TAG, "AEGIS Tracker XML Parsing Completed.");
    }

    /**
     * Concatenates the resource's lines with their line breaks removed. JSON parsing tolerates
     * this because whitespace between tokens is optional.
     */
    private static String readRawResource(Context context, int resource) throws IOException {
        InputStream inputStream = context.getResources().openRawResource(resource);
        StringBuilder resource_text = new StringBuilder();
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

        String resource_line;
        while ((resource_line = bufferedReader.readLine()) != null) {
            resource_text.append(resource_line);
        }
        bufferedReader.close();
        return resource_text.toString();
    }

    public static AppTrackerBean getAppTracker() {
        return config;
    }
}
