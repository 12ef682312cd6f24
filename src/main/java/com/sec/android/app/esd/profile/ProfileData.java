/*
 * Maps one profile both to JSON, through the Gson annotations, and to the local ORMLite table,
 * through the DatabaseField annotations. Scalar fields are plain columns. The picture, the
 * addresses and their display order are stored as Java-serialized blobs, which is why Image and
 * Address implement Serializable. Reads go through getters, and only the scalar fields and the
 * picture have setters.
 */
package com.sec.android.app.esd.profile;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The user profile of GET/PUT user_profiles/@self, stored as the single row of the local profile
 * table. The local row id is transient, so it is never sent to the server or to React Native.
 */
@DatabaseTable(tableName = "ProfileData")
public class ProfileData {

    /**
     * ORMLite assigns this id on insert; because the field is transient, Gson neither writes nor
     * reads it.
     */
    @DatabaseField(generatedId = true)
    private transient Integer dbId;

    @SerializedName("firstname")
    @Expose
    @DatabaseField
    private String firstname;

    @SerializedName("mobile_number")
    @Expose
    @DatabaseField
    private String mobile_number;

    @SerializedName("gender")
    @Expose
    @DatabaseField
    private String gender;

    @SerializedName("image")
    @Expose
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private Image image;

    /**
     * Declared as ArrayList, a Serializable type, because the SERIALIZABLE column needs one; the
     * getter still exposes it as a List.
     */
    @SerializedName("addresses")
    @Expose
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private ArrayList<Address> addresses;

    /**
     * Display order of the addresses: row p shows addresses.get(address_indices.get(p)).
     */
    @SerializedName("address_indices")
    @Expose
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private ArrayList<Integer> address_indices;

    /**
     * ORMLite builds the rows it reads through this no-argument constructor.
     */
    public ProfileData() {
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getMobile_number() {
        return mobile_number;
    }

    public void setMobile_number(String mobile_number) {
        this.mobile_number = mobile_number;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    /**
     * Returns the stored list itself, or null when the profile came without addresses.
     */
    public List<Address> getAddresses() {
        return addresses;
    }

    /**
     * For addresses [A, B, C] and indices [2, 0, 1], row 0 shows C, row 1 shows A and row 2 shows
     * B.
     */
    public List<Integer> getAddress_indices() {
        return address_indices;
    }

    /**
     * The profile picture; fg holds the image bytes in Base64.
     */
    public static class Image implements Serializable {

        @SerializedName("fg")
        @Expose
        private String fg;

        public String getFg() {
            return fg;
        }

        public void setFg(String fg) {
            this.fg = fg;
        }
    }

    /**
     * One saved address. It has only getters, so its fields are set only by Gson or by reading
     * back the serialized column.
     */
    public static class Address implements Serializable {

        @SerializedName("id")
        @Expose
        private String id;

        /**
         * "DEFAULT" for the default address, "NA" otherwise.
         */
        @SerializedName("tag")
        @Expose
        private String tag;

        @SerializedName("name")
        @Expose
        private String name;

        @SerializedName("phone_number")
        @Expose
        private String phone_number;

        @SerializedName("address_line")
        @Expose
        private String address_line;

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
        private String pin;

        public String getId() {
            return id;
        }

        public String getTag() {
            return tag;
        }

        public String getName() {
            return name;
        }

        public String getPhone_number() {
            return phone_number;
        }

        public String getAddress_line() {
            return address_line;
        }

        public String getLocality() {
            return locality;
        }

        public String getCity() {
            return city;
        }

        public String getState() {
            return state;
        }

        public String getPin() {
            return pin;
        }
    }
}
