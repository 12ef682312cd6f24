/*
 * Computes an upper-case hex SHA-256 of the app's first signing certificate, which AegisSDK uses
 * as the default pf token. It also provides the hex-to-string decoding that NetworkClient uses for
 * the keystore password.
 */
package com.sec.aegis.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SignatureHelper {
    /**
     * Returns null when the package lookup or the digest fails, or when no signature is found.
     */
    public static String getAppSignatureHash(Context context) {
        try {
            return signDigest(context, context.getPackageName(), "SHA-256");
        } catch (Exception e) {
            AegisLog.logException(e);
        }
        return null;
    }

    private static String signDigest(Context context, String packageName, String digest) throws NoSuchAlgorithmException {
        Signature sig = getSignature(context, packageName);
        String signature = null;
        if (sig != null) {
            byte[] signatureBytes = sig.toByteArray();
            MessageDigest md = MessageDigest.getInstance(digest);
            md.update(signatureBytes);
            signature = toHex(md.digest());
        }
        return signature;
    }

    private static Signature getSignature(Context context, String packageName) {
        if (context == null || packageName == null) return null;
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) return null;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);
            // Only the first signature is used, so for multi-signer apps the hash covers one
            // certificate.
            return packageInfo.signatures[0];
        } catch (Exception exception) {
            AegisLog.logException(exception);
        }
        return null;
    }

    /**
     * Adding 0x100 forces three hex digits, and substring(1) keeps the last two. For example, byte
     * 0x0A gives 266, then "10a", then "0A".
     */
    private static String toHex(byte bytes[]) {
        StringBuffer hexString = new StringBuffer();
        for (byte d : bytes) {
            hexString.append(Integer.toString((d & 0xff) + 0x100, 16).substring(1).toUpperCase());
        }
        return hexString.toString();
    }

    /**
     * Expects an even number of hex digits, and an odd length makes substring throw.
     * Byte.parseByte accepts pairs only up to "7f", and higher pairs throw NumberFormatException.
     * The bytes become a String in the default charset, for example "4142" gives "AB".
     */
    public static String hexToBytes(String hex) {
        byte[] bts = new byte[hex.length() / 2];
        for (int i = 0, j = 0; j < hex.length(); j += 2, i++) {
            bts[i] = (byte) Byte.parseByte(hex.substring(j, j+2), 16);
        }
        return new String(bts);
    }
}
