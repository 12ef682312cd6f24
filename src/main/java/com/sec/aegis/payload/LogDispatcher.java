/*
 * Queues log entries from callers and drains them on one background thread into the payload store.
 * The constructor seeds a default config on first launch, requests a fresh config from the server,
 * then reads the current config and starts the worker only when that config is null or its sdk
 * stop flag is not "1". enqueue appends a record under the queue lock and wakes the worker. The
 * worker converts each record through PayloadManager, stores it, removes it, and then waits up to
 * five seconds or until the next enqueue.
 */
package com.sec.aegis.payload;

import android.content.Context;

import com.sec.aegis.beans.GetConfigBean;
import com.sec.aegis.beans.PayloadBean;
import com.sec.aegis.database.PrefsStore;
import com.sec.aegis.network.NetworkClient;
import com.sec.aegis.utils.AegisLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Dispatches logs (events and payloads).
 */
public class LogDispatcher implements Runnable {
    private static final String TAG = LogDispatcher.class.getSimpleName();

    private LogDispatcher(Context ctx) {
        context = ctx;
        configController = ConfigController.getInstance(context);
        database = PrefsStore.getInstance(context);

        // The default config has all three sections set, so getConfig returns it rather than going
        // back to PrefsStore until a server config replaces it.
        if (database.isFirstLaunch()) {
            // Push a default config
            pushDefaultConfig();
            database.setFirstLaunch(false);
        }

        // The reply is handled in a callback, so the getConfig call below sees whatever config is
        // cached or stored at this moment.
        fetchConfig();

        GetConfigBean mGetConfigBean = configController.getConfig();
        // When the stop flag is "1", queue, worker and payloadManager are never set, so no worker
        // thread runs.
        if(mGetConfigBean==null ||
                !mGetConfigBean.getSdk().getStopFlag().equals("1")) {
            queue = Collections.synchronizedList(new ArrayList<PayloadRecord>());
            worker = new Thread(this);
            worker.start();
            payloadManager = PayloadManager.getInstance(context);
        }
    }



    private static LogDispatcher instance = null;
    private List<PayloadRecord> queue = null;
    private PayloadManager payloadManager;
    private Thread worker;
    private boolean stopped = false;
    private ConfigController configController = null;
    private PrefsStore database = null;
    private Context context;


    /**
     * Gets the singleton instance of LogDispatcher.
     *
     * @param context The context to use.
     * @return The LogDispatcher instance.
     */
    public synchronized static LogDispatcher getInstance(Context context) {
        if (instance == null) {

            instance = new LogDispatcher(context);
        }

        return instance;
    }




    /**
     * Enqueues a log.
     *
     * @param entryPoint The entry point.
     * @param params     The params.
     * @param attributes The attributes.
     */
    public void enqueue(String entryPoint, String[] params, HashMap<String, String> attributes) {
        // params must hold at least three items. PayloadBuilder reads the four slots by position:
        // the entry point first, then params[0], params[1] and params[2].
        String[] vals = {entryPoint, params[0], params[1],
                params[2]};
        PayloadRecord record = new PayloadRecord(vals, attributes);
        synchronized (queue) {
            queue.add(record);
            // This wakes the worker from its timed wait, so a new record is handled at once rather
            // than after up to 5 s.
            queue.notifyAll();
        }
    }

    @Override
    public void run() {
        while (!stopped) {
            synchronized (queue) {
                // The whole drain holds the queue lock, so enqueue blocks until it ends. Removing
                // through the iterator avoids a ConcurrentModificationException.
                Iterator<PayloadRecord> i = queue.iterator();
                while (i.hasNext()) {
                    PayloadRecord record = i.next();

                    PayloadBean.Payload load = payloadManager.buildPayload(record);

                    payloadManager.addPayload(load);
                    i.remove();
                }
            }
            try {
                synchronized (queue) {
                    // wait releases the lock while it sleeps and returns on notifyAll or after
                    // 5000 ms.
                    queue.wait(5000L);
                }
            } catch (InterruptedException e) {
                AegisLog.logException(e);
            }
        }
    }

    private void fetchConfig() {

        // Only a successful reply with sdk, device and event all non-null is saved; any other
        // reply, or a failure, keeps the current config.
        NetworkClient.getInstance(context).getConfig(new retrofit2.Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (response.isSuccessful()) {
                        GetConfigBean getConfigBean = (GetConfigBean) response.body();

                        if (getConfigBean != null && getConfigBean.getSdk() != null
                                && getConfigBean.getDevice() != null && getConfigBean.getEvent() != null) {

                            configController.saveConfig(getConfigBean);
                        }
                    }
                } catch (Exception e) {
                    AegisLog.logException(e);
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                AegisLog.logError(TAG, "getConfigCallback onFailure");
            }
        });
    }


    /**
     * The attribute objects are freshly constructed, so every setting holds whatever default those
     * classes give it.
     */
    private void pushDefaultConfig() {
        GetConfigBean.SDKAttributes sdkAttributes = new GetConfigBean.SDKAttributes();
        GetConfigBean.EventAttributes eventAttributes = new GetConfigBean.EventAttributes();
        GetConfigBean.UserAttributes userAttributes = new GetConfigBean.UserAttributes();
        GetConfigBean defaultConfig = new GetConfigBean();

        defaultConfig.setEvent(eventAttributes);
        defaultConfig.setSdk(sdkAttributes);
        defaultConfig.setDevice(userAttributes);

        configController.saveConfig(defaultConfig);
    }

}
