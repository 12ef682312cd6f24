/*
 * Builds one shared Retrofit/OkHttp client and uses it to send signed event payloads and to fetch
 * remote configuration. The first call to getInstance stores the application context and runs the
 * constructor. The constructor reads the staging flag and base URL from PrefsStore through that
 * context, so the flag must already be written before that first call. Outside staging, TLS trust
 * is limited to the certificates in a keystore bundled as a raw resource. Each request builds its
 * full URL from NetworkUtils.getBaseUrl and the tracker ID stored in PrefsStore, then runs
 * asynchronously through the caller's callback.
 */
package com.sec.aegis.network;

import android.content.Context;

import com.google.gson.Gson;
import com.sec.aegis.R;
import com.sec.aegis.beans.GetConfigBean;
import com.sec.aegis.beans.PayloadBean;
import com.sec.aegis.constants.Defaults;
import com.sec.aegis.database.PrefsStore;
import com.sec.aegis.utils.AegisLog;
import com.sec.aegis.utils.HmacSigner;
import com.sec.aegis.utils.NetworkUtils;
import com.sec.aegis.utils.SignatureHelper;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetworkClient {

    private static String TAG = NetworkClient.class.getSimpleName();

    /**
     * Single shared instance, created lazily by getInstance.
     */
    private static NetworkClient instance;
    private Retrofit retrofit;
    /**
     * Set only on the first getInstance call. The constructor and every request read settings
     * through it.
     */
    private static Context appContext;

    /**
     * Private constructor, run once from getInstance after appContext is set. Whether the staging
     * flag was on at that moment decides the TLS setup for the life of the process.
     */
    private NetworkClient() {

        OkHttpClient client;
        HttpLoggingInterceptor interceptor;
        SSLSocketFactory sslSocketFactory = null;

        interceptor = new HttpLoggingInterceptor();

        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        X509TrustManager x509TrustManager = null;

        // Retrofit needs a base URL at build time. The endpoints pass absolute URLs, so this value
        // only satisfies the builder.
        String baseUrl = NetworkUtils.getBaseUrl(appContext);

        // Trust only the certificates from the bundled keystore
        try {
            // Loads the bundled BKS keystore. Its password is obtained by passing the hex literal
            // through SignatureHelper.hexToBytes and converting the result to a char array.
            InputStream is = appContext.getResources().openRawResource(R.raw.aegis_ssl_cert);
            KeyStore keyStore = KeyStore.getInstance("BKS");
            keyStore.load(is, SignatureHelper.hexToBytes("61656769734032303138").toCharArray());
            is.close();

            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance("X509");
            trustManagerFactory.init(keyStore);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            // OkHttp's sslSocketFactory(factory, trustManager) overload needs the matching
            // X509TrustManager. Anything other than exactly one such manager throws
            // IllegalStateException, which the catch below does not cover, so it escapes the
            // constructor.
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:"
                        + Arrays.toString(trustManagers));
            }
            x509TrustManager = (X509TrustManager) trustManagers[0];

            SSLContext sslContext = SSLContext.getInstance("TLS");
            // The SSL context uses the same trust managers, so only certificates in the bundled
            // keystore are accepted by the socket factory.
            sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
            sslSocketFactory = sslContext.getSocketFactory();
        } catch (IOException | NoSuchAlgorithmException | CertificateException | KeyStoreException | KeyManagementException exception) {
            AegisLog.logException(exception);
        }

        // The staging server is reached without the pinned socket factory
        boolean isStagingSupported = PrefsStore.getInstance(appContext).isEnableStaging();
        // Without staging, connections use the keystore-backed factory and trust manager. With
        // staging, OkHttp keeps its default platform trust. Both clients use the timeouts from
        // Defaults, in seconds.
        if (!isStagingSupported) {
            client = clientBuilder
                    .connectTimeout(Defaults.DEFAULT_ACTIVITY_TIMEOUT, TimeUnit.SECONDS)
                    .readTimeout(Defaults.DEFAULT_FRAGMENT_TIMEOUT, TimeUnit.SECONDS)
                    .sslSocketFactory(sslSocketFactory, x509TrustManager)
                    .build();
        } else {
            client = clientBuilder
                    .connectTimeout(Defaults.DEFAULT_ACTIVITY_TIMEOUT, TimeUnit.SECONDS)
                    .readTimeout(Defaults.DEFAULT_FRAGMENT_TIMEOUT, TimeUnit.SECONDS)
                    .build();
        }


        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();
    }

    /**
     * Synchronized, so only one instance is ever created. Contexts passed on later calls are
     * ignored.
     */
    public static synchronized NetworkClient getInstance(Context context) {
        if (instance == null) {
            appContext = context;
            instance = new NetworkClient();
        }
        return instance;
    }

    /**
     * Sends one event payload asynchronously. If no encryption key is stored, or it is empty, the
     * method returns without enqueuing anything and the callback is never invoked.
     */
    public void sendRequest(Callback<PayloadBean.Response> callback, PayloadBean payload) {
        PrefsStore controller = PrefsStore.getInstance(appContext);
        String encryptionKey = controller.getEncryptionKey();
        if (encryptionKey == null)
            return;
        if (encryptionKey.isEmpty())
            return;
        EndPointInterface endPointInterface = retrofit.create(EndPointInterface.class);
        // The service path is set on the payload before it is serialized, so the signed JSON
        // includes it. For tracker ID "T1" the request goes to the base URL plus
        // "ingestion/T1/v2".
        String serviceUrl = "ingestion/" + controller.getTrackerId() + "/v2";
        String baseUrl = NetworkUtils.getBaseUrl(appContext) + serviceUrl;
        payload.setService(serviceUrl);
        String versionName = NetworkUtils.getSdkVersion() + "." + NetworkUtils.getRevision();
        String payloadJson = new Gson().toJson(payload);
        // Computes the security_token as a lowercase hex HMAC-SHA256 of the Gson JSON of the
        // payload, keyed with the stored encryption key.
        String securityToken = HmacSigner.sign(payloadJson, controller.getEncryptionKey());
        Call<PayloadBean.Response> call = endPointInterface.sendEvent(controller.getPfToken(), securityToken, baseUrl, payload);
        call.enqueue(callback);
    }

    /**
     * Requests the remote config for the stored tracker ID, for example base URL plus
     * "ingestion/config/T1", with SDKVersion "1.4.0". The result goes to the callback
     * asynchronously.
     */
    public void getConfig(Callback<GetConfigBean> callback) {
        PrefsStore controller = PrefsStore.getInstance(appContext);
        EndPointInterface endPointInterface = retrofit.create(EndPointInterface.class);
        String baseUrl = NetworkUtils.getBaseUrl(appContext) + "ingestion/config/" + controller.getTrackerId();
        String sdkVersion = NetworkUtils.getSdkVersion() + "." + NetworkUtils.getRevision();
        Call<GetConfigBean> call = endPointInterface.getConfig(baseUrl, sdkVersion);
        call.enqueue(callback);
    }
}
