package com.sec.aegis.utils.service;

import android.content.Context;

import com.sec.aegis.beans.GetConfigBean;
import com.sec.aegis.payload.ConfigController;
import com.sec.aegis.payload.PayloadManager;
import com.sec.aegis.utils.AegisLog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * class is using to start and stop the timer
 */

public class PayloadSendScheduler {

    /**
     * Only one pending timer exists at a time; each start replaces the previous one.
     */
    private static Timer timer = null;
    private static GetConfigBean config;
    private static String TAG = PayloadSendScheduler.class.getSimpleName();

    private PayloadSendScheduler() {
        // Private constructor.
    }

    /**
     * Method starts the timer and send all the
     * pending payloads
     *
     * @param context context object
     */
    public static synchronized void startSendPayloadTimer(final Context context) {

        // on each call to startPayLoadTimerOnPause, it will stop the previous timer and start a new timer
        config = ConfigController.getInstance(context).getConfig();
        // The config value is in minutes and is converted to milliseconds. Example: "5" gives
        // 300000.
        int timeout = Integer.parseInt(config.getSdk().getTimeoutMinutes()) * 60 * 1000;

        AegisLog.debug(TAG, "startSendPayLoadTimerOnPause Called. Time Out = " + timeout + "Milli Secs");

        // The old timer is cancelled first, so repeated calls push the send back rather than
        // queueing extra sends.
        stopSendPayloadTimer();

        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                AegisLog.debug(TAG, "Sending all payloads pending");
                PayloadManager.getInstance(context).sendAllRemaining();

                // Runs on the timer's thread; clearing the field lets the next start begin
                // cleanly.
                stopSendPayloadTimer();
            }
        }, timeout);
    }

    /**
     * Method Stops the timer
     */
    public static void stopSendPayloadTimer() {
        AegisLog.debug(TAG, "stopSendPayLoadTimer Called");
        if (timer != null) {
            AegisLog.info(TAG, "Timer closed... " + timer);
            timer.cancel();
        }
        timer = null;
    }

}
