/*
 * Keeps profile data through the shared DatabaseHelper: getProfile returns all rows, or null when
 * the query throws, and addProfile first removes every existing row and then creates the given
 * one.
 */
package com.sec.android.app.esd.database;

import com.sec.android.app.esd.profile.ProfileData;

import java.util.List;

public class ProfileDBHelper {

    private DatabaseHelper helper;

    public ProfileDBHelper(DatabaseHelper dbhelperobj){
        this.helper=dbhelperobj;
    }

    public List<ProfileData> getProfile() {
        List<ProfileData> profileData=null;
        try {
            profileData= this.helper.getProfileItemDao().queryForAll();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return profileData;
    }

    public void addProfile(ProfileData profile){
        try{
            // deleteProfile catches its own errors, so creation proceeds even if old rows remain.
            deleteProfile();
            this.helper.getProfileItemDao().create(profile);
        } catch(java.sql.SQLException e){
            e.printStackTrace();
        }
    }

    public void deleteProfile(){
        try{
            List<ProfileData> mProfileList = getProfile();
            if(mProfileList!=null && mProfileList.size()>0){
                this.helper.getProfileItemDao().delete(mProfileList);
            }
        }catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
    }
}
