/*
 * Adds timestamp and token headers to each OkHttp 3 request. The token is the lowercase hex MD5
 * digest of the app key, a hyphen and the timestamp.
 */
package com.sellelor.analytics.util.http.intercepter2;

import android.text.TextUtils;

import com.sellelor.analytics.qsanalytics.Constants;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class TokenInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        // The time is read once, so the hashed value and the timestamp header always agree.
        long timestamp = System.currentTimeMillis();
        String md5 = generateMD5(Constants.appKey + "-" + timestamp);

        Request modifiedRequest = chain.request().newBuilder()
                .addHeader("token", md5.toLowerCase())
                .addHeader("timestamp", String.valueOf(timestamp))
                .build();

        // Continues the chain with the stamped copy; the original Request object is left
        // unchanged.
        return chain.proceed(modifiedRequest);
    }

    private String generateMD5(String token) {
        if (TextUtils.isEmpty(token)) {
            return null;
        }

        String generateStr = null;
        // The string is converted with the platform default charset before hashing.
        byte[] bytes = token.getBytes();
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(bytes);
            generateStr = byteToHexString(messageDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return generateStr;
    }

    private String byteToHexString(byte[] bytes) {
        char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        char[] resultCharArray = new char[16 * 2];
        int index = 0;
        for (byte b : bytes) {
            // The byte is promoted to a sign-extended int before the shift, so the mask is what
            // keeps the index in 0..15. For example, -1 (0xFF) maps to 'f','f'.
            resultCharArray[index++] = hexDigits[b >>> 4 & 0xf];
            resultCharArray[index++] = hexDigits[b & 0xf];
        }

        return new String(resultCharArray);
    }
}
