/*
 * Reads a cached offline event file in one pass under a shared read lock, deletes it, and turns
 * its separator-delimited JSON records into an array of nested objects picked by a key.
 * getJSONdata gets its text from readDataFromFile and then parses it. The static lock is exposed
 * through getRwl so other classes can coordinate file access with the same lock.
 */
package com.sellelor.analytics.qsanalytics.offline;

import com.sellelor.analytics.qsanalytics.Constants;
import com.sellelor.analytics.util.log.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONArray;
import org.json.JSONObject;

public class OffLineFileUtil {

    /**
     * Single process-wide lock; reads take its read lock with tryLock, so a read is skipped rather
     * than blocking while another thread holds the write lock.
     */
    private static ReentrantReadWriteLock rwl = new ReentrantReadWriteLock();

    public static ReentrantReadWriteLock getRwl() {
        return rwl;
    }


    public static void clear() {
    }

    /**
     * Returns an empty array when the file is missing, locked or unreadable. Each non-empty record
     * contributes the object stored under the activityInfo key; a record that is not valid JSON or
     * lacks that key is logged and skipped, so three records with a malformed second one yield a
     * two-element array.
     */
    public static JSONArray getJSONdata(String file, String activityInfo) {
        JSONArray jsonArray = new JSONArray();
        String logs = OffLineFileUtil.readDataFromFile(file);
        if (logs.length() > 0) {
            // String.split treats the separator as a regular expression and drops trailing empty
            // strings; empty pieces between adjacent separators are filtered out below.
            String[] events = logs.split(Constants.fileSep);
            for (String eventStr : events) {
                if (!eventStr.equals("")) {
                    try {
                        JSONObject event = new JSONObject(eventStr);
                        JSONObject act = event.getJSONObject(activityInfo);
                        jsonArray.put(act);
                    } catch (Exception e) {
                        LogUtil.e("QsAnalyticsAgent", e);
                    }

                }
            }
        }
        return jsonArray;
    }

    public static String readDataFromFile(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return "";
        }
        //取出文件 删除文件
        StringBuffer sb = new StringBuffer();

        ReentrantReadWriteLock rwl = getRwl();
        // If the lock is not free, nothing is read or deleted and the empty string is returned,
        // leaving the file for a later attempt.
        if (rwl.readLock().tryLock()) {

            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                int len;
                byte[] buf = new byte[2048];
                while ((len = fis.read(buf)) != -1) {
                    bos.write(buf, 0, len);
                }
                sb.append(new String(bos.toByteArray(), "UTF-8"));

            } catch (Exception e) {
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                    }
                }
                // Runs in finally, so the file is removed even when reading threw, in which case
                // the empty string is returned.
                file.delete();
                // Released only after the delete, so a thread waiting for the write lock cannot
                // proceed until the file is gone.
                rwl.readLock().unlock();
            }
        }
        return sb.toString();
    }
}
