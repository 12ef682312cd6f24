/*
 * Stores payloads in PayloadBatcher and sends them to the server in batches. addPayload writes
 * each payload to the database and, when the batcher returns true, starts a thread that asks it to
 * send logged payloads. The batcher answers through onPayloadsReady, which wraps the list in a
 * PayloadBean with device data and the batch's logTime. The batch is sent only when a network is
 * up, a config was loaded and its network type allows it. pendingTimes tracks the logTimes
 * awaiting a reply so a batch is not sent twice. A success reply deletes the rows with that
 * logTime, and an error reply that carries a logTime reloads those rows and sends them again.
 * Everything left is flushed when the instance is created and whenever connectivity returns.
 */
package com.sec.aegis.payload;

import android.content.Context;

import com.sec.aegis.beans.GetConfigBean;
import com.sec.aegis.beans.PayloadBean;
import com.sec.aegis.database.PayloadBatcher;
import com.sec.aegis.network.NetworkClient;
import com.sec.aegis.utils.AegisLog;
import com.sec.aegis.utils.NetworkType;
import com.sec.aegis.utils.NetworkUtils;
import com.sec.aegis.utils.receiver.ConnectivityListener;
import com.sec.aegis.utils.receiver.DeviceStateChangeReceiver;
import com.sec.aegis.utils.service.AegisGCMTaskService;

