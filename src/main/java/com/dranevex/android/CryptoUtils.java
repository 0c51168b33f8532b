package com.dranevex.android;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import com.sellelor.uc.base.util.StringUtil;

/**
 * Digest and DES encryption of the device-id request. The DES key is not in the tree: it is the
 * setting (system property) fid.des.key, which the receiving server shares.
 */
public class CryptoUtils {

    public static String sha1Hex(String text) {
        return StringUtil.getSignature(text, "SHA1");
    }

    /** DES/ECB/PKCS5 of the UTF-8 text, Base64 without line breaks. */
    public static String desEncrypt(String text) throws Exception {
        String key = System.getProperty("fid.des.key");
        if (key == null) {
            throw new IllegalStateException("no fid.des.key setting");
        }
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))));
        return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }
}
