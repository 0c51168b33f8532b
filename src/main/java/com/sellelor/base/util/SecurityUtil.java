/*
 * Provides string and byte helpers: DES encryption and decryption of text as hex strings, random
 * UUID strings without hyphens, MD5 and SHA1 hex digests of strings, bytes and files, and a
 * comparison of a given hash with the MD5 of the device signature info. Text encryption runs UTF-8
 * bytes through the private DES cipher and then byte2hex, and decryption reverses the chain
 * through hex2byte. The MD5 helpers all format their digest with byteToHexString. No state is
 * shared between calls.
 */
package com.sellelor.base.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.sellelor.base.local.DeviceUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class SecurityUtil
{
    private static final String DES = "DES";
    private static final String TAG = "SecurityUtil";

    /**
     * Returns "" for null or empty content, and null if anything throws, including a key that
     * DESKeySpec rejects for having fewer than 8 bytes. Otherwise the result is uppercase hex, two
     * characters per cipher byte, which decrypt accepts back with the same key.
     */
    public static String encrypt(Context context, String content, String deskeyShared)
    {
        if (TextUtils.isEmpty(content))
        {
            return "";
        }
        Log.d(TAG, "encrypt");

        String str;
        try
        {
            byte[] encrypted = encrypt(content.getBytes("utf-8"), deskeyShared.getBytes("utf-8"));
            str = byte2hex(encrypted);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            str = null;
        }
        return str;
    }

    /**
     * Mirrors encrypt: the hex text is turned back into cipher bytes by hex2byte before
     * decryption, so odd-length or non-hex input ends in the catch and yields null.
     */
    public static String decrypt(Context context, String content, String deskeyShared)
    {
        if (TextUtils.isEmpty(content))
        {
            return "";
        }
        Log.d(TAG, "decrypt");

        String str;
        try
        {
            str = new String(decrypt(hex2byte(content.getBytes("utf-8")), deskeyShared.getBytes("utf-8")));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            str = null;
        }
        return str;
    }

    private static byte[] encrypt(byte[] data, byte[] key)
            throws Exception
    {
        SecureRandom secureRandom = new SecureRandom();
        // DESKeySpec takes only the first 8 bytes of the key, so keys that share those 8 bytes
        // give the same cipher.
        SecretKey secretKey = SecretKeyFactory.getInstance(DES).generateSecret(new DESKeySpec(key));
        Cipher cipher = Cipher.getInstance(DES);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, secureRandom);
        return cipher.doFinal(data);
    }

    private static byte[] decrypt(byte[] data, byte[] key)
            throws Exception
    {
        SecureRandom secureRandom = new SecureRandom();
        SecretKey secretKey = SecretKeyFactory.getInstance(DES).generateSecret(new DESKeySpec(key));
        Cipher cipher = Cipher.getInstance(DES);
        cipher.init(Cipher.DECRYPT_MODE, secretKey, secureRandom);
        return cipher.doFinal(data);
    }

    /**
     * Each byte is masked to 0 to 255 and padded to two digits, e.g. {10, -1} gives "0a" then
     * "ff", returned as "0AFF".
     */
    private static String byte2hex(byte[] bytes)
    {
        String hex = "";
        for (int i = 0; ; i++)
        {
            if (i >= bytes.length)
            {
                return hex.toUpperCase();
            }
            String digits = Integer.toHexString(0xFF & bytes[i]);
            if (digits.length() == 1)
            {
                hex = hex + "0" + digits;
            }
            else
            {
                hex = hex + digits;
            }
        }
    }

    /**
     * Reads the ASCII hex two characters at a time, e.g. "0AFF" gives {10, -1}; parseInt takes
     * either letter case, and an odd length is rejected up front.
     */
    private static byte[] hex2byte(byte[] hex)
    {
        if ((hex.length % 2) != 0)
            throw new IllegalArgumentException("长度不是偶数");
        byte[] bytes = new byte[hex.length / 2];
        int i = 0;
        while (true)
        {
            if (i >= hex.length)
            {
                return bytes;
            }
            String pair = new String(hex, i, 2);
            bytes[(i / 2)] = ((byte)Integer.parseInt(pair, 16));
            i += 2;
        }
    }

    /**
     * A standard UUID string is 36 characters with hyphens at indexes 8, 13, 18 and 23; joining
     * the five groups yields 32 hex characters.
     */
    public static String generateRandomUUID()
    {
        String uuid = UUID.randomUUID().toString();
        String group2 = uuid.substring(9, 13);
        String group3 = uuid.substring(14, 18);
        String group4 = uuid.substring(19, 23);
        String group5 = uuid.substring(24);
        return uuid.substring(0, 8) + group2 + group3 + group4 + group5;
    }

    /**
     * Returns null for null or empty input; the bytes come from the platform default charset
     * rather than an explicit UTF-8.
     */
    public static String generateMD5(String value)
    {
        if (TextUtils.isEmpty(value))
        {
            return null;
        }

        String str = null;
        byte[] bytes = value.getBytes();
        try
        {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(bytes);
            str = byteToHexString(messageDigest.digest());
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        return str;
    }

    public static String generateMD5FromFile(File file)
    {
        MessageDigest digest = null;
        RandomAccessFile raf = null;
        try
        {
            digest = MessageDigest.getInstance("MD5");
            raf = new RandomAccessFile(file, "r");
            long fileLen = file.length();

            // Files of 384 bytes or less are hashed whole, so the result equals the plain MD5 of
            // the file.
            if (fileLen <= 384)
            {
                byte[] whole = new byte[(int) fileLen];
                int wholeRead = raf.read(whole);
                if (wholeRead != -1)
                {
                    digest.update(whole, 0, wholeRead);
                }
            }
            else
            {
                // Large files: hash a sample from the start, the middle and the end
                byte[] head = new byte[128];
                // For a 1000-byte file this samples bytes 200 to 327, then 436 to 563 (1000/2 -
                // 64), then the last 128, bytes 872 to 999. The digest therefore differs from a
                // full-file MD5 and ignores changes outside those windows.
                raf.skipBytes(200);
                int headRead = raf.read(head);
                if (headRead != -1)
                {
                    digest.update(head, 0, headRead);
                }

                byte[] middle = new byte[128];
                long middleOffset = fileLen / 2 - 64;
                raf.seek(middleOffset);
                Log.i(TAG, "getFileMD5->seek to offset: %d" + middleOffset);

                int middleRead = raf.read(middle);
                if (middleRead != -1)
                {
                    digest.update(middle, 0, middleRead);
                }

                byte[] tail = new byte[128];
                long tailOffset = fileLen - 128;
                raf.seek(tailOffset);
                Log.i(TAG, "getFileMD5->seek to offset: %d" + tailOffset);

                int tailRead = raf.read(tail);
                if (tailRead != -1)
                {
                    digest.update(tail, 0, tailRead);
                }

            }
            // An open or read error returns null, and the finally block closes the file on every
            // path.
            return byteToHexString(digest.digest());
        }
        catch (Exception e)
        {
            Log.e(TAG, "generateFileMd5->exception msg = %s" + e.getMessage());
            return null;
        }
        finally
        {
            try
            {
                if (raf != null)
                {
                    raf.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same digest as generateMD5 but over raw bytes, with null input giving null; an empty array
     * is still hashed.
     */
    public static String generateMD5FromBytes(byte[] bytes)
    {
        String str = null;
        if (bytes == null)
        {
            return str;
        }
        try
        {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(bytes);
            str = byteToHexString(messageDigest.digest());
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Formats exactly the first 16 bytes, the length of an MD5 digest, as 32 lowercase hex digits:
     * the high nibble is taken by the unsigned shift and mask, the low nibble by the mask, e.g.
     * byte -1 becomes "ff".
     */
    private static String byteToHexString(byte[] tmp)
    {
        char[] hexDigits =
                {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
        char str[] = new char[16 * 2];
        int k = 0;
        for (int i = 0; i < 16; i++)
        {
            byte byte0 = tmp[i];
            str[k++] = hexDigits[byte0 >>> 4 & 0xf];
            str[k++] = hexDigits[byte0 & 0xf];
        }
        return new String(str);
    }

    /**
     * Returns true only when s is non-null, the MD5 of DeviceUtil.getSignatureInfo could be
     * computed, and the two differ ignoring case. A null hash or any exception gives false, so
     * failure is never reported as a mismatch.
     */
    public static boolean isSecondPack(Context paramContext, String s)
    {
        String str1;
        boolean flag;
        if (s == null)
            flag = false;
        else
            try
            {
                str1 = generateMD5FromBytes(DeviceUtil.getSignatureInfo(paramContext));
                if (str1 == null)
                {
                    flag = false;
                }
                else
                {
                    flag = !s.equalsIgnoreCase(str1);
                }
            }
            catch (Exception exception)
            {
                Log.i(TAG, "isSecondPack->exception: " + exception.getMessage());
                flag = false;
            }
        return flag;
    }

    /**
     * Mode 1 selects SHA1, with 20 bytes or 40 hex characters, and any other value selects MD5,
     * with 16 bytes or 32 hex characters. The value is read as UTF-8.
     */
    public static String getSignature(String value, int mode)
    {
        MessageDigest messagedigest = null;
        try
        {
            messagedigest = MessageDigest.getInstance(mode == 1 ? "SHA1" : "MD5");
            messagedigest.reset();
            messagedigest.update(value.getBytes("UTF-8"));
        }
        catch (NoSuchAlgorithmException e)
        {
            Log.e(TAG, "NoSuchAlgorithmException caught!");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        byte[] byteArray = messagedigest.digest();
        StringBuffer md5StrBuff = new StringBuffer();
        // Bytes below 16 get a leading zero so every byte takes two characters, e.g. 5 becomes
        // "05".
        for (int i = 0; i < byteArray.length; i++)
        {
            if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
            {
                md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
            }
            else
            {
                md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
            }
        }
        return md5StrBuff.toString().toLowerCase();
    }

}
