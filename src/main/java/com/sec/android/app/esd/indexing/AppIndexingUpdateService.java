/*
 * Refreshes the on-device Firebase App Index from a server response. A queued job creates
 * preferences and an IndexNetworkController, which fetches an IndexingResponse asynchronously and
 * passes it back to applyIndexes. When the status is "ON", added and modified entries are pushed
 * with update(), and only after that succeeds are deleted entries removed and the server timestamp
 * saved. When the status is "OFF", the whole index is cleared once. Preferences hold the state
 * shared between runs: the timestamp sent with the next request, and a flag recording that
 * everything was already removed.
 */
package com.sec.android.app.esd.indexing;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.Indexable;
import com.sec.android.app.esd.utils.AppPreferences;

import java.util.ArrayList;
import java.util.List;

public class AppIndexingUpdateService extends JobIntentService {
    private List<Indexable> indexables;
    private AppPreferences prefs;
    private final String logTag ="AppIndexingService";
    private List<String> removedUris;
    /**
     * Created on the first fetch and reused by later fetches on the same service instance, so its
     * cancelRequest can cancel the previous call.
     */
    private IndexNetworkController indexingController = null;

    public static void enqueueIndexing(Context context) {
        // JobIntentService needs the same job ID for all work of this class. The intent carries no
        // data because the service reads what it needs from preferences and the server.
        enqueueWork(context, AppIndexingUpdateService.class, 658, new Intent());
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // Must be set before fetchIndexes, because the indexing callbacks read and write prefs
        // when the response arrives.
        prefs = new AppPreferences();
        Log.d(logTag, "on handle work");
        // Catches only exceptions thrown while starting the request; Retrofit delivers the
        // response later on its own callback.
        try {
            fetchIndexes();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void fetchIndexes() {
        if (indexingController == null) {
            indexingController = new IndexNetworkController(new IndexingCallback() {
                @Override
                public void onSuccess(IndexingResponse response) {
                    Log.d(logTag, "App indexing server response success");
                    applyIndexes(response);
                }

                @Override
                public void onFailure() {
                    Log.d(logTag, "App indexing server response failed");
                }
            });
        }
        // initClient rebuilds the Retrofit client and must run before requestIndexes, which uses
        // the interface it creates.
        indexingController.initClient();
        indexingController.requestIndexes();
    }

    private void applyIndexes(IndexingResponse response){
        if(response != null){
            // Any status other than "ON" or "OFF" leaves both the index and the preferences
            // unchanged.
            if(response.getStatus().equals("ON")) {
                Task<Void> task;
                // Rebuilt for each response so entries from an earlier run are not sent again.
                indexables = new ArrayList<>();
                if (response.getAddedList() != null) {
                    for (IndexingData data : response.getAddedList()) {
                        // An entry missing any of title, description, keyword, image or CTA is
                        // skipped without logging.
                        if (data.getTitle() != null && data.getDesc() != null && data.getKeyword() != null && data.getImage() != null && data.getCta() != null) {
                            Uri orignalUri = Uri.parse(data.getCta());
                            Log.d(logTag, "CTA orignal-" + orignalUri);
                            // The xref marker is appended to every indexed URL, so a CTA whose
                            // query is id=5 becomes id=5&xref=esdappindexing. Deletions below add
                            // the same marker so their URLs match what was indexed.
                            Uri modifiedUri = orignalUri.buildUpon().appendQueryParameter("xref", "esdappindexing").build();
                            Log.d(logTag, "CTA modified-" + modifiedUri.toString());
                            Indexable indexableObj = new Indexable.Builder()
                                    .setName(data.getTitle())
                                    .setDescription(data.getDesc())
                                    .setKeywords(TextUtils.join(",", data.getKeyword()))
                                    .setImage(data.getImage())
                                    .setUrl(modifiedUri.toString())
                                    .build();
                            indexables.add(indexableObj);
                        }
                    }
                }

                if (response.getModifiedList() != null) {
                    // Modified entries go through the same filter and builder as added ones and
                    // are sent in the same update() call.
                    for (IndexingData data : response.getModifiedList()) {
                        if (data.getTitle() != null && data.getDesc() != null && data.getKeyword() != null && data.getImage() != null && data.getCta() != null) {
                            Uri orignalUri = Uri.parse(data.getCta());
                            Uri modifiedUri = orignalUri.buildUpon().appendQueryParameter("xref", "esdappindexing").build();
                            Indexable indexableObj = new Indexable.Builder()
                                    .setName(data.getTitle())
                                    .setDescription(data.getDesc())
                                    .setImage(data.getImage())
                                    .setKeywords(TextUtils.join(",", data.getKeyword()))
                                    .setUrl(modifiedUri.toString())
                                    .build();
                            indexables.add(indexableObj);
                        }
                    }
                }

                // update() is called even when both lists yielded no entries, so the deletion step
                // and the timestamp save still run after it succeeds.
                task = FirebaseAppIndex.getInstance().update(indexables.toArray(new Indexable[indexables.size()]));
                task.addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void indexablesUpdated) {
                        Log.d(logTag, " Indexables updated successfully");
                        // Something is indexed again, so a later "OFF" must remove all once more.
                        prefs.setAllIndexesRemoved(false);
                        removedUris = new ArrayList<>();
                        // With no deleted list the timestamp is saved at once.
                        if (response.getDeletedList() != null) {
                            // Deleted entries only need a CTA; the other fields are not checked.
                            for (IndexingData data : response.getDeletedList()) {
                                if (data.getCta() != null) {
                                    Uri orignalUri = Uri.parse(data.getCta());
                                    Uri modifiedUri = orignalUri.buildUpon().appendQueryParameter("xref", "esdappindexing").build();
                                    removedUris.add(modifiedUri.toString());
                                }
                            }
                            final Task<Void> task2;
                            task2 = FirebaseAppIndex.getInstance().remove(removedUris.toArray(new String[removedUris.size()]));
                            task2.addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void results) {
                                    Log.d(logTag, " Indexables removed successfully");
                                    // The timestamp is saved only after removal succeeds. If
                                    // removal fails, the next request sends the older ts again.
                                    prefs.setLastIndexingTimestamp(response.getTs());
                                }
                            });
                            task2.addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    Log.d(logTag, " Indexables remove failed");
                                }
                            });
                        } else {
                            prefs.setLastIndexingTimestamp(response.getTs());
                        }
                    }
                });
                // When the update fails, neither the deletions nor the timestamp are processed.
                task.addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        e.printStackTrace();
                        Log.d(logTag, " Indexables update failed");
                    }
                });
            }
            else if(response.getStatus().equals("OFF")) {
                // The flag stops removeAll from running on every "OFF" response until a successful
                // "ON" update clears it.
                if (!prefs.isAllIndexesRemoved()) {
                    final Task<Void> task;
                    task = FirebaseAppIndex.getInstance().removeAll();
                    task.addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void indexablesUpdated) {
                            Log.d(logTag, " All Indexables removed successfully");
                            prefs.setAllIndexesRemoved(true);
                            // Resets the stored timestamp to 0, so the next request sends ts=0.
                            prefs.setLastIndexingTimestamp(00);
                        }
                    });
                    task.addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Log.d(logTag, "All Indexables remove failed");
                        }
                    });
                }
            }
        }
    }
}
