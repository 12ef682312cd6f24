/*
 * Public entry point of the SDK. The first successful getInstance call validates and stores the
 * tracker ID, encryption key and pf token in PrefsStore. It then loads the tracker resource, which
 * sets the staging flag, and constructs the single AegisSDK. Construction reads the remote config
 * and starts the activity and user-attribute trackers, unless the config's stop flag is "1". After
 * that, trackEvent queues events on LogDispatcher, and the setters write user and device
 * identifiers to PrefsStore. On a device where NetworkUtils.isRooted reports true, no instance is
 * created and null is returned.
 */
package com.sec.aegis.sdk;

import android.content.Context;
import android.content.res.Resources;

import com.google.gson.JsonSyntaxException;
import com.sec.aegis.beans.GetConfigBean;
import com.sec.aegis.constants.Defaults;
import com.sec.aegis.database.PrefsStore;
import com.sec.aegis.payload.ConfigController;
import com.sec.aegis.payload.LogDispatcher;
import com.sec.aegis.tracker.ActivityLifecycleTracker;
import com.sec.aegis.tracker.UserAttributesTracker;
import com.sec.aegis.utils.AegisLog;
import com.sec.aegis.utils.AppTrackerProvider;
import com.sec.aegis.utils.NetworkUtils;
import com.sec.aegis.utils.SignatureHelper;
import com.sec.aegis.utils.exceptionhadler.AegisException;
import com.sec.aegis.utils.exceptionhadler.ErrorCode;

import java.io.IOException;
import java.util.HashMap;

public class AegisSDK {

    private static final String TAG = AegisSDK.class.getSimpleName();

    private static AegisSDK aegisSDK = null;
    /**
     * Context captured on the first getInstance call. The constructor and all setters use it.
     */
    private static Context mContext = null;
    /**
     * Config snapshot taken once in the constructor. trackEvent checks its stop flag on every
     * call.
     */
    private static GetConfigBean mConfig = null;

    private LogDispatcher mController = null;

    /**
     * Runs only after getInstance has stored the context and loaded the resource. A stop flag of
     * "1" skips starting the trackers but still produces an instance.
     */
    private AegisSDK() {
        ConfigController configController = ConfigController.getInstance(mContext);
        mController = LogDispatcher.getInstance(mContext);
        mConfig = configController.getConfig();
        if (mConfig != null && mConfig.getSdk().getStopFlag().equals("1")) {
            AegisLog.info(TAG, "SDK Initialization Stopped");
        } else {
            ActivityLifecycleTracker.getInstance(mContext);
            UserAttributesTracker.getInstance(mContext);
            AegisLog.info(TAG, "SDK Initialization Success");
        }
    }

    /**
     * Requires a non-empty pfToken and stores it before delegating. The token is therefore
     * overwritten even when an instance already exists and the other arguments are ignored.
     */
    public static AegisSDK getInstance(Context context, String trackerId, String encryptionKey, String pfToken, int resource) throws AegisException {
        if (pfToken == null || pfToken.isEmpty())
            throw new AegisException(ErrorCode.PARAMS_CANT_BE_NULL.getMessage(), ErrorCode.PARAMS_CANT_BE_NULL);
        PrefsStore.getInstance(context).setPfToken(pfToken);
        return getInstance(context, trackerId, encryptionKey, resource);
    }

