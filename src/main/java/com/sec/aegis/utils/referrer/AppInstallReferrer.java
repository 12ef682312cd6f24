/*
 * Reads the "referrer" string extra from an install-referrer broadcast, splits it on '&' into
 * key=value pairs and stores the utm_source value, with hyphens and spaces stripped, through
 * PrefsStore. The other utm fields are only looked up and logged. Any exception during parsing is
 * caught and logged, so a malformed referrer only skips the rest of the work.
 */
package com.sec.aegis.utils.referrer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sec.aegis.database.PrefsStore;
import com.sec.aegis.utils.AegisLog;

/**
 * This class is broadcast receiver to receive the install referrer and store its utm_source.
 */
public class AppInstallReferrer extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AegisLog.debug("InstallReferrerReceiver", "Referral Received");
        PrefsStore prefs = PrefsStore.getInstance(context);
        String utmContent, utmCampaign, utmMedium, utmSource, utmTerm;
        try {
            String referrer = intent.getStringExtra("referrer");
            // A null or empty referrer ends the method here, so nothing is stored.
            if (referrer == null || referrer.equals("")) {
                return;
            }

            AegisLog.debug("InstallReferrerReceiver", "Referral Received - " + referrer);

            String[] vars = referrer.split("&");
            // Example: "utm_source=my-app&utm_medium=cpc" stores "myapp"; a referrer with no pair
            // containing utm_source stores "".
            utmSource = findParam("utm_source", vars).replaceAll("-", "");
            utmSource = utmSource.replaceAll(" ", "");

            prefs.setAppReferrer(utmSource);
            AegisLog.debug("InstallReferrerReceiver", "utmSource Received - " + utmSource);
            utmContent = findParam("utm_content", vars);
            AegisLog.debug("InstallReferrerReceiver", "utmContent Received - " + utmContent);
            utmCampaign = findParam("utm_campaign", vars);
            AegisLog.debug("InstallReferrerReceiver", "utmCampaign Received - " + utmCampaign);
            utmMedium = findParam("utm_medium", vars);
            AegisLog.debug("InstallReferrerReceiver", "utmMedium Received - " + utmMedium);
            utmTerm = findParam("utm_term", vars);
            AegisLog.debug("InstallReferrerReceiver", "utmTerm Received - " + utmTerm);
        } catch (Exception e) {
            AegisLog.logException(e);
        }
    }

    /**
     * Returns the text after the first '=' of the first pair that contains name anywhere in it, or
     * "" when none does; a matching pair with nothing after '=' makes index 1 throw, which
     * onReceive's catch logs.
     */
    private String findParam(String name, String[] vars) {
        for (String var : vars) {
            if (var.contains(name)) {
                return var.split("=")[1];
            }
        }
        return "";
    }
}
