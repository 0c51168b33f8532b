package cn.dranevex.mobileoa.util;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Opens the fields that the OA server sends encrypted (AES/ECB/PKCS5Padding, base64). The key
 * is a setting: the system property "oa.aes.key", base64 of the key's bytes. Text that does not
 * decrypt with it gives null.
 */
public class AESForField {

    public static final String KEY_SETTING = "oa.aes.key";

    public static String decrypt(String base64) {
        String key = System.getProperty(KEY_SETTING);
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(base64)) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.decode(key, Base64.DEFAULT), "AES"));
            return new String(cipher.doFinal(Base64.decode(base64, Base64.DEFAULT)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