import android.database.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class PayloadManager implements PayloadListener, ConnectivityListener {


    private static final String TAG = PayloadManager.class.getSimpleName();
    private Context context;
    private NetworkClient networkClient;
    private PayloadBuilder payloadBuilder;
    private PayloadBatcher payloadDatabase;
    /**
     * This is read once at construction, so a config saved later does not change send decisions of
     * this instance.
     */
    private GetConfigBean config;
    /**
     * Holds the logTimes of batches sent and awaiting a reply. Each is added just before the
     * request and removed on any reply or failure.
     */
    private List<Long> pendingTimes = Collections.synchronizedList(new ArrayList<Long>());
    private static PayloadManager instance = null;

    private PayloadManager(Context context){
        this.context = context;
        networkClient = NetworkClient.getInstance(this.context);
        payloadBuilder = PayloadBuilder.getInstance(this.context);
        payloadDatabase = PayloadBatcher.getInstance(this.context);
        config = ConfigController.getInstance(this.context).getConfig();
        AegisGCMTaskService.scheduleRepeatTask(this.context);
        // Connectivity broadcasts reach onConnectivityChanged through this receiver, so stored
        // payloads are flushed when the device reconnects.
        this.context.registerReceiver(new DeviceStateChangeReceiver(this), new android.content.IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION));

    }

    public static synchronized PayloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new PayloadManager(context);

            // send the payloads already recorded in the DB when the instance is first created
            Runnable runable = new Runnable() {
                @Override
                public void run() {
                    // sending the payloads
                    instance.sendAllRemaining();
                }
            };
            // The flush runs on its own thread so getInstance returns without waiting on database
            // or network work.
            new Thread(runable).start();
        }
        return instance;
    }

    // builds  payload from  Payload Record fetched from Dispatcher Queue
    public PayloadBean.Payload buildPayload(PayloadRecord record){
        return payloadBuilder.buildPayload(record);
    }

    public void addPayload(final PayloadBean.Payload payload) {
        boolean status = payloadDatabase.addPayload(payload, this);
        AegisLog.info(TAG, "PayLoad manager new PayLoad registered into DB "+payload.getId());
        // A send is attempted only when the batcher's addPayload returns true.
        if(status) {

            Runnable runable = new Runnable() {
                @Override
                public void run() {
                    // sending the payloads
                    sendBatches();
                }
            };
            // A new thread keeps database and network work off the caller, which is the
            // dispatcher's worker while it holds the queue lock.
            new Thread(runable).start();
        }
    }


    private void sendRequest(retrofit2.Callback callback, PayloadBean payloadBean) {
        networkClient.sendRequest(callback, payloadBean);
    }

    /*
    Method to send Payloads batches store in DB to Server
     */
    @Override
    public void onPayloadsReady(final List<PayloadBean.Payload> payloadBeans) {

        // defining the payload response callback
        retrofit2.Callback payloadBeanCallBackFromServer  = new retrofit2.Callback() {

            @Override
            public void  onResponse(Call call, Response response) {

                if(response != null) {
                    try {
                        PayloadBean.Response payloadResponse = (PayloadBean.Response)  response.body();
                        if (response.isSuccessful()) {
                            // On payload sent successfully response will have logTime
                            Long logTime = Long.valueOf(payloadResponse.getLogTime());
                            if(logTime!=null) {
                                AegisLog.info(TAG, "Payloads successfully notified to server, removing from DB "+logTime);
                                payloadDatabase.removeByLogTime(logTime);
                                // logTime is a Long object, so this removes that value, not the
                                // item at that index.
                                pendingTimes.remove(logTime);
                            }

                        }
                        else if (payloadResponse!=null && payloadResponse.getLogTime()!=null){
                            AegisLog.warn(TAG, "Resending the Failure Log "+payloadResponse.getLogTime());
                            List<PayloadBean.Payload> payloads = payloadDatabase.getPayloadsByLogTime(Long.valueOf(payloadResponse.getLogTime()));
                            onPayloadsReady(payloads);
                        }
                    } catch (Exception e) {
                        AegisLog.logException(e);
                    }

                }
                // The reply has come (an error reply too): the batch is no longer in flight.
                pendingTimes.remove(payloadBeans.get(0).getLogTime());
            }


            @Override
            public void onFailure(Call call, Throwable t) {
                AegisLog.info(TAG, "payloadBeanCallBack   onFailure");
                // No reply will come for this batch: it may be sent again.
                pendingTimes.remove(payloadBeans.get(0).getLogTime());

            }
        };

        if(payloadBeans !=null ) {
            PayloadBean payloadBean = new PayloadBean();
            // payloadBeans must not be empty, since the first payload's logTime identifies the
            // whole batch.
            PayloadBean.Payload Payload = payloadBeans.get(0);
            Long logTime;
            if(Payload.getLogTime()!=null) {
                logTime = Payload.getLogTime();
                // A batch whose logTime is still awaiting a reply is skipped, so it is never in
                // flight twice.
                if(pendingTimes.contains(logTime)) {
                    AegisLog.info(TAG, "Already sent this log, waiting for response: " +logTime);
                    return;
                }
            }
            else {
                // Payloads without a stored logTime get the current time as the batch's logTime.
                logTime = System.currentTimeMillis();
            }
            payloadBean =   payloadBuilder.prepareBean(payloadBean, logTime);

            for (PayloadBean.Payload Payloadd : payloadBeans) {

                payloadBean.addPayload(Payloadd);

            }
            // condition to check the network
            if (NetworkUtils.isNetworkAvailable(context)) {
                if(config!=null) {
                    // configure the type of network in which events need to be sent
                    String networkType = config.getSdk().getNetWorkTypeToSendAnalytics();
                    AegisLog.debug(TAG,"Connected Network Type :"+networkType);

                    // checking whether the network type is "ALWAYS" or common to the current network type
                    if( (networkType.equals(NetworkType.NETWORK_ALWAYS.getValue())) ||
                            networkType.equals(NetworkUtils.getNetworkType(context))) {
                        // The time is recorded before the request goes out, so a concurrent call
                        // for the same batch already sees it as pending.
                        pendingTimes.add(logTime);
                        AegisLog.info(TAG, "sending a payload with log time as: " +logTime);
                        sendRequest(payloadBeanCallBackFromServer, payloadBean);
                    }
                }
            }
        }
    }


    private void sendBatches() {
        try {
            AegisLog.info(TAG, " sending Payloads In Batches");
            // The singleton is passed as the listener, so the batcher's batches come back through
            // onPayloadsReady.
            payloadDatabase.sendLoggedPayloads(instance);
        } catch (SQLException e) {
            AegisLog.logException(e);
        }

    }

    // to send all remaining payload to server
    public boolean   sendAllRemaining() {
        try {
            AegisLog.info(TAG, " sending all remaining Payloads");
            // Returns the batcher's result, or false if the database throws.
            return payloadDatabase.flushPending(instance);
        }
        catch (SQLException e) {
            AegisLog.logException(e);
            return false;
        }

    }

    @Override
    public void onConnectivityChanged(boolean status) {
        AegisLog.info(TAG, "onNetworkStatusChanged called = " + status);
        // send the remaining payloads when returned to a network
        if (status) {
            sendAllRemaining();
        }
    }

}
