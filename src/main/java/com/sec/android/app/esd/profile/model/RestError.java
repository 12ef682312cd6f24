/*
 * Error body read by Gson: a numeric code, a title, a message and a map of extra values. It has
 * only getters, and code reads as 0 when the key is absent.
 */
package com.sec.android.app.esd.profile.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class RestError {

    @SerializedName("code")
    @Expose
    private int code;

    @SerializedName("title")
    @Expose
    private String title;

    @SerializedName("message")
    @Expose
    private String message;

    /**
     * Gson fills an Object-typed map with strings, booleans, Double for every number, and nested
     * maps or lists.
     */
    @SerializedName("key_values")
    @Expose
    private Map<String, Object> keyValues;

    public int getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public Map<String, Object> getKeyValues() {
        return keyValues;
    }
}
