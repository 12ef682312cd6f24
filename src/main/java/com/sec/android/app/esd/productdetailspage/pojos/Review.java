/*
 * Gson-mapped holder for one review, readable only through getters, and Serializable so it can be
 * put in a Bundle.
 */
package com.sec.android.app.esd.productdetailspage.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One user review of an offer; the date comes as MM/dd/yyyy.
 */
public class Review implements Serializable {

    @Expose
    @SerializedName("review_id")
    private String review_id;
    @Expose
    @SerializedName("user")
    private String user;
    @Expose
    @SerializedName("date")
    private String date;
    /**
     * Stays 0 when the JSON has no rating key, because Gson keeps field initializers for a class
     * with a no-argument constructor.
     */
    @Expose
    @SerializedName("rating")
    private Double rating = Double.valueOf(0);
    @Expose
    @SerializedName("comment")
    private String comment;

    public String getReview_id() {
        return review_id;
    }

    public String getUser() {
        return user;
    }

    /**
     * Returned as received; nothing here parses it.
     */
    public String getDate() {
        return date;
    }

    public Double getRating() {
        return rating;
    }

    public String getComment() {
        return comment;
    }
}
