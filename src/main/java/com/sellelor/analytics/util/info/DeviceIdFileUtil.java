/*
 * Keeps a device id in a text file under the cache directory. getId returns the stored text. If
 * the file is missing or empty, it creates a random 32-character hex id, saves it through setId
 * and returns it. Read and write errors are only printed, never thrown.
 */
package com.sellelor.analytics.util.info;

import android.text.TextUtils;
import android.util.Log;

import com.sellelor.analytics.util.path.PathUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public class DeviceIdFileUtil {
    public static String fileName = "deviceId.txt";
    public static String QsPath = "/QsAnanlytics/";

    /**
     * 写入设备id到本地
     */
    public static void setId(String deviceId) {
        String cachePath = getCachePath();
        // Joins directory and name with File(parent, child), while getId concatenates them, so
        // both name the same file only when the cache path ends with a separator.
        File txtFile = new File(cachePath, fileName);
        FileOutputStream fileWriter = null;
        try {
            if (!txtFile.exists()) {
                // Parent directories are not created; if they are missing, the write fails with an
                // IOException that is only printed.
                txtFile.createNewFile();
            }
            // Opening without append truncates the file, so each call replaces any earlier id.
            fileWriter = new FileOutputStream(txtFile);
            fileWriter.write(deviceId.getBytes("UTF-8"));
            fileWriter.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != fileWriter) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 获取本地存储的设备
     */
    public static String getId() {
        File txtFile = new File(getCachePath() + fileName);
        if (!txtFile.exists()) {
            String uuid32 = getUUID32();
            // The new id is returned even if saving it failed, and in that case the next call
            // generates a different one.
            setId(uuid32);
            return uuid32;
        }

        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(txtFile);
            byte[] buffer = new byte[1024];
            int len = 0;
            StringBuffer sb = new StringBuffer();
            while ((len = inputStream.read(buffer)) != -1) {
                sb.append(new String(buffer, 0, len));
                buffer = new byte[1024];
            }

            // A zero-length file counts as missing and is refilled with a fresh id.
            if (TextUtils.isEmpty(sb)) {
                String uuid32 = getUUID32();
                setId(uuid32);
                return uuid32;
            } else {
                return sb.toString();
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("", "getId: " + e.getMessage());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Reached only after a read error, so callers can receive null.
        return null;
    }

    private static String getCachePath() {
        return PathUtil.getInstance().getCachePath();
    }

    private static String getUUID32() {
        // A UUID's 36-character text minus its 4 hyphens leaves 32 lowercase hex digits.
        return UUID.randomUUID().toString().replace("-", "").toLowerCase();
    }
}
