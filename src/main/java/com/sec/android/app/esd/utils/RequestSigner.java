/*
 * Builds an HMAC-SHA256 request signature. sign loads a signature name and secret by decrypting
 * two string resources the first time they are needed. It then sorts the host, the uri, the uri's
 * length, the name and a 15-minute time slot in byte order, joins them with commas and signs the
 * result with the secret. The clock offset from setTimeOffset shifts the slot and is shared by all
 * callers; changing it notifies TimeChangeNotifier listeners on the main thread.
 */
package com.sec.android.app.esd.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.samsungmall.R;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class RequestSigner {

    /**
     * Milliseconds added to the device clock when the time slot is picked; 0 until setTimeOffset
     * is called.
     */
    private static long lastTimeOffset = 0;

    private static String signatureName = "";
    private static String signatureValue = "";

    private static synchronized void loadSignatureKeys() {

        // Loads again while either value is empty, so a failed decrypt is retried on the next sign
        // call; synchronized, so a second concurrent caller waits and then finds both values set.
        if (TextUtils.isEmpty(signatureName) || TextUtils.isEmpty(signatureValue)) {
            SslHelper mSsl = new SslHelper(ShoppersDelightApplication.getAppContext());

            try {
                // Each resource holds base64 text that decodes to a hex string, which decrypt
                // turns into cipher bytes; the certificate hash serves as the PBKDF2 secret.
                signatureName = EncryptionHelper.decrypt(mSsl.getCertificateHash(), ShoppersDelightApplication.getAppContext(), base64Decode(ShoppersDelightApplication.getAppContext().getString(R.string.sig_name)));
                signatureValue = EncryptionHelper.decrypt(mSsl.getCertificateHash(), ShoppersDelightApplication.getAppContext(), base64Decode(ShoppersDelightApplication.getAppContext().getString(R.string.sig_value)));
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }

        }

    }

    /**
     * Signs the host, the uri and its length, the signature name and the current 15 minute slot.
     */
    public static String sign(String host, String uri, int method){

        loadSignatureKeys();

        String sig = "";
        // The slot is adjusted milliseconds divided by 900000: for example, 1800000 ms falls in
        // slot 2, so the signature stays the same for up to 15 minutes. The uri length counts
        // chars.
        String[] params = {host, uri, Integer.toString(uri.length()),  signatureName, Long.toString((System.currentTimeMillis() + lastTimeOffset) / (1000 * 60 * 15))};
        // The pieces are signed in byte order, not in the order listed above.
        Arrays.sort(params, new BytePaddedComparator());
        RequestSigner sig_obj = new RequestSigner();
        try {
            sig = sig_obj.computeSignature(params, signatureValue);
        } catch (Exception ex) {
            // On failure the empty string is returned.
            Log.d("ApiSigner", "Exception occures id: " + ex.toString());
        }

        return sig;
    }

    /**
     * Compares strings by their default-charset bytes, padding the shorter one with zero bytes:
     * "ab" against "abc" compares 0 with 'c' at the third byte and gives -1. Bytes are signed, so
     * any byte of 0x80 or above sorts before ASCII.
     */
    static class BytePaddedComparator implements Serializable, Comparator {
        @Override
        public int compare(Object str1, Object str2) {
            return compareBytes((String) str1, (String) str2);
        }

        public int compareBytes(String str1, String str2) {
            byte[] b1 = str1.getBytes();
            byte[] b2 = str2.getBytes();
            int result = 0;
            // An empty first string sorts first, even against another empty string, and an empty
            // second string sorts last; equal non-empty strings give 0.
            if (b1.length == 0)
                result = -1;
            else if (b2.length == 0)
                result = 1;
            else {

                int newLength;
                byte[] newB1;
                byte[] newB2;
                if (b1.length > b2.length) {
                    newLength = b1.length;
                } else {
                    newLength = b2.length;
                }
                newB1 = new byte[newLength];
                newB2 = new byte[newLength];

                // copy array
                for (int i = 0; i < newLength; i++) {
                    if (i < b1.length) {
                        newB1[i] = b1[i];
                    } else {
                        newB1[i] = 0x0;
                    }

                    if (i < b2.length) {
                        newB2[i] = b2[i];
                    } else {
                        newB2[i] = 0x0;
                    }
                }
                for (int i = 0; i < newLength; i++) {
                    if (newB1[i] != newB2[i]) {
                        if (newB1[i] < newB2[i])
                            return -1;
                        else if (newB1[i] > newB2[i])
                            return 1;

                    }
                }
            }
            return result;
        }
    }

    /**
     * 1. Join the String pieces into a comma separated string and compute its HMAC-SHA256.
     * 2. Encode the byte[] from above with Base64 Encoding to get signature.
     */
    public String computeSignature(String[] params, String key)
            throws Exception {
        // For example {"a", "b"} joins to "a,b"; the HMAC key is the UTF-8 bytes of the secret
        // string.
        String data = joinParams(params);
        byte[] rawHmac = hmacSha256(data, key);
        // base64-encode the hmac
        return Base64.encodeToString(rawHmac, Base64.NO_WRAP);
    }

    private String joinParams(String[] params) {
        // params must hold at least one element, since params[0] seeds the buffer.
        StringBuffer stringBuffer = new StringBuffer(params[0]);
        for (int i = 1; i < params.length; i++) {
            stringBuffer.append(",").append(params[i]);
        }
        return stringBuffer.toString();
    }

    /**
     * Perform HMAC-SHA256 hashing of the passed in data using the passed in key.
     */
    static byte[] hmacSha256(String data, String key) throws Exception {
        Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
        SecretKeySpec secret_key = new SecretKeySpec((key).getBytes("UTF-8"), "HmacSHA256");
        sha256_HMAC.init(secret_key);
        byte[] hmac_data = sha256_HMAC.doFinal(data.getBytes("UTF-8"));
        return hmac_data;
    }

    public static void setTimeOffset(long _time_) {
        Log.d("TIME", "ApiSigner settting difference " + _time_);
        lastTimeOffset = _time_;
        // Listeners (the home screen) retry what failed under the old offset, on the main thread:
        // the offset is set from network callback threads.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                TimeChangeNotifier.getInstance().notifyListeners();
            }
        });
    }

    // True when a non-zero offset exceeds two days in either direction.
    public static boolean isTimeConflict() {
        if (lastTimeOffset != 0) {
            long timeOffset = lastTimeOffset;
            if (timeOffset > 0) {
                // 24 * 60 * 60 * 1000 * 2 = 172800000 ms, which is two days and fits in int
                // arithmetic.
                return timeOffset > (24 * 60 * 60 * 1000 * 2);
            } else {
                timeOffset = -1 * timeOffset;
                return timeOffset > (24 * 60 * 60 * 1000 * 2);
            }
        }
        return false;
    }

    public static String encode(String data) {
        String encoded = "";
        // Base64.DEFAULT wraps lines and ends with a newline, unlike the NO_WRAP used for
        // signatures.
        byte[] encodedBytes = Base64.encode(data.getBytes(), Base64.DEFAULT);
        encoded = new String(encodedBytes);
        return encoded;
    }

    public static String base64Decode(String encodeddata) {
        byte[] decodedBytes = Base64.decode(encodeddata, Base64.DEFAULT);
        // Decoded bytes are turned into text with the platform default charset.
        return new String(decodedBytes);
    }


}
