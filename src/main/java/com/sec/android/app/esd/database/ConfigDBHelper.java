/*
 * Stores config data through the shared DatabaseHelper: getConfig returns all rows, or null if the
 * query throws, and addConfig replaces every existing row with the given one.
 */
package com.sec.android.app.esd.database;

import com.sec.android.app.esd.homepage.ConfigData;

import java.util.List;

public class ConfigDBHelper {

    private DatabaseHelper helper;

    /**
     * Package-private, so only classes in this package, such as DatabaseManager, can create it.
     */
    ConfigDBHelper(DatabaseHelper dbhelperobj){
        this.helper=dbhelperobj;
    }

    public List<ConfigData> getConfig() {
        List<ConfigData> configData=null;
        try {
            configData=this.helper.getConfigDao().queryForAll();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return configData;
    }

    public void addConfig(ConfigData configdata){
        try{
            // Clearing runs first and swallows its own errors, so the new row is created even if
            // old rows could not be removed.
            deleteConfig();
            this.helper.getConfigDao().create(configdata);
        } catch(java.sql.SQLException e){
            e.printStackTrace();
        }
    }

    public void deleteConfig(){
        try{
            List<ConfigData> mConfigList=getConfig();
            if(mConfigList!=null && mConfigList.size()>0){
                this.helper.getConfigDao().delete(mConfigList);
            }
        }catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
    }
}
