/*
 * Binds to RequestService in the com.osp.app.signin package, and only when AppPreferences says the
 * user is logged in. Once bound, onServiceConnected wraps the binder and passes the client
 * credentials and a callback to accountService.a, keeping the returned requestId. It then sends
 * the value 10 with the stored token as expired_access_token. The callback stores the new token on
 * success; on error SAC_0402 it clears the token and login state and shows a toast. getConnection
 * returns null until connect has run while logged in.
 */
package com.sec.android.app.esd.profile;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.Toast;

import com.sec.android.app.esd.utils.AppPreferences;
import com.sec.android.app.esd.utils.ShoppersDelightApplication;
import com.sec.android.app.esd.utils.ShopperDelightUtility;

/**
 * Binds to the Samsung account service and requests a refreshed access token.
 */
public class SamsungAccountConnection {

    /**
     * Returned by the first accountService.a call, then reused for the token request and in the
     * callback. It is null until the service connects.
     */
    private String requestId;
    /**
     * The same object passed to bindService. It stays null if connect found the user logged out.
     */
    private ServiceConnection connection = null;
    private com.e.a.a.a_2 accountCallback;
    private com.e.a.a.b_2 accountService;
    private Context context = null;

    public SamsungAccountConnection(Context context){
        this.context = context;
    }

    public void connect() {
        AppPreferences preferences = new AppPreferences();
        // When the user is logged out, nothing is bound and no connection object is created.
        if(preferences.isLoggedIn()) {
            createConnection();
            Intent intent = new Intent("com.msc.action.samsungaccount.REQUEST_SERVICE");
            intent.setComponent(new ComponentName("com.osp.app.signin", "com.msc.sa.service.RequestService"));
            context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }
    }

    public ServiceConnection getConnection(){
        return connection;
    }

    private void createConnection(){
        connection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                accountService = com.e.a.a.b_2.a_2.a(service);
                /**
                 * Callback that receives the result of each service request
                 */
                accountCallback = new com.e.a.a.a_2.a_3() {
                    @Override
                    public void a(int apiID, boolean isSuccessful, Bundle result) throws RemoteException {
                        if (isSuccessful) {
                            String newToken = result.getString("access_token");//get the new access token
                            AppPreferences preferences = new AppPreferences();
                            preferences.setAccessToken(newToken);
                        } else {
                            //failure
                            String errorCode = result.getString("error_code");
                            String message = result.getString("error_message");
                            // Only SAC_0402, compared after trimming and ignoring case, resets the
                            // login. Other errors leave the stored token and login state
                            // unchanged.
                            if (errorCode!= null && errorCode.trim().equalsIgnoreCase("SAC_0402")) {
                                AppPreferences preferences = new AppPreferences();
                                //Clear the stored token and sign-in state
                                preferences.setAccessToken(null);
                                preferences.setLoggedIn(false);
                                ShopperDelightUtility.showToast(message + " Please Login to continue ...", Toast.LENGTH_LONG);
                            }
                        }
                        // Runs after both success and failure, with the requestId returned at
                        // connection time.
                        accountService.a(requestId);
                    }
                };
                try {
                    //register the client, results arrive in accountCallback
                    requestId = accountService.a(ProfileUtility.s_ClientID, ProfileUtility.s_ClientSecret, ShoppersDelightApplication.getAppContext().getPackageName(), accountCallback);

                    //Request newer access token by passing expired one
                    Bundle resultData = new Bundle();
                    AppPreferences preferences = new AppPreferences();
                    resultData.putString("expired_access_token", preferences.getAccessToken());
                    accountService.a(10, requestId, resultData);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only the service reference is dropped. requestId and accountCallback keep their
                // last values.
                accountService = null;
            }
        };
    }

}
