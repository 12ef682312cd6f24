// Stand-in for Play services' GcmTaskService (play-services-gcm, not served): started with
// SERVICE_ACTION_EXECUTE_TASK and the "tag" extra of a task kept by GcmNetworkManager, it runs
// onRunTask for that task.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * onRunTask runs on the main thread here and its result is ignored, while Play services uses a
 * background thread and honours RESULT_RESCHEDULE.
 */
public abstract class GcmTaskService extends Service {
    public static final String SERVICE_ACTION_EXECUTE_TASK = "com.google.android.gms.gcm.ACTION_TASK_READY";
    public static final String SERVICE_PERMISSION = "com.google.android.gms.permission.BIND_NETWORK_TASK_SERVICE";

    public abstract int onRunTask(TaskParams params);

    public void onInitializeTasks() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && SERVICE_ACTION_EXECUTE_TASK.equals(intent.getAction())) {
            String tag = intent.getStringExtra("tag");
            if (GcmNetworkManager.getInstance(this).getTask(tag, getClass()) != null)
                onRunTask(new TaskParams(tag));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
