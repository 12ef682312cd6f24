/*
 * Shared body for several user calls: the caller sets only the fields a call needs. The reply
 * fields device_id and ruid_hash are the only ones read back, through the getters. Any field left
 * unset stays null.
 */
package com.sec.android.app.esd.profile;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body and reply of POST users (device id), the verification calls (mobile number, OTP) and
 * POST users/@self/session (ruid hash).
 */
public class ProfileDeviceData {

    @SerializedName("android_id")
    @Expose
    private String android_id;

    @SerializedName("euid")
    @Expose
    private String euid;

    @SerializedName("mobile_number")
    @Expose
    private String mobile_number;

    @SerializedName("otp")
    @Expose
    private String otp;

    /**
     * Set only by Gson from a reply; nothing here writes it.
     */
    @SerializedName("device_id")
    @Expose
    private String device_id;

    @SerializedName("ruid_hash")
    @Expose
    private String ruid_hash;

    public void setAndroid_id(String android_id) {
        this.android_id = android_id;
    }

    public void setEuid(String euid) {
        this.euid = euid;
    }

    public void setMobile_number(String mobile_number) {
        this.mobile_number = mobile_number;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public String getDevice_id() {
        return device_id;
    }

    public String getRuid_hash() {
        return ruid_hash;
    }
}
