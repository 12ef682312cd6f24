/*
 * Produces the HMAC-SHA256 request signature that NetworkClient sends as security_token, encoded
 * as lowercase hex.
 */
package com.sec.aegis.utils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.util.Formatter;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacSigner {

    /**
     * Both the key and the data are turned into bytes with the platform default charset, so the
     * same strings must be encoded the same way on the server side.
     */
    private static String computeHmac(String data, final String key) throws SignatureException, NoSuchAlgorithmException, InvalidKeyException {
        SecretKeySpec signingKey = new SecretKeySpec(key.getBytes(), "HmacSHA256");
        // Get an HmacSHA256 Mac instance and initialize with the signing key
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(signingKey);
        // Compute the hmac on input data bytes
        byte[] rawHmac = mac.doFinal(data.getBytes());
        return toHex(rawHmac);
    }

    /**
     * Writes each byte as two hex digits. Formatter treats a negative byte as unsigned, so -1
     * becomes "ff". A 32-byte HMAC gives 64 characters.
     */
    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        Formatter formatter = new Formatter(sb);
        for (byte b : bytes) {
            formatter.format("%02x", b);
        }
        String result = sb.toString();
        formatter.close();
        return result;
    }

    /**
     * Returns null instead of throwing if the algorithm or key is rejected. In that case
     * NetworkClient sends a null security_token.
     */
    public static String sign(String input, final String key) {
        String security_token = null;
        try {
            security_token = HmacSigner.computeHmac(input, key);
        } catch (InvalidKeyException | SignatureException | NoSuchAlgorithmException exception) {
            AegisLog.logException(exception);
        }
        return security_token;
    }
}
