/*
 * Wraps one private SharedPreferences file that holds login and session values, search history, ad
 * bundle details, indexing state and feature flags. Every setter writes through one shared editor
 * and then calls apply, so the change reaches the in-memory preferences at once and reaches disk
 * in the background. Getters return fixed defaults when a key was never written. The access token
 * can be read only while isLoggedIn holds, and isLoggedIn also depends on the ProfileUtility
 * account checks.
 */
package com.sec.android.app.esd.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.sec.android.app.esd.profile.ProfileUtility;

import java.util.HashSet;

public class AppPreferences {
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public AppPreferences() {
        // The application singleton must already exist when this runs. Every instance opens the
        // same named file, so a value written through one instance can be read through any other.
        this.prefs = ShoppersDelightApplication.getInstance().getSharedPreferences("ESDSharedPref", Context.MODE_PRIVATE);
        // One editor is created here and reused by every setter. Each setter calls apply right
        // after its put, so no staged change carries over into the next setter.
        editor = this.prefs.edit();
    }

    public String getRecentSearch() {
        return prefs.getString("recentSearch", null);
    }

    public void setRecentSearch(String recentSearch) {
        editor.putString("recentSearch", recentSearch);
        editor.apply();
    }

    public HashSet<String> getPreferredStores() {
        // Returns an empty set instead of null when no stores were ever saved.
        return (HashSet<String>) prefs.getStringSet("preferredStore", new HashSet<String>());
    }

    public void setPreferredStores(HashSet<String> stores) {
        editor.putStringSet("preferredStore", stores);
        editor.apply();
    }

    public void clearRecentSearch() {
        editor.remove("recentSearch");
        editor.apply();
    }

    // Both the key and the value of the access token are stored encoded.
    public String getAccessToken() {
        String accessToken = null;
        // The stored token is ignored and null is returned unless the login flag and both account
        // checks hold.
        if(isLoggedIn()) {
            String encryptedVal = prefs.getString(RequestSigner.encode("AccessToken"), null);
            if (encryptedVal != null)
                accessToken = RequestSigner.base64Decode(encryptedVal);
        }
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        // A null or empty token is stored as a null value, which removes the key, so
        // getAccessToken then returns null.
        editor.putString(RequestSigner.encode("AccessToken"), TextUtils.isEmpty(accessToken) ? null : RequestSigner.encode(accessToken));
        editor.apply();
    }

    public void setRuid(String ruid) {
        editor.putString("Ruid", ruid);
        editor.apply();
    }

    public String getRuid() {
        return prefs.getString("Ruid", null);
    }

    public String getAccountName() {
        // Defaults to an empty string, unlike most string getters here, which default to null.
        return prefs.getString("AccountName", "");
    }

    public void setAccountName(String accountName) {
        editor.putString("AccountName", accountName);
        editor.apply();
    }

    public boolean isLoggedIn() {
        // All three must hold: the stored login flag, ProfileUtility.hasSamsungAccount and
        // ProfileUtility.isStoredAccount. Calling setLoggedIn(true) alone does not make this
        // return true.
        if(prefs.getBoolean("Login", false) && ProfileUtility.hasSamsungAccount() && ProfileUtility.isStoredAccount())
            return true;
        else {
            return false;
        }
    }

    public void setLoggedIn(boolean loggedIn) {
        editor.putBoolean("Login", loggedIn);
        editor.apply();
    }

    public String getDeviceIdFromServer() {
        return prefs.getString("DeviceIDFromServer", null);
    }

    public void setDeviceIdFromServer(String deviceIdFromServer) {
        editor.putString("DeviceIDFromServer", deviceIdFromServer);
        editor.apply();
    }

    public void setNotificationEnabled(boolean enabled) {
        editor.putBoolean("Notification", enabled);
        editor.apply();
    }
        public boolean isNotificationEnabled() {
        // Notifications count as enabled until they are explicitly set to false.
        return prefs.getBoolean("Notification", true);
    }

    public void setCartMigrationPending(boolean val) {
        editor.putBoolean("IsCartMigToBeDone", val);
        editor.apply();
    }

    public boolean isCartMigrationPending() {
        return prefs.getBoolean("IsCartMigToBeDone", false);
    }

    public void setLastImageSearch(int val) {
        editor.putInt("lastImageSearch", val);
        editor.apply();
    }

    public String getLastTouchPoint() {
        return prefs.getString("lastTouchPoint", null);
    }

    public void setLastTouchPoint(String val) {
        editor.putString("lastTouchPoint", val);
        editor.apply();
    }

    public String getBundleName() {
        return prefs.getString("bundleName", null);
    }

    public void setBundleName(String val) {
        editor.putString("bundleName", val);
        editor.apply();
    }

    public void setRnEtag(String etag) {
        editor.putString("rn_etag", etag);
        editor.apply();
    }

    public String getRnEtag() {
        return prefs.getString("rn_etag", null);
    }

    public boolean isPdpFtu() {
        // Stays true until setPdpFtu(false) is stored.
        return prefs.getBoolean("pdpFtu", true);
    }

    public void setPdpFtu(boolean pdpFtu) {
        editor.putBoolean("pdpFtu", pdpFtu);
        editor.apply();
    }

    public void setAppUpdate(boolean appUpdate) {
        editor.putBoolean("AppUpdate", appUpdate);
        editor.apply();
    }

    public boolean isAppUpdate() {
        return prefs.getBoolean("AppUpdate", false);
    }

    public void setClearCookie(boolean clearCookie) {
        editor.putBoolean("clearCookie", clearCookie);
        editor.apply();
    }

    public boolean isClearCookie() {
        return prefs.getBoolean("clearCookie", false);
    }

    public void setAppVersion(int appVersion) {
        editor.putInt("AppVersion", appVersion);
        editor.apply();
    }
    public int getAppVersion() {
        // Returns 0 when no version was ever stored.
        return prefs.getInt("AppVersion", 0);
    }

    public void setBundleUrl(String bundleUrl) {
        editor.putString("BundleUrl", bundleUrl);
        editor.apply();
    }
    public String getBundleUrl() {
        return prefs.getString("BundleUrl", null);
    }

    public long getLastIndexingTimestamp() {
        // Returns 0 when no indexing time has been recorded.
        return prefs.getLong("lastIndexingTimestamp", 0L);
    }

    public void setLastIndexingTimestamp(long value) {
        editor.putLong("lastIndexingTimestamp", value);
        editor.apply();
    }

    public boolean isAllIndexesRemoved() {
        return prefs.getBoolean("isallindexesremoved", false);
    }

    public void setAllIndexesRemoved(boolean value) {
        editor.putBoolean("isallindexesremoved", value);
        editor.apply();
    }

}
