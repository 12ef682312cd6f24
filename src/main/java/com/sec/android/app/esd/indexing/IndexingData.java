/*
 * A Gson model that is only filled by deserialisation: its fields are private with getters and no
 * setters. @Expose lets a Gson built to require that annotation still read them. Any key missing
 * from the JSON leaves its field null, the keyword list included.
 */
package com.sec.android.app.esd.indexing;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One on-device index entry of IndexingResponse: what the search shows and the deep link (cta)
 * it opens.
 */
public class IndexingData {
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("desc")
    @Expose
    private String desc;
    @SerializedName("keyword")
    @Expose
    private List<String> keyword;
    @SerializedName("image")
    @Expose
    private String image;
    @SerializedName("cta")
    @Expose
    private String cta;

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public List<String> getKeyword() {
        return keyword;
    }

    public String getImage() {
        return image;
    }

    public String getCta() {
        return cta;
    }
}
