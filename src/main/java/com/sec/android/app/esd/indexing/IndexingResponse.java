/*
 * Gson model of the indexing server response: a status, a server timestamp, and lists of added,
 * deleted and modified entries. Each list stays null when its key is absent.
 */
package com.sec.android.app.esd.indexing;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class IndexingResponse {
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("ts")
    @Expose
    private Long ts;
    @SerializedName("added_list")
    @Expose
    private List<IndexingData> addedList = null;
    @SerializedName("deleted_list")
    @Expose
    private List<IndexingData> deletedList = null;
    @SerializedName("modified_list")
    @Expose
    private List<IndexingData> modifiedList = null;

    public List<IndexingData> getAddedList() {
        return addedList;
    }

    public List<IndexingData> getDeletedList() {
        return deletedList;
    }

    public List<IndexingData> getModifiedList() {
        return modifiedList;
    }

    public String getStatus(){

        return status;
    }

    public Long getTs(){

        return ts;
    }

}
