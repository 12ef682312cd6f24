/*
 * Turns queued records into payload entries and completes an outgoing batch with device data and
 * the remote server address. The host name and address are resolved at most once per process while
 * they stay non-null. They are read first from PrefsStore and, if either is empty and a network is
 * up, found by a DNS lookup of the base URL's host. A successful lookup is written back to
 * PrefsStore. The static context comes from the first getInstance call, so resolveHost depends on
 * that call having run.
 */
package com.sec.aegis.payload;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.sec.aegis.beans.PayloadBean;
import com.sec.aegis.database.PrefsStore;
import com.sec.aegis.utils.AegisLog;
import com.sec.aegis.utils.NetworkUtils;
import com.sec.aegis.utils.buffer.DeviceInfoCollector;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutionException;

public class PayloadBuilder {
    private static final String TAG = PayloadBuilder.class.getSimpleName();
    private DeviceInfoCollector  buffer;
    /**
     * This is static but set by the constructor, and only the first getInstance call constructs,
     * so it holds the first caller's context.
     */
    private static Context context;
    private static PayloadBuilder instance = null;

    public static synchronized PayloadBuilder getInstance(Context context) {
        if (instance == null) {
            instance = new PayloadBuilder(context);
        }
        return instance;
    }

    private PayloadBuilder(Context context) {
        this.context = context;
    }

    /**
     * Null means not yet resolved. If PrefsStore returns empty strings and the lookup does not
     * succeed, the fields stay empty but non-null, so later calls in this process do not retry.
     */
    private static String hostName = null;
    private static String hostAddress = null;
    /**
     * Synchronized on the class, so two threads preparing beans at once run one lookup, not two.
     */
    private static synchronized void resolveHost() {
        // resolving remote IP if empty
        if(hostName == null || hostAddress == null) {
            hostName  = PrefsStore.getInstance(context).getHostName();
            hostAddress = PrefsStore.getInstance(context).getRemoteAddress();

            if(TextUtils.isEmpty(hostName) || TextUtils.isEmpty(hostAddress)) {
                if(NetworkUtils.isNetworkAvailable(context)) {
                    String urlH = NetworkUtils.getBaseUrl(context);
                    URL urll;

                    InetAddress addr = null;
                    try {
                        urll = new URL(urlH);
                        String host = urll.getHost();
                        // The DNS lookup runs on the AsyncTask executor while the calling thread
                        // blocks in get() until the address, or null, comes back.
                        AsyncTask<String, Void, InetAddress> task = new AsyncTask<String, Void, InetAddress>() {
                            @Override
                            protected InetAddress doInBackground(String... params) {
                                return resolveAddress(params);
                            }

                            protected InetAddress resolveAddress(String... param) {
                                InetAddress ip = null;
                                try {
                                    ip = InetAddress.getByName(param[0]);
                                } catch (UnknownHostException e1) {
                                }
                                return ip;
                            }
                        };
                        try {
                            addr = task.execute(host).get();
                        } catch (InterruptedException e) {
                            AegisLog.logException(e);
                            addr = null;
                        } catch (ExecutionException e) {
                            AegisLog.logException(e);
                            addr = null;
                        }

                    } catch (MalformedURLException e) {
                        AegisLog.logException(e);
                        addr = null;

                    }
                    // Only a successful lookup replaces the fields and is stored; otherwise they
                    // keep the PrefsStore values.
                    if (addr != null) {
                        hostName = addr.getHostName();

                        hostAddress = addr.getHostAddress();
                        PrefsStore.getInstance(context).setHostName(hostName);
                        PrefsStore.getInstance(context).setRemoteAddress(hostAddress);
                    }
                }
            }



        }
    }


    //Function of Generating Payload from properties
    public PayloadBean.Payload buildPayload(PayloadRecord record)

    {
        PayloadBean.Payload payload =  new PayloadBean.Payload();

        // Example: a record built from ("main", "a", "b", "c") gives action "main", section "a",
        // type "b" and entry point "c".
        payload.setEventAction(record.getValues()[0]);
        payload.setEventAttributes(record.getAttributes());
        payload.setEventSection(record.getValues()[1]);
        payload.setEventType(record.getValues()[2]);
        payload.setEntryPoint(record.getValues()[3]);
        // The time is taken when the payload is built on the worker thread, not when the record
        // was enqueued.
        payload.setEventGTime(Long.toString(System.currentTimeMillis()));
        return payload;
    }

    // attaching session data to Payload
    PayloadBean prepareBean(PayloadBean pbean, long logTime) {
        // The collector fills the bean with device data and the batch's logTime.
        buffer = DeviceInfoCollector.getInstance(context,null);
        buffer.fillPayload(pbean, logTime);

        // Checking outside the lock skips synchronization once both values are known.
        if(hostName == null || hostAddress == null) {
            resolveHost();
        }

        // The address is null if neither PrefsStore nor the lookup produced one.
        pbean.setRemoteAddr(hostAddress);
        return pbean;
    }

}