    /**
     * Returns null on a rooted device. Otherwise the first call initializes, and later calls
     * return the existing instance without checking or storing their arguments.
     */
    public static AegisSDK getInstance(Context context, String trackerId, String encryptionKey, int resource) throws AegisException {
        AegisSDK instance = null;
        boolean isRooted = NetworkUtils.isRooted();
        if (isRooted) return instance;
        else {
            if (aegisSDK == null) {
                mContext = context;

                // Both values are required, because sendRequest drops every event when the key is
                // missing and the request URLs contain the tracker ID.
                if (trackerId == null || trackerId.isEmpty() || encryptionKey == null || encryptionKey.isEmpty())
                    throw new AegisException(ErrorCode.PARAMS_CANT_BE_NULL.getMessage(), ErrorCode.PARAMS_CANT_BE_NULL);

                PrefsStore controller = PrefsStore.getInstance(context);

                controller.setTrackerId(trackerId);
                controller.setEncryptionKey(encryptionKey);

                // When no pf token was supplied, the SHA-256 hash of the app's signing certificate
                // is used instead. This relies on getPfToken returning a non-null string.
                if (controller.getPfToken().isEmpty())
                    controller.setPfToken(SignatureHelper.getAppSignatureHash(context));

                AegisLog.info(TAG, "Tracker ID = : " + trackerId);
                AegisLog.info(TAG, "Encryption Key = : <set>");
                AegisLog.info(TAG, "Pf Token = : " + controller.getPfToken());

                try {
                    // getResourceName throws Resources.NotFoundException for an unknown ID. The
                    // handlers below map that, read failures and malformed JSON to distinct error
                    // codes, and leave the SDK uninitialized so a later call can retry.
                    if (mContext.getResources().getResourceName(resource) != null)
                        AppTrackerProvider.load(mContext, resource);
                } catch (Resources.NotFoundException exception) {
                    AegisLog.logError(TAG, "INVALID_RESOURCE_NOT_EXIST Error");
                    throw new AegisException(ErrorCode.INVALID_RESOURCE_NOT_EXIST.getMessage(), exception, ErrorCode.INVALID_RESOURCE_NOT_EXIST);
                } catch (IOException exception) {
                    AegisLog.logError(TAG, "INVALID_RESOURCE_FORMAT Error");
                    throw new AegisException(ErrorCode.INVALID_RESOURCE_FORMAT.getMessage(), exception, ErrorCode.INVALID_RESOURCE_FORMAT);
                } catch (JsonSyntaxException exception) {
                    AegisLog.logError(TAG, "JSON_SYNTAX_ERROR Error");
                    throw new AegisException(ErrorCode.JSON_SYNTAX_ERROR.getMessage(), exception, ErrorCode.JSON_SYNTAX_ERROR);
                }
                aegisSDK = new AegisSDK();
            }
            instance = aegisSDK;
        }
        return instance;
    }

    /**
     * A non-empty apiKey replaces the global Defaults.apiKey, so it also applies to later events
     * sent with a null or empty key. Events with a null or empty name are dropped.
     */
    public void trackEvent(String apiKey, String eventName, HashMap<String, String> customAttrs) {
        if (mConfig != null && mConfig.getSdk().getStopFlag().equals("1")) {
            AegisLog.info(TAG, "SDK Initialization Stopped. trackEvent won't be sent...");
        } else {
            if (apiKey != null)
                if (!apiKey.isEmpty())
                    Defaults.apiKey = apiKey;
            if (eventName == null)
                return;
            else if (eventName.isEmpty())
                return;
            // Tags are passed in a fixed order: API key, the literal "APP", then the entry source
            // set by setAppEntryType.
            String[] tags = {Defaults.apiKey, "APP", Defaults.DEFAULT_SOURCE};
            mController.enqueue(eventName, tags, customAttrs);
        }
    }

    /**
     * Changes the global source used as the third tag of every later trackEvent call. Null or
     * empty values are ignored.
     */
    public void setAppEntryType(String source) {
        if (source == null)
            return;
        if (source.isEmpty())
            return;
        Defaults.DEFAULT_SOURCE = source;
    }

    /**
     * Like the setters below, this ignores null or empty input and persists the value in
     * PrefsStore. It needs getInstance to have set mContext first.
     */
    public void setFCMToken(String fcmToken) {
        if (fcmToken == null)
            return;
        if (fcmToken.isEmpty())
            return;
        PrefsStore.getInstance(mContext).setFcmToken(fcmToken);
    }

    public void setUserID(String lazyUserId) {
        if (lazyUserId == null)
            return;
        if (lazyUserId.isEmpty())
            return;
        PrefsStore.getInstance(mContext).setLazyUserId(lazyUserId);
    }

    /**
     * Stores the registered user ID separately from the ID stored by setUserID.
     */
    public void setRegisteredUserID(String registeredUserId) {
        if (registeredUserId == null)
            return;
        if (registeredUserId.isEmpty())
            return;
        PrefsStore.getInstance(mContext).setRegisteredUserId(registeredUserId);
    }

    /**
     * Persists the account ID through PrefsStore.setSamsungAccountId.
     */
    public void setSamsungAccountID(String accountId) {
        if (accountId == null)
            return;
        if (accountId.isEmpty())
            return;
        PrefsStore.getInstance(mContext).setSamsungAccountId(accountId);
    }
}
