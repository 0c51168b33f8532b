/*
 * Encrypts and decrypts strings with DES under one key held in a static field, writing and reading
 * uppercase hex text. Public encrypt clears the cached key and reloads it through init before
 * every call, while decrypt reloads only when the cache is empty, so both use the key from
 * getDesKeyFromLocal. Text becomes UTF-8 bytes, passes through the byte-level cipher helpers, and
 * is hex-encoded on the way out and hex-decoded on the way in.
 */
package com.sellelor.uc.base.util;

import android.content.Context;
import android.util.Log;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * des加解密
 * @ClassName DESEncryptUtil
 *
 */
public class DESEncryptUtil {

    private static final String TAG = DESEncryptUtil.class.getSimpleName();

    private static String desKey = "";

    private static final String DES = "DES";

    public static String encrypt(Context context, String src) {
        if (VerifyUtil.isNull(src)) {
            return "";
        }
        // Clearing the cache here makes init reload the key on every encryption.
        desKey = "";
        Log.d(TAG, "encrypt->deskeyShared===" + desKey);
        init(context);
        try {
            byte[] res = encrypt(src.getBytes("utf-8"), desKey.getBytes("utf-8"));
            return byte2hex(res);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as a key shorter than the eight bytes DESKeySpec needs, yields
            // null rather than an exception.
            return null;
        }
    }

    public static String decrypt(Context context, String src) {
        if (VerifyUtil.isNull(src)) {
            return "";
        }
        init(context);
        Log.d(TAG, "decrypt->deskey ready");
        String res = null;
        try {
            // The plaintext bytes are turned back into a String with the platform default charset;
            // on failure res stays null.
            res = new String(decrypt(hex2byte(src.getBytes("utf-8")), desKey.getBytes("utf-8")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    private static void init(Context context) {
        if (desKey == null || desKey.equals("")) {
            desKey = getDesKeyFromLocal(context);
            Log.d(TAG, "init->getDesKeyFromLocal->deskey loaded");
        }
    }

    private static byte[] encrypt(byte[] src, byte[] key) throws Exception {
        SecureRandom sr = new SecureRandom();
        DESKeySpec dks = new DESKeySpec(key);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(DES);
        SecretKey securekey = keyFactory.generateSecret(dks);
        Cipher cipher = Cipher.getInstance(DES);
        cipher.init(Cipher.ENCRYPT_MODE, securekey, sr);

        return cipher.doFinal(src);
    }

    private static byte[] decrypt(byte[] src, byte[] key) throws Exception {
        SecureRandom sr = new SecureRandom();
        DESKeySpec dks = new DESKeySpec(key);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(DES);
        SecretKey securekey = keyFactory.generateSecret(dks);
        Cipher cipher = Cipher.getInstance(DES);
        cipher.init(Cipher.DECRYPT_MODE, securekey, sr);

        return cipher.doFinal(src);
    }

    private static String byte2hex(byte[] b) {
        String tmp = "";
        String result = "";
        for (int n = 0; n < b.length; n++) {
            // Masking with 0xFF turns a signed byte into 0–255; for bytes {-1, 10} this gives "ff"
            // and "a", padded to "ff0a" and returned as "FF0A".
            tmp = (Integer.toHexString(b[n] & 0XFF));
            if (tmp.length() == 1) {
                result = result + "0" + tmp;
            } else {
                result = result + tmp;
            }
        }
        return result.toUpperCase();
    }

    private static byte[] hex2byte(byte[] b) {
        // Each byte takes two hex characters, so odd-length input is rejected before parsing.
        if ((b.length % 2) != 0) {
            throw new IllegalArgumentException("长度不是偶数");
        }
        byte[] b2 = new byte[b.length / 2];
        for (int n = 0; n < b.length; n += 2) {
            String item = new String(b, n, 2);
            // "0A" parses to 10; values above 127 wrap to negative bytes through the cast.
            b2[n / 2] = (byte) Integer.parseInt(item, 16);
        }
        return b2;
    }

    private static String getDesKeyFromLocal(Context context) {
        String des = "DES_KEY_PLACEHOLDER";
        return des;
    }
}
