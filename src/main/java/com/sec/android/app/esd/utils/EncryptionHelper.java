/*
 * Decrypts a hex string with AES in CBC mode, using a 256-bit key derived by PBKDF2 from the
 * caller's secret. Salt and IV both come from the leading bytes of the app's certificate hash.
 * decrypt turns the hex into bytes, decryptWithKey derives the key and IV, and runCipher does the
 * cipher work. Every call recomputes the hash, salt and key.
 */
package com.sec.android.app.esd.utils;

import android.content.Context;

import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionHelper {

    private static String decryptWithKey(String secretKey, Context mContext, byte[] encypted) {

        // 32 bytes becomes keyLength * 8 = 256 bits in deriveKey, giving an AES-256 key.
        SecretKey key = deriveKey(secretKey, 32, mContext);
        byte[] decrypted = decryptBytes(encypted, getIv(mContext), key);
        String decrypted_message =
                new String(decrypted, Charset.forName("UTF-8"));
        return decrypted_message;
    }

    public static String decrypt(String secretKey, Context mContext, String encypted) {

        byte[] encyptedBytes = hexToBytes(encypted);

        return decryptWithKey(secretKey, mContext, encyptedBytes);
    }

    /**
     * Reads two hex digits per byte, upper or lower case. For example "0aff" gives an array of
     * length 2: "0a" becomes 10, and "ff" becomes 255, stored as byte -1.
     */
    public static byte[] hexToBytes(String encrypted) {
        int l = encrypted.length();
        byte[] data = new byte[l / 2];
        // a trailing odd character is ignored
        for (int i = 0; i + 1 < l; i += 2) {
            data[i / 2] = (Integer.valueOf(encrypted.substring(i, i + 2), 16))
                    .byteValue();
        }
        return data;
    }

    private static byte[] getIv(Context mContext) {
        byte[] iv = new byte[16];
        // The IV is the first 16 bytes of the hash, which are also the first 16 bytes of the
        // 32-byte salt.
        fillFromDeviceKey("iv", iv, mContext);
        return iv;
    }

    private static byte[] runCipher(byte[] data, SecretKey key, byte[] iv, boolean encrypt) {
        try {
            // Uses the "BC" provider; if that provider is not installed, getInstance throws
            // NoSuchProviderException.
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7PADDING", "BC");
            int mode = encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
            cipher.init(mode, key, new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (NoSuchAlgorithmException e) {
            ErrorLogger.logException(e);
        } catch (InvalidKeyException e) {
            ErrorLogger.logException(e);
        } catch (InvalidAlgorithmParameterException e) {
            ErrorLogger.logException(e);
        } catch (NoSuchPaddingException e) {
            ErrorLogger.logException(e);
        } catch (BadPaddingException e) {
            ErrorLogger.logException(e);
        } catch (NoSuchProviderException e) {
            ErrorLogger.logException(e);
        } catch (IllegalBlockSizeException e) {
            ErrorLogger.logException(e);
        }
        // Reached only after one of the caught exceptions, such as a padding failure caused by a
        // wrong key; the log hook does nothing, so null is the only sign of failure.
        return null;
    }

    private static byte[] decryptBytes(byte[] data, byte[] iv, SecretKey key) {
        return runCipher(data, key, iv, false);
    }

    // Fills arr with the leading bytes of the certificate hash.
    private static void fillFromDeviceKey(String one, byte[] arr, Context mContext) {
        SslHelper mSslhelper = new SslHelper(mContext);
        // Copies raw bytes of the hash string in the platform default charset; the string needs at
        // least arr.length bytes (32 for the salt), or the loop throws
        // ArrayIndexOutOfBoundsException.
        byte[] key = mSslhelper.getCertificateHash().getBytes();
        for (int i = 0; i < arr.length; i++) {
            arr[i] = key[i];
        }
    }

    private static SecretKey deriveKey(String pin, int keyLength, Context mContext) {
        // Runs 100 PBKDF2 iterations over the secret's characters.
        PBEKeySpec keySpec = new PBEKeySpec(pin.toCharArray(), getSalt(mContext), 100, keyLength * 8);
        try {
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            byte[] keyBytes = keyFactory.generateSecret(keySpec).getEncoded();
            return new SecretKeySpec(keyBytes, "AES");
        } catch (Exception e) {
            // Unlike cipher failures, key derivation failures are not logged and turned into null
            // but rethrown unchecked to the caller.
            throw new RuntimeException("Deal with exceptions properly!", e);
        }
    }

    private static byte[] getSalt(Context mContext) {
        byte[] salt = new byte[32];
        fillFromDeviceKey("salt", salt, mContext);
        return salt;
    }

}
