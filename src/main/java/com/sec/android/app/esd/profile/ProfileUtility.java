/*
 * Account checks and sign-in requests for the profile feature. The static checks look up accounts
 * of type com.osp.app.signin through AccountManager, and only when GET_ACCOUNTS is granted.
 * storeAccountName saves the first such account's name in AppPreferences, and isStoredAccount
 * later compares it with the current first account. The instance methods start sign-in module
 * screens from the held Activity, whose onActivityResult gets request codes 100 and 500.
 * getProfileFromServer fetches the profile through ProfileApiClient and pushes it to React Native
 * as a JSON event.
 */
package com.sec.android.app.esd.profile;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.sec.android.app.esd.utils.AnalyticsLogger;
import com.sec.android.app.esd.utils.AppPreferences;
import com.sec.android.app.esd.utils.ShoppersDelightApplication;
import com.sec.android.app.esd.wishlist.WishListDataBean;

public class ProfileUtility {

    /**
     * Client credentials sent with every sign-in intent here. They are package-private so
     * SamsungAccountConnection can pass the same pair to the bound service.
     */
    static final String s_ClientID = "YOUR_CLIENT_ID";
    static final String s_ClientSecret = "YOUR_CLIENT_SECRET";

    /**
     * Starts the sign-in screens and receives their results for request codes 100 and 500.
     */
    private Activity activity;

    public ProfileUtility(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns true only if GET_ACCOUNTS is granted and at least one account of the sign-in type
     * exists. A missing permission or an IllegalArgumentException gives false; no permission is
     * requested.
     */
    public static boolean hasSamsungAccount() {
        boolean res = false;
        try {
            AccountManager accountManager = AccountManager.get(ShoppersDelightApplication.getAppContext());
            if (ActivityCompat.checkSelfPermission(ShoppersDelightApplication.getAppContext(), Manifest.permission.GET_ACCOUNTS) ==
                    PackageManager.PERMISSION_GRANTED) {
                Account[] accounts = accountManager.getAccountsByType("com.osp.app.signin");
                if (accounts != null && accounts.length > 0) {
                    res = true;
                }
            }
        } catch (IllegalArgumentException exception) {
            exception.printStackTrace();
        }
        return res;
    }

    /**
     * Saves the first matching account's name. With no account or no permission, any name stored
     * before is left unchanged.
     */
    public static void storeAccountName() {
        try {
            AccountManager accountManager = AccountManager.get(ShoppersDelightApplication.getAppContext());
            if (ActivityCompat.checkSelfPermission(ShoppersDelightApplication.getAppContext(), Manifest.permission.GET_ACCOUNTS) ==
                    PackageManager.PERMISSION_GRANTED) {
                Account[] accounts = accountManager.getAccountsByType("com.osp.app.signin");
                if (accounts != null && accounts.length > 0) {
                    AppPreferences preferences = new AppPreferences();
                    preferences.setAccountName(accounts[0].name);
                }
            }
        } catch (IllegalArgumentException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * True only when the current first account's name equals the name saved by storeAccountName,
     * so a caller can tell whether the device account changed since it was stored.
     */
    public static boolean isStoredAccount() {
        boolean res = false;
        try {
            AccountManager accountManager = AccountManager.get(ShoppersDelightApplication.getAppContext());
            if (ActivityCompat.checkSelfPermission(ShoppersDelightApplication.getAppContext(), Manifest.permission.GET_ACCOUNTS) ==
                    PackageManager.PERMISSION_GRANTED) {
                Account[] accounts = accountManager.getAccountsByType("com.osp.app.signin");
                if (accounts != null && accounts.length > 0) {
                    AppPreferences preferences = new AppPreferences();
                    // Only the first account is compared. With two accounts, a stored name
                    // matching accounts[1] still gives false.
                    if (preferences.getAccountName().equals(accounts[0].name)) {
                        res = true;
                    }
                }
            }
        } catch (IllegalArgumentException exception) {
            exception.printStackTrace();
        }
        return res;
    }

    /**
     * Adding SamsungAccount by starting Activity for result from sign in module
     */
    public void addSamsungAccount() {
        String packageName = activity.getPackageName();
        Intent intent = new Intent("com.osp.app.signin.action.ADD_SAMSUNG_ACCOUNT");
        intent.putExtra("client_id", s_ClientID);
        intent.putExtra("client_secret", s_ClientSecret);
        intent.putExtra("mypackage", packageName);
        intent.putExtra("OSP_VER", "OSP_02");
        intent.putExtra("MODE", "ADD_ACCOUNT");
        // Checking resolveActivity first avoids ActivityNotFoundException when no sign-in module
        // is installed. The screen is logged to analytics only when the intent is started.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(intent, 100);
            AnalyticsLogger.logScreen(activity.getApplicationContext(), "SAMSUNG_ACCOUNT_LOGIN_SCREEN");
        }
    }

    /**
     * Requesting AccessToken by starting Activity for result from sign in module
     */
    public void requestAccessToken() {
        // Extra profile fields asked for along with the token, sent as a string array under the
        // additional extra.
        String[] additionals = new String[] {"name", "user_id", "birthday", "email_id", "mcc", "server_url", "cc", "api_server_url",
                "auth_server_url", "device_physical_address_text"};
        String mAppID = activity.getPackageName();
        Intent intent = new Intent("com.msc.action.samsungaccount.REQUEST_ACCESSTOKEN");
        intent.putExtra("client_id", s_ClientID);
        intent.putExtra("client_secret", s_ClientSecret);
        intent.putExtra("mypackage", mAppID);
        intent.putExtra("progress_theme", "invisible");
        intent.putExtra("additional", additionals);
        // The token screen is started only if some activity handles the action. Otherwise the
        // call does nothing. The result returns with request code 500.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(intent, 500);
        }
    }

    /**
     * Get Profile data from the server and emits it to React Native
     */
    public static void getProfileFromServer(final ReactContext context) {
        // getJSModule is called on this context inside the handler, so nothing is requested
        // without it.
        if (context == null) {
            Log.d("ProfileUtility", "getProfileFromServer return context null");
            return;
        }

        // The Handler binds to the calling thread's Looper, so ProfileApiClient replies are
        // handled on that thread, which must have a Looper.
        final ProfileApiClient client = new ProfileApiClient(new Handler() {
            /**
             * Emit Profile data to React Native
             */
            void emitProfile(ProfileData profileData) {
                RCTDeviceEventEmitter jsModule = context.getJSModule(RCTDeviceEventEmitter.class);
                Gson gson = new Gson();
                // data stays null when profileData is null or Gson throws JsonIOException, so JS
                // gets a null payload in both cases.
                String data = null;
                if (profileData != null) {
                    try {
                        data = gson.toJson(profileData);
                    } catch (JsonIOException exception) {
                        exception.printStackTrace();
                    }
                }
                // Clear the cached wishlist
                ShoppersDelightApplication app = (ShoppersDelightApplication) ShoppersDelightApplication.getAppContext();
                // Runs on every reply, success or failure, before the event is emitted.
                app.setWishListData((WishListDataBean) null);
                jsModule.emit("ProfileDataReceive", data);
            }

            @Override
            public void handleMessage(Message msg) {
                // what 100 carries a ProfileData in obj. Any other code counts as failure and
                // emits null.
                switch (msg.what) {
                    case 100:
                        ProfileData data = (ProfileData) msg.obj;
                        emitProfile(data);
                        break;
                    default:
                        emitProfile(null);
                        break;
                }
                super.handleMessage(msg);
            }
        });

        // initApi runs before getProfile. The reply arrives later through the handler above.
        client.initApi();
        client.getProfile();
    }
}
