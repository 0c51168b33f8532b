/*
 * Stamps every outgoing OkHttp 2 request with a timestamp header and a token header. The token
 * holds the lowercase hex MD5 of the app key, a hyphen and that same timestamp.
 */
package com.sellelor.analytics.util.http.intercepter;

import android.text.TextUtils;

import com.sellelor.analytics.qsanalytics.Constants;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class TokenInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        // Both headers use this one millisecond value, so the token always matches the timestamp
        // sent beside it.
        long timestamp = System.currentTimeMillis();
        String md5 = generateMD5(Constants.appKey + "-" + timestamp);

        // addHeader appends, so a request that already has these headers will carry them twice.
        Request modifiedRequest = chain.request().newBuilder()
                .addHeader("token", md5.toLowerCase())
                .addHeader("timestamp", String.valueOf(timestamp))
                .build();

        return chain.proceed(modifiedRequest);
    }

    private String generateMD5(String token) {
        // The input always contains a hyphen, so this empty check does not trigger when called
        // from intercept.
        if (TextUtils.isEmpty(token)) {
            return null;
        }

        String generateStr = null;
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
        // The array holds 32 characters, exactly two for each of the 16 bytes an MD5 digest
        // produces.
        char[] resultCharArray = new char[16 * 2];
        int index = 0;
        for (byte b : bytes) {
            // Each byte yields two hex digits, high nibble first. Masking with 0xf drops the sign
            // bits, so byte 0xAB (-85) gives 'a' then 'b'.
            resultCharArray[index++] = hexDigits[b >>> 4 & 0xf];
            resultCharArray[index++] = hexDigits[b & 0xf];
        }

        return new String(resultCharArray);
    }
}
