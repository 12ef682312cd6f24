// Stand-in for Play services' GCM Network Manager (play-services-gcm, not served): it keeps the
// scheduled tasks of this process by service and tag; GcmTaskService runs one when started with
// GcmTaskService.SERVICE_ACTION_EXECUTE_TASK and its tag.
package com.google.android.gms.gcm;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Nothing runs a task on its own here, whereas Play services would start the service when the task
 * comes due.
 */
public class GcmNetworkManager {
    private static GcmNetworkManager instance;
    final Map<String, Task> tasks = new ConcurrentHashMap<>();

    public static synchronized GcmNetworkManager getInstance(Context context) {
        if (instance == null)
            instance = new GcmNetworkManager();
        return instance;
    }

    public void schedule(Task task) {
        tasks.put(task.serviceName + "/" + task.tag, task);
    }

    public void cancelTask(String tag, Class<? extends GcmTaskService> service) {
        tasks.remove(service.getName() + "/" + tag);
    }

    Task getTask(String tag, Class<? extends GcmTaskService> service) {
        return tasks.get(service.getName() + "/" + tag);
    }
}
