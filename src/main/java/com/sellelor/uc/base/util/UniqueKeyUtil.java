/*
 * Produces identifiers and digests: a random UUID with no dashes, and MD5 of a string, a byte
 * array or sampled parts of a file. Every digest is rendered by byteToHexString as lowercase hex.
 * isSecondPack compares the MD5 of the signature bytes from DeviceUtil against a fixed value.
 * Failures yield null from the digest methods and true from isSecondPack.
 */
package com.sellelor.uc.base.util;

import android.content.Context;
import android.text.TextUtils;

import com.sellelor.uc.base.log.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class UniqueKeyUtil
{
    private static final String TAG = "UniqueKeyUtil";

    private UniqueKeyUtil()
    {

    }

    /**
     * 随机生成UUID
     * 
     * @return String
     */
    public static String generateRandomUUID()
    {
        // remove the "-" separators
        String uuid = UUID.randomUUID().toString();
        // The 36-character UUID has dashes at indexes 8, 13, 18 and 23. Joining the five pieces
        // gives 32 hex characters.
        uuid = uuid.substring(0, 8) + uuid.substring(9, 13) + uuid.substring(14, 18) + uuid.substring(19, 23)
                + uuid.substring(24);

        return uuid;
    }

    /**
     * 生成MD5摘要值
     * @param str String
     * @return String
     */
    public static String generateMD5(String str)
    {
        // Null or empty input returns null, not the digest of an empty string.
        if (TextUtils.isEmpty(str))
            return null;
        String md5Str = null;
        // getBytes uses the platform default charset, which is UTF-8 on Android.
        byte[] src = str.getBytes();
        try
        {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(src);
            byte[] digest = md.digest();
            md5Str = byteToHexString(digest);
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }

        return md5Str;
    }
    
    /**
     * 生成文件的MD5 摘要值（大文件只取开头、中间、结尾各128字节）
     * @param file 待转的文件
     */
    public static String generateMD5FromFile(File file)
    {
        RandomAccessFile randomAccessFile = null;
        try
        {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            randomAccessFile = new RandomAccessFile(file, "r");
            long fileSize = file.length();

            // 384 is three 128-byte blocks, so files this size or smaller are hashed whole.
            if (fileSize <= 384)
            {
                byte[] b = new byte[(int)fileSize];
                // read can return fewer bytes than requested, so only readLen bytes enter the
                // digest.
                int readLen = randomAccessFile.read(b);
                if (readLen != -1)
                    digest.update(b, 0, readLen);
            }
            else
            {
                byte[] b = new byte[128];
                // The first sample starts 200 bytes into the file. For a 1000-byte file the blocks
                // cover offsets 200–327, 436–563 (1000/2 − 64 = 436) and 872–999.
                randomAccessFile.skipBytes(200);
                int readLen = randomAccessFile.read(b);
                if (readLen != -1)
                    digest.update(b, 0, readLen);

                b = new byte[128];
                long pos = fileSize / 2 - 64;
                randomAccessFile.seek(pos);
                LogUtil.i(TAG, "getFileMD5->seek to offset: %d", pos);
                readLen = randomAccessFile.read(b);
                if (readLen != -1)
                    digest.update(b, 0, readLen);

                b = new byte[128];
                pos = fileSize - 128;
                randomAccessFile.seek(pos);
                LogUtil.i(TAG, "getFileMD5->seek to offset: %d", pos);
                readLen = randomAccessFile.read(b);
                if (readLen != -1)
                    digest.update(b, 0, readLen);
            }

            // Files that match in size and in those 384 sampled bytes get the same value, even if
            // other bytes differ.
            byte[] digestByte = digest.digest();

            return byteToHexString(digestByte);
        }
        catch (Exception e)
        {
            // Any failure, such as a missing file, is logged and gives null. The finally block
            // still closes the file.
            LogUtil.e(TAG, "generateFileMd5->exception msg = %s", e.getMessage());
        }
        finally
        {
            if (randomAccessFile != null)
            {
                try
                {
                    randomAccessFile.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 生成MD5摘要值
     * @param bytes byte[]
     * @return String
     */
    public static String generateMD5FromBytes(byte[] bytes)
    {
        // Only null returns null. An empty array is hashed normally, unlike in generateMD5.
        if (bytes == null)
            return null;
        String md5Str = null;
        byte[] src = bytes;
        try
        {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(src);
            byte[] digest = md.digest();
            md5Str = byteToHexString(digest);
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }

        return md5Str;
    }

    /**
     * Writes two characters per byte, high nibble first. For example, 0xAF becomes "af", so 16
     * digest bytes give 32 characters.
     */
    private static String byteToHexString(byte[] bytes)
    {
        // 直接使用字符数组提高转换速度
        final char[] HEX_STRING = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e',
                'f'};
        // 字节转换成16进制需要两个字符保存，故char#的长度需要原数组两倍长
        char[] hexs = new char[bytes.length * 2];

        // 遍历byte[]数组处理
        int idx = 0;
        byte bt = 0;
        // >>> works on the byte promoted to int, which is sign-extended, and the 0xf mask keeps
        // the correct nibble. For example, (byte)0xAF is −81, so 0xFFFFFFAF >>> 4 is 0x0FFFFFFA,
        // which masks to 0xA.
        for (int i = 0; i < bytes.length; i++)
        {
            // 获得字节高4位并计算下标，然后用下标获得相应字符
            bt = (byte)((bytes[i] >>> 4) & 0xf);
            hexs[idx++] = HEX_STRING[bt];

            // 获得字节低4位并计算下标，然后用下标获得相应字符
            bt = (byte)(bytes[i] & 0xf);
            hexs[idx++] = HEX_STRING[bt];
        }

        // char数组构建字符串返回
        return new String(hexs);
    }

    /**
     * 判断是不是二次打包。
     * 
     * @param ctx  ctx
     * @return true or false
     */
    public static boolean isSecondPack(Context ctx)
    {
        // Starts as true, so every path that does not reach a match reports repackaged.
        boolean isSecondPack = true;
        String correctSig = "AE5DAD8E3E06432C659E42A0380353E3";
        String sig = null;
        try
        {
            byte[] sign = DeviceUtil.getSignatureInfo(ctx);
            sig = generateMD5FromBytes(sign);
            // Null signature bytes make the digest null, and that returns true.
            if (sig == null)
                return isSecondPack;
            // The hex from byteToHexString is lowercase, so the comparison ignores case.
            if (correctSig.equalsIgnoreCase(sig))
                isSecondPack = false;
        }
        catch (Exception e)
        {
            // Any exception, including from DeviceUtil, also counts as repackaged.
            isSecondPack = true;
            LogUtil.i(TAG, "isSecondPack->exception: %s", e.getMessage());
        }
        return isSecondPack;
    }

}
