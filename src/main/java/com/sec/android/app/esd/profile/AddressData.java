/*
 * Gson body for one address. The JSON keys follow the server's names, while the Java names differ
 * for phone_number, address_line and pin. The screens fill it through setters, or copy a stored
 * address with from(), and hand it to ProfileApiClient.
 */
package com.sec.android.app.esd.profile;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of POST/PUT user_profiles/@self/addresses; the field names are those of ProfileData.Address.
 */
public class AddressData {

    /**
     * Null for a new address. from() copies it from the stored address so that an update names
     * that address.
     */
    @SerializedName("id")
    @Expose
    private String id;

    /**
     * from() copies it unchanged on edits. CheckoutAddressScreen sets it to DEFAULT to make the
     * address the delivery address.
     */
    @SerializedName("tag")
    @Expose
    private String tag;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("phone_number")
    @Expose
    private String mobileNo;

    @SerializedName("address_line")
    @Expose
    private String address;

    @SerializedName("locality")
    @Expose
    private String locality;

    @SerializedName("city")
    @Expose
    private String city;

    @SerializedName("state")
    @Expose
    private String state;

    @SerializedName("pin")
    @Expose
    private String pincode;

    /**
     * A body carrying the stored address as it is, id and tag included.
     */
    static AddressData from(ProfileData.Address address) {
        // Each stored getter feeds the matching setter under this class's own name, for example
        // getPhone_number into setMobileNo and getPin into setPincode.
        AddressData data = new AddressData();
        data.setId(address.getId());
        data.setTag(address.getTag());
        data.setName(address.getName());
        data.setMobileNo(address.getPhone_number());
        data.setAddress(address.getAddress_line());
        data.setLocality(address.getLocality());
        data.setCity(address.getCity());
        data.setState(address.getState());
        data.setPincode(address.getPin());
        return data;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }
}
