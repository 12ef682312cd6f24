package com.sec.aegis.database;

import android.content.Context;

import com.sec.aegis.beans.GetConfigBean;
import com.sec.aegis.beans.PayloadBean;
import com.sec.aegis.payload.ConfigController;
import com.sec.aegis.payload.PayloadListener;
import com.sec.aegis.utils.AegisLog;

import java.util.List;

/**
 * Groups stored payloads into batches by stamping a run of ids with one shared logTime.
 * Process-wide singleton, and not synchronized apart from getInstance.
 */
public class PayloadBatcher {
    private static PayloadBatcher instance;
    private static final String LOG_TAG = PayloadBatcher.class.getSimpleName();
    private static Context context;
    private DatabaseHelper database;
    private GetConfigBean config;

    private int batchStartId;
    private int lastId;
    private int batchCount;
    private int entryCount = 0;

    private PayloadBatcher(Context ctx) {
        context = ctx;
        database = DatabaseHelper.getInstance(context);
        config = ConfigController.getInstance(context).getConfig();

        // A value of -1 means no batch is open. The next addPayload call opens one starting at its
        // payload id.
        batchStartId = -1;
        lastId = 0;
        batchCount = 0;
        // Seeded from the table so the entry cap also counts rows left over from earlier runs.
        entryCount = database.count();
        AegisLog.debug(LOG_TAG, "Pre existing DB entries count: " + entryCount);
    }

    public static synchronized PayloadBatcher getInstance(Context ctx) {
        if(instance == null) {
            instance = new PayloadBatcher(ctx);
        }
        return instance;
    }

    /**
     * This method is used for adding the payload into the database and also for creating a batch
     * out of the stored payloads
     * @param payload object that need to be saved into the database
     * @param listener instance of callback class
     * @return true if the batch is completed and marked with a log time else false
     */
    public boolean addPayload(PayloadBean.Payload payload, PayloadListener listener) {
        // Save the payload in the database
        database.insert(payload);
        // entryCount is kept in memory only. removeByLogTime keeps it in step with deletions.
        entryCount += 1;
        int batchSize = 0;
        // The cap is checked only when a new batch opens, not on every insert.
        if (batchStartId == -1) {
            batchStartId = payload.getId();
            batchCount = 0;
            if (config != null && config.getSdk() != null) {
                // parseInt throws NumberFormatException on a non-numeric value. Without config,
                // the limit stays 0, so any stored entry counts as over the cap.
                batchSize = Integer.parseInt(config.getSdk().getMaxDbEntries());
            }
            if (entryCount > batchSize) {
                List<PayloadBean.Payload> distintLogTimes = database.getDistinctLogTimes();
                if (distintLogTimes != null) {
                    // Evicts every row that shares the lowest non-null logTime in the distinct list.
                    Long lowestLogTime = null;
                    for (PayloadBean.Payload entry : distintLogTimes) {
                        Long entryLogTime = entry.getLogTime();
                        if (entryLogTime != null && (lowestLogTime == null || entryLogTime < lowestLogTime)) {
                            lowestLogTime = entryLogTime;
                        }
                    }
                    if (lowestLogTime != null) {
                        removeByLogTime(lowestLogTime);
                    }
                }
            }
        }
        // Relies on insert having filled in the payload id.
        lastId = payload.getId();
        batchCount += 1;
        boolean isUpdated = false;
        if (config != null && config.getSdk() != null) {
            batchSize = Integer.parseInt(config.getSdk().getBatchSize());
            // For example, with a batch size of 10, the tenth payload closes the batch. Every id
            // from batchStartId to lastId then gets the same logTime, including ids inserted in
            // between by other paths.
            if (batchCount >= batchSize) {
                Long logTime = System.currentTimeMillis();
                AegisLog.debug(LOG_TAG, "A Batch of events is completed, updating the payload with log time: " + logTime);
                markLogTime(batchStartId, lastId, logTime);
                //reset batch window
                batchStartId = -1;
                batchCount = 0;
                isUpdated = true;
            }
        }
        return isUpdated;
    }
    
