/*
 * A background thread that, when the device has a network connection, drains the offline cache
 * file and passes the recovered events to QSAnalytics in a single onEvent call. run reads through
 * readDataToJSONArray, which delegates to OffLineFileUtil.getJSONdata. Because reading deletes the
 * file, events leave the cache as soon as they are read. The static getJSONdata and
 * readDataFromFile here repeat OffLineFileUtil's parse and read-then-delete steps and share its
 * lock through getRwl.
 */
package com.sellelor.analytics.qsanalytics.offline;

import android.content.Context;
import android.util.Log;

import com.sellelor.analytics.qsanalytics.Constants;
import com.sellelor.analytics.qsanalytics.QSAnalytics;
import com.sellelor.analytics.util.info.NetWorkUtil;
import com.sellelor.analytics.util.log.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Intended to be launched with start() so that file reading and parsing run off the caller's
 * thread.
 */
public class UploadHistoryLog extends Thread {
    public Context context;
    public String cachfile;

    public UploadHistoryLog(Context context, String cachfile) {
        this.context = context;
        this.cachfile = cachfile;
    }



    @Override
    public void run() {
        // The hard-coded key selects the nested object taken from each stored record.
        JSONArray dataArray = readDataToJSONArray(cachfile, "activityInfo");
        // A null result means there was no network. An empty result means there was no file, the
        // lock was busy, or no record parsed. Either way the run ends without sending anything.
        if (dataArray == null || dataArray.length() == 0) {
            Log.d("QsAnalyticsAgent", "run: 未检测到离线数据");
            return;
        }
        // By this point the cache file has already been deleted, so these events exist only in
        // dataArray.
        QSAnalytics.getInstance().onEvent(dataArray);

    }

    /**
     * 从文件里读出日志json
     */
    private JSONArray readDataToJSONArray(String cachfile, String activityInfo) {
        // Checking connectivity before reading keeps the cache file intact while offline, since
        // any read that gets the lock deletes the file.
        if (!NetWorkUtil.isConnected(context)) {
            return null;
        }
        return OffLineFileUtil.getJSONdata(cachfile, activityInfo);
    }

    private List readDataToList(String cachfile, String activityInfo) {
        JSONArray dataArray = readDataToJSONArray(cachfile, "activityInfo");
        if (dataArray == null) {
            return null;
        }
        return JSONArrayToList(dataArray);
    }


    private List<Map<String, String>> JSONArrayToList(JSONArray dataArray) {
        List<Map<String, String>> mapList = null;
        try {
            mapList = new ArrayList<>();
            for (int i = 0; i < dataArray.length(); i++) {
                Map<String, String> map = JSONObjectToMap((JSONObject) dataArray.get(i));
                mapList.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return mapList;
    }

    private Map<String, String> JSONObjectToMap(JSONObject jsonObject) throws JSONException {

        Map<String, String> valueMap = new HashMap<>();

        Iterator<String> iterator = jsonObject.keys();

        String key = null;

        String value = null;

        while (iterator.hasNext()) {
            key = iterator.next();

            value = jsonObject.getString(key);

            valueMap.put(key, value);
        }
        return valueMap;
    }

    /**
     * 获取json数组
     */
    public static JSONArray getJSONdata(String file, String activityInfo) {
        JSONArray jsonArray = new JSONArray();
        String logs = readDataFromFile(file);
        if (logs.length() > 0) {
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

    /**
     * 从文件读取数据，读取后删除文件
     */
    public static String readDataFromFile(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return "";
        }
        //取出文件 删除文件
        StringBuffer sb = new StringBuffer();
        ReentrantReadWriteLock rwl = OffLineFileUtil.getRwl();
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
                // In finally, so the file is deleted even when reading failed partway and nothing
                // was appended.
                file.delete();
                // Unlocked only after deletion, so no thread holding the write lock can see the
                // file between read and removal.
                rwl.readLock().unlock();
            }
        }
        return sb.toString();
    }
}
