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

    public static String encrypt(Context paramContext, String content, String deskeyShared)
    {
        if (TextUtils.isEmpty(content))
        {
            return "";
        }
        Log.d(TAG, "encrypt");

        String str;
        try
        {
            byte[] arrayOfByte = encrypt(content.getBytes("utf-8"), deskeyShared.getBytes("utf-8"));
            str = byte2hex(arrayOfByte);
        }
        catch (Exception localException)
        {
            localException.printStackTrace();
            str = null;
        }
        return str;
    }

    public static String decrypt(Context paramContext, String paramString1, String paramString2)
    {
        if (TextUtils.isEmpty(paramString1))
        {
            return "";
        }
        Log.d(TAG, "decrypt");

        String str1;
        try
        {
            String str2 = new String(decrypt(hex2byte(paramString1.getBytes("utf-8")), paramString2.getBytes("utf-8")));
            str1 = str2;
        }
        catch (Exception localException)
        {
            localException.printStackTrace();
            str1 = null;
        }
        return str1;
    }

    private static byte[] encrypt(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2)
            throws Exception
    {
        SecureRandom localSecureRandom = new SecureRandom();
        SecretKey localSecretKey = SecretKeyFactory.getInstance(DES).generateSecret(new DESKeySpec(paramArrayOfByte2));
        Cipher localCipher = Cipher.getInstance(DES);
        localCipher.init(1, localSecretKey, localSecureRandom);
        return localCipher.doFinal(paramArrayOfByte1);
    }

    private static byte[] decrypt(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2)
            throws Exception
    {
        SecureRandom localSecureRandom = new SecureRandom();
        SecretKey localSecretKey = SecretKeyFactory.getInstance(DES).generateSecret(new DESKeySpec(paramArrayOfByte2));
        Cipher localCipher = Cipher.getInstance(DES);
        localCipher.init(2, localSecretKey, localSecureRandom);
        return localCipher.doFinal(paramArrayOfByte1);
    }

    private static String byte2hex(byte[] paramArrayOfByte)
    {
        String str1 = "";
        for (int i = 0; ; i++)
        {
            if (i >= paramArrayOfByte.length)
            {
                return str1.toUpperCase();
            }
            String str2 = Integer.toHexString(0xFF & paramArrayOfByte[i]);
            if (str2.length() == 1)
            {
                str1 = str1 + "0" + str2;
            }
            else
            {
                str1 = str1 + str2;
            }
        }
    }

    private static byte[] hex2byte(byte[] paramArrayOfByte)
    {
        if ((paramArrayOfByte.length % 2) != 0)
            throw new IllegalArgumentException("长度不是偶数");
        byte[] arrayOfByte = new byte[paramArrayOfByte.length / 2];
        int i = 0;
        while (true)
        {
            if (i >= paramArrayOfByte.length)
            {
                return arrayOfByte;
            }
            String str = new String(paramArrayOfByte, i, 2);
            arrayOfByte[(i / 2)] = ((byte)Integer.parseInt(str, 16));
            i += 2;
        }
    }

    public static String generateRandomUUID()
    {
        String str1 = UUID.randomUUID().toString();
        String str2 = str1.substring(9, 13);
        String str3 = str1.substring(14, 18);
        String str4 = str1.substring(19, 23);
        String str5 = str1.substring(24);
        return str1.substring(0, 8) + str2 + str3 + str4 + str5;
    }

    public static String generateMD5(String value)
    {
        if (TextUtils.isEmpty(value))
        {
            return null;
        }

        String str = null;
        byte[] arrayOfByte = value.getBytes();
        try
        {
            MessageDigest localMessageDigest = MessageDigest.getInstance("MD5");
            localMessageDigest.update(arrayOfByte);
            str = byteToHexString(localMessageDigest.digest());
        }
        catch (NoSuchAlgorithmException localNoSuchAlgorithmException)
        {
            localNoSuchAlgorithmException.printStackTrace();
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

            if (fileLen <= 384)
            {
                byte[] arrayOfByte1 = new byte[(int) fileLen];
                int j = raf.read(arrayOfByte1);
                if (j != -1)
                {
                    digest.update(arrayOfByte1, 0, j);
                }
            }
            else
            {
                // Large files: hash a sample from the start, the middle and the end
                byte[] arrayOfByte2 = new byte[128];
                raf.skipBytes(200);
                int k = raf.read(arrayOfByte2);
                if (k != -1)
                {
                    digest.update(arrayOfByte2, 0, k);
                }

                byte[] arrayOfByte3 = new byte[128];
                long i1 = fileLen / 2 - 64;
                raf.seek(i1);
                Log.i(TAG, "getFileMD5->seek to offset: %d" + i1);

                int i2 = raf.read(arrayOfByte3);
                if (i2 != -1)
                {
                    digest.update(arrayOfByte3, 0, i2);
                }

                byte[] arrayOfByte4 = new byte[128];
                long i3 = fileLen - 128;
                raf.seek(i3);
                Log.i(TAG, "getFileMD5->seek to offset: %d" + i3);

                int i4 = raf.read(arrayOfByte4);
                if (i4 != -1)
                {
                    digest.update(arrayOfByte4, 0, i4);
                }

            }
            String value = byteToHexString(digest.digest());
            return value;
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

    public static String generateMD5FromBytes(byte[] paramArrayOfByte)
    {
        String str = null;
        if (paramArrayOfByte == null)
        {
            return str;
        }
        try
        {
            MessageDigest localMessageDigest = MessageDigest.getInstance("MD5");
            localMessageDigest.update(paramArrayOfByte);
            str = byteToHexString(localMessageDigest.digest());
        }
        catch (NoSuchAlgorithmException localNoSuchAlgorithmException)
        {
            localNoSuchAlgorithmException.printStackTrace();
        }
        return str;
    }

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
