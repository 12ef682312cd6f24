/*
 * Receives refreshed Firebase instance ID tokens and forwards each one to the CLM SDK, but only
 * while AnalyticsLogger reports that analytics is enabled. Otherwise the token is dropped.
 */
package com.sec.android.app.esd.push;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.sec.android.app.esd.utils.AnalyticsLogger;
import com.sec.android.clm.sdk.ClmApiMain;

public class PushInstanceIdService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        if (AnalyticsLogger.isEnabled()) {
            ClmApiMain.sendDeviceToken(refreshedToken);
        }
    }

}
