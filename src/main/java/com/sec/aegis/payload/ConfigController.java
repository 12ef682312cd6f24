package com.sec.aegis.payload;

import android.content.Context;

import com.sec.aegis.beans.GetConfigBean;
import com.sec.aegis.database.PrefsStore;
import com.sec.aegis.utils.AegisLog;

/**
 * Manages configuration data.
 */
public class ConfigController {

    private static String TAG = ConfigController.class.getSimpleName();


    private GetConfigBean config;

    private static ConfigController instance = null;
    private PrefsStore database = null;

    /**
     * Only the PrefsStore handle is taken here; the config is read lazily on the first getConfig.
     */
    private ConfigController(Context context) {
        database = PrefsStore.getInstance(context);
        AegisLog.debug(TAG, "DatabaseController Created");
    }

    /**
     * Gets the singleton instance of ConfigController.
     *
     * @param context The context to use.
     * @return The ConfigController instance.
     */
    public static synchronized ConfigController getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigController(context);
        }
        return instance;
    }


    /**
     * Saving replaces both the in-memory copy and the persisted one, so every later getConfig sees
     * the new bean.
     */
    public void saveConfig(GetConfigBean config) {

        storeConfig(config);
    }

    public GetConfigBean getConfig() {
        return loadConfig();
    }


    /**
     * To save the Config data to SharedPreference .
     *
     * @param config GetConfigBean  Object
     */
    private void storeConfig(GetConfigBean config) {

        AegisLog.debug(TAG, "addConfigDataToSharedPref called");

        // Caching here means a later getConfig returns this bean without a prefs read.
        this.config = config;

        database.setConfigData(config);
    }

    /**
     * To retrieve the Config data from SharedPreference .
     *
     * @return GetConfigBean Object
     */
    private GetConfigBean loadConfig() {

        AegisLog.debug(TAG, "retrieveConfigDataFromSharedPref called");

        // The cached bean is reused only when sdk, device and event are all set; otherwise the
        // stored copy is reloaded, and may itself be null.
        if (config != null && config.getSdk() != null
                && config.getDevice() != null && config.getEvent() != null) {

            return config;
        } else {
            config = database.getConfigData();

            return config;
        }
    }

}
