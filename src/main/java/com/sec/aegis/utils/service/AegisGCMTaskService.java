/*
 * Runs a persisted periodic task through GcmNetworkManager that asks PayloadManager to send queued
 * payloads. scheduleRepeatTask registers the task with a period read from the SDK config. Each run
 * posts the send to the main thread, and when sendAllRemaining returns false the task is cancelled
 * and the service stops itself. The tag string ties scheduling, the check in onRunTask and
 * cancelling together, so all three must stay identical.
 */
package com.sec.aegis.utils.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.PeriodicTask;
import com.google.android.gms.gcm.Task;
import com.google.android.gms.gcm.TaskParams;
import com.sec.aegis.payload.ConfigController;
import com.sec.aegis.payload.PayloadManager;
import com.sec.aegis.utils.AegisLog;

/**
 * GcmTaskService running a persisted periodic task that sends pending payloads
 * and cancels itself when nothing is left to send.
 */
public class AegisGCMTaskService extends GcmTaskService {

    private static final String TAG = AegisGCMTaskService.class.getName();

    @Override
    public void onInitializeTasks() {
        super.onInitializeTasks();
    }

    /**
     * This is the method that actually runs the task scheduled using GcmNetworkManager.
     */

    @Override
    public int onRunTask(TaskParams taskParams) {
        // The handler is bound to the main looper, so sendAllRemaining runs on the main thread
        // rather than the thread that called onRunTask.
        Handler handler = new Handler(this.getMainLooper());
        AegisLog.debug(TAG, "onRunTask");
        // A task with any other tag does nothing but still gets the same return value.
        if (taskParams.getTag().equals("AegisGCMTaskService_Repeat_Task")) {
            handler.post(new Runnable() {
                public void run() {
                    boolean allSent = PayloadManager.getInstance(getApplicationContext()).sendAllRemaining();
                    // A false result from sendAllRemaining cancels the periodic task and then stops
                    // this service.
                    if (!allSent) {
                        AegisLog.info(TAG, "No DB entries, cancelRepeatGCMTaskService Called");
                        cancelRepeatTask(getApplicationContext());
                        stopSelf();
                    }
                }
            });
        }
        // Returned at once, before the posted work has run, so this result never reflects whether
        // sending succeeded.
        return 0;
    }

    public static void scheduleRepeatTask(Context context) {
        try {
            // The config value is in hours; a non-numeric value makes parseInt throw, the catch
            // below logs it, and no task is scheduled.
            int repeatIntervalHours = Integer.parseInt(ConfigController.getInstance(context).getConfig().getSdk().getRepeatIntervalHours());
            // The period is in seconds, so 6 hours gives 6*60*60 = 21600. setUpdateCurrent
            // replaces an already scheduled task with the same tag instead of adding another, and
            // persisted keeps it across reboots.
            PeriodicTask task = new PeriodicTask.Builder()
                    .setService(AegisGCMTaskService.class)
                    .setPeriod(repeatIntervalHours * 60 * 60)
                    .setFlex(0)
                    .setTag("AegisGCMTaskService_Repeat_Task")
                    .setPersisted(true)
                    .setUpdateCurrent(true)
                    .setRequiresCharging(false)
                    .setRequiredNetwork(Task.NETWORK_STATE_CONNECTED)
                    .build();

            GcmNetworkManager.getInstance(context).schedule(task);
            AegisLog.debug(TAG, "scheduleRepeatGCMTaskService Success");
        } catch (Exception e) {
            AegisLog.logError(TAG, "scheduleRepeatGCMTaskService Failure");
            AegisLog.logException(e);
        }
    }

    private static void cancelRepeatTask(Context context) {
        GcmNetworkManager.getInstance(context).cancelTask("AegisGCMTaskService_Repeat_Task", AegisGCMTaskService.class);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        AegisLog.debug(TAG, "Service created");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        AegisLog.debug(TAG, "Service destroyed");
        super.onDestroy();
    }
}
