/*
 * Receives the fetched index response, or notice that fetching failed.
 */
package com.sec.android.app.esd.indexing;

public interface IndexingCallback {
    void onSuccess(IndexingResponse response);
    void onFailure();
}
