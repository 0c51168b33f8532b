package cn.dranevex.mobileoa.util;

import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypts what the app sends the OA server in confidence (names, phone numbers, passwords) with
 * the server's RSA public key (RSA/ECB/PKCS1Padding, long texts block by block, result in
 * base64). The key is a setting: the system property "oa.rsa.publicKey", base64 of its X.509
 * form. Without a usable key the text cannot be encrypted and null is returned.
 */
public class RSAUtilNew {

    public static final String PUBLIC_KEY_SETTING = "oa.rsa.publicKey";

    public static String encryptByPublic(String text) {
        if (text == null) {
            return null;
        }
        String key = System.getProperty(PUBLIC_KEY_SETTING);
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        try {
            PublicKey publicKey = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            int block = ((RSAPublicKey) publicKey).getModulus().bitLength() / 8 - 11;
            byte[] data = text.getBytes(StandardCharsets.UTF_8);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; i < data.length || i == 0; i += block) {
                out.write(cipher.doFinal(data, i, Math.min(block, data.length - i)));
            }
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