    /**
     * This method retrieves the list of payloads stored in the database which are
     * assigned with a logTime
     * @param listener instance of callback class
     */
    public void sendLoggedPayloads(PayloadListener listener) {
        // Each stamped group goes to the listener as its own list. The null-logTime entry is
        // skipped. Nothing is deleted here.
        List<PayloadBean.Payload> distinctLogTimes = database.getDistinctLogTimes();
        for (PayloadBean.Payload payload : distinctLogTimes) {
            Long logTime = payload.getLogTime();
            if (logTime != null) {
                List<PayloadBean.Payload> loggedPayloads = database.findByLogTime(logTime);
                if (loggedPayloads != null && !loggedPayloads.isEmpty()) {
                    AegisLog.debug(LOG_TAG, "Sending payloads with logtime Batch to the server" + loggedPayloads);
                    listener.onPayloadsReady(loggedPayloads);
                }
            }
        }
    }

    /**
     * This method retrieves the list of payloads stored in the database whick are not assigned
     * with a logTime and also payloads with logTime
     *
     * @param listener instance of callback class
     * @return always true
     */
    public boolean flushPending(PayloadListener listener) {
        //Create a batch out of remaining payloads in the database
        List<PayloadBean.Payload> pendingPayloads = database.findWithoutLogTime();
        if (pendingPayloads != null && !pendingPayloads.isEmpty()) {
            Long logTime = System.currentTimeMillis();
            // Stamps every id between the first and last pending id returned, inclusive, with a
            // single logTime.
            markLogTime(pendingPayloads.get(0).getId(), pendingPayloads.get(pendingPayloads.size() - 1).getId(), logTime);
        } else {
            AegisLog.debug(LOG_TAG, "No DB entries without logtime");
        }
        //Send all logged payloads to server
        List<PayloadBean.Payload> distinctLogTimes = database.getDistinctLogTimes();
        // This sends previously stamped batches as well as the one just created.
        for (PayloadBean.Payload payload : distinctLogTimes) {
            Long logTime = payload.getLogTime();
            if (logTime != null) {
                List<PayloadBean.Payload> loggedPayloads = database.findByLogTime(logTime);
                if (loggedPayloads != null && !loggedPayloads.isEmpty()) {
                    AegisLog.debug(LOG_TAG, "Sending payloads with logtime to the server");
                    listener.onPayloadsReady(loggedPayloads);
                }
            }
        }
        //reset batch window
        batchStartId = -1;
        // Resets the window so the next addPayload opens a fresh batch.
        lastId = 0;
        batchCount = 0;
        return true;
    }

    /**
     * This method is used to delete the list of all the payload objects with the given logTime
     * @param logTime logTime of the payloads which need to be deleted
     */
    public void removeByLogTime(Long logTime) {
        int removedRecords = database.deleteByLogTime(logTime);
        // Keeps the in-memory counter equal to the table size after a deletion.
        entryCount -= removedRecords;
        AegisLog.debug(LOG_TAG, "Entries removed from DB: " + removedRecords + " Current entries remaining: " + entryCount);
    }

    /**
     * This method is used to get the list of all the payload objects that satisfies the given
     * logTime query
     * @param logTime logTime of the required payloads
     * @return list of all the payload
     */
    public List<PayloadBean.Payload> getPayloadsByLogTime(Long logTime) {
        return database.findByLogTime(logTime);
    }

    /**
     * This method is used to mark the id range of payload objects with the given time
     * @param startId first payload id of the range
     * @param endId last payload id of the range
     * @param logTime time on which it should be set
     */
    private void markLogTime(Integer startId, Integer endId, Long logTime) {
        database.updateLogTimeRange(startId , endId, logTime);
    }

}
