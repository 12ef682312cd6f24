/*
 * Offers two unrelated helpers. The first computes a colon-separated, uppercase hex SHA-1
 * fingerprint of the app's first signing certificate. The second builds a TLS socket factory whose
 * trust managers come only from a bundled BKS keystore, chosen by the esd.api.url system property.
 * Any failure in the fingerprint path yields an empty string. Any failure while building the
 * socket factory ends the process.
 */
package com.sec.android.app.esd.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.samsungmall.R;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Helper class for creating the {@link SSLSocketFactory} used for network requests.
 * This also contains a method for getting the sha1 hash of the app's signing certificate.
 * The keystore is read from res/raw, chosen by the configured API URL.
 */

public class SslHelper {
    private Context context;

    public SslHelper( Context context) {
        this.context = context;
    }

    public String getCertificateHash() {
        String hash = "";
        try {
            // Every exception is swallowed here, so callers get an empty string and never an
            // error.
            hash = getPackageCertificateHash(context, context.getPackageName());
        }
        catch (Exception e) {
        }
        return hash;
    }

    private String getPackageCertificateHash(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        String hash = "";
        PackageInfo info;
        try {
            // If the package name cannot be resolved, the method returns an empty string.
            info = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {

            return hash;
        }

        // Only the first signature is used, even when the package has more than one.
        byte[] cert = info.signatures[0].toByteArray();
        InputStream input = new ByteArrayInputStream(cert);

        CertificateFactory cf;
        X509Certificate c;
        try {
            cf = CertificateFactory.getInstance("X509");
            c = (X509Certificate) cf.generateCertificate(input);
        } catch (CertificateException e) {
            return hash;
        }

        try {
            // The SHA-1 digest of the DER-encoded certificate is 20 bytes long, which becomes 20
            // hex pairs joined by 19 colons.
            hash = bytesToHex(MessageDigest.getInstance("SHA1").digest(c.getEncoded()));
        } catch (NoSuchAlgorithmException | CertificateEncodingException ignored) {
        }
        return hash;
    }

    /**
     * Turns each byte into exactly two uppercase hex digits and separates the pairs with colons.
     */
    private static String bytesToHex(byte[] data){
        StringBuilder hex = new StringBuilder(data.length*2);
        for(int i=0 ; i< data.length ; i++){

            String h = Integer.toHexString(((int)data[i]));

            int l = h.length();
            // A small non-negative byte such as 5 gives "5", which becomes "05" here.
            if((l == 1) ) {
                h = "0" + h;
            }
            // A negative byte is sign-extended by the int conversion, for example (byte)0xAB gives
            // "ffffffab". Keeping only the last two characters yields "ab", which is then
            // uppercased to "AB".
            if(l > 2) {
                h = h.substring(l-2,l);
            }
            hex.append(h.toUpperCase());
            if(i < (data.length-1))
                hex.append(':');
        }
        return hex.toString();
    }

    public static SSLSocketFactory createSslSocketFactory(Context context){
        SSLContext sslContext = null;
        try {
            // BKS is the Bouncy Castle keystore format that Android provides.
            KeyStore ks = KeyStore.getInstance("BKS");
            InputStream inputStream;

            // The staging keystore is only used when the API URL is the staging one
            if(System.getProperty("esd.api.url", "https://api.shop.example/api/v1.0/").equals("https://staging-api.shop.example/api/v1.0/"))
                inputStream = context.getResources().openRawResource(R.raw.esdkeystore);
            else
                inputStream = context.getResources().openRawResource(R.raw.production);

            ks.load(inputStream, "KEYSTORE_PASSWORD".toCharArray());
            inputStream.close();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
            // The trust managers are built from this keystore alone, so a server certificate must
            // chain to one of its entries.
            tmf.init(ks);
            sslContext = SSLContext.getInstance("TLS");
            // No key managers are given, so no client certificate is presented. The null random
            // source selects the default.
            sslContext.init(null, tmf.getTrustManagers(), null);
        } catch (Exception e) {
            e.printStackTrace();
            // Any setup exception kills the process instead of returning a factory.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        // This check is reached only if killProcess has not already ended the process. In that
        // case null is returned to the caller.
        if (sslContext == null)
        {
            android.os.Process.killProcess(android.os.Process.myPid());
            return null;
        }

        return sslContext.getSocketFactory();
    }
}
