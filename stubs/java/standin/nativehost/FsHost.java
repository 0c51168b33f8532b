/*
 * Stand-in host for the native file-transfer library libfs (see stubs/native/libfs.c), which the
 * JNI functions of com.sellelor.base.file.FileTransportFS call. It moves files to and from the
 * file server over HTTP (the IM stand-in's file endpoints: POST <server>/up?name=&u=&session_id=
 * with the file's bytes, answered {"code":0,"data":{"fid","url"}}; GET the download url
 * <server>/hddown?fid=...) on its own threads, and reports progress and results through
 * FileTransportFS's static callbacks, as the native library does.
 */
package standin.nativehost;

import android.content.ContentValues;
import android.text.TextUtils;

import com.sellelor.base.file.FTConstants;
import com.sellelor.base.file.FileTransportFS;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class FsHost {
    /** a transfer starts this long after its call returned, when the caller has registered its task */
    private static final long START_DELAY_MS = 20;

    private static final AtomicLong nextTaskId = new AtomicLong(1);
    private static final Map<Long, Future<?>> tasks = new ConcurrentHashMap<Long, Future<?>>();
    private static final ScheduledExecutorService executor = Executors.newScheduledThreadPool(2, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "fs-host");
            t.setDaemon(true);
            return t;
        }
    });

    public static long init(int threads, int uploaders, int downloaders, String logPath) {
        return FTConstants.FT_OK;
    }

    private static ContentValues result(int errorCode, long taskId) {
        ContentValues values = new ContentValues();
        values.put(FTConstants.FILE_KEY_ERRORCODE, String.valueOf(errorCode));
        values.put(FTConstants.FILE_KEY_TASKID, String.valueOf(taskId));
        return values;
    }

    public static ContentValues upload(final String serverUrl, final String localPath, final long userId,
                                       final String session) {
        if (TextUtils.isEmpty(serverUrl) || localPath == null || !new File(localPath).isFile()) {
            return result(FTConstants.FT_ERROR_PARAMETER, 0);
        }
        final long taskId = nextTaskId.getAndIncrement();
        tasks.put(taskId, executor.schedule(new Runnable() {
            @Override
            public void run() {
                doUpload(taskId, serverUrl, localPath, userId, session);
            }
        }, START_DELAY_MS, TimeUnit.MILLISECONDS));
        return result(FTConstants.FT_OK, taskId);
    }

    private static void doUpload(long taskId, String serverUrl, String localPath, long userId, String session) {
        String md5 = null;
        try {
            byte[] data = readFile(new File(localPath));
            md5 = md5(data);
            String name = new File(localPath).getName();
            URL url = new URL(serverUrl + "/up?name=" + URLEncoder.encode(name, "UTF-8") + "&u=" + userId
                    + "&session_id=" + URLEncoder.encode(session == null ? "" : session, "UTF-8"));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setFixedLengthStreamingMode(data.length);
            OutputStream out = connection.getOutputStream();
            out.write(data);
            out.close();
            FileTransportFS.fsUploadCallBack(taskId, md5, localPath, FTConstants.FT_OK, 50, null, null);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                finishUpload(taskId, md5, localPath, FTConstants.FT_ERROR_SERVER_EXCEPTION, null);
                return;
            }
            JSONObject reply = new JSONObject(new String(readAll(connection.getInputStream()), "UTF-8"));
            if (reply.optInt("code", -1) != 0) {
                finishUpload(taskId, md5, localPath, FTConstants.FT_ERROR_SERVER_EXCEPTION, null);
                return;
            }
            finishUpload(taskId, md5, localPath, FTConstants.FT_OK, reply.getJSONObject("data").getString("url"));
        } catch (Exception e) {
            finishUpload(taskId, md5, localPath, FTConstants.FT_ERROR_NETCONNECT_EXCEPTION, null);
        }
    }

    private static void finishUpload(long taskId, String md5, String localPath, int errorCode, String downUrl) {
        if (tasks.remove(taskId) != null) {
            FileTransportFS.fsUploadCallBack(taskId, md5, localPath, errorCode, errorCode == FTConstants.FT_OK ? 100 : 0,
                    downUrl, null);
        }
    }

    public static ContentValues download(final String downUrl, String md5, final String localSavePath) {
        if (TextUtils.isEmpty(downUrl) || TextUtils.isEmpty(localSavePath)) {
            return result(FTConstants.FT_ERROR_PARAMETER, 0);
        }
        final long taskId = nextTaskId.getAndIncrement();
        tasks.put(taskId, executor.schedule(new Runnable() {
            @Override
            public void run() {
                doDownload(taskId, downUrl, localSavePath);
            }
        }, START_DELAY_MS, TimeUnit.MILLISECONDS));
        return result(FTConstants.FT_OK, taskId);
    }

    private static void doDownload(long taskId, String downUrl, String localSavePath) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(downUrl).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                finishDownload(taskId, downUrl, localSavePath, FTConstants.FT_ERROR_SERVER_EXCEPTION);
                return;
            }
            int fsResult = connection.getHeaderFieldInt("X-Tang-Result", 0);
            if (fsResult != 0) {
                finishDownload(taskId, downUrl, localSavePath,
                        connection.getHeaderFieldInt("X-Tang-Error-Code", FTConstants.FT_ERROR_SERVER_EXCEPTION));
                return;
            }
            byte[] data = readAll(connection.getInputStream());
            FileTransportFS.fsDownloadCallBack(taskId, downUrl, localSavePath, FTConstants.FT_OK, 50);
            File target = new File(localSavePath);
            if (target.getParentFile() != null) {
                target.getParentFile().mkdirs();
            }
            File tmp = new File(localSavePath + ".part");
            OutputStream out = new FileOutputStream(tmp);
            out.write(data);
            out.close();
            if (!tmp.renameTo(target)) {
                finishDownload(taskId, downUrl, localSavePath, FTConstants.FT_ERROR_SPACE_NOT_ENOUGH);
                return;
            }
            finishDownload(taskId, downUrl, localSavePath, FTConstants.FT_OK);
        } catch (IOException e) {
            finishDownload(taskId, downUrl, localSavePath, FTConstants.FT_ERROR_NETCONNECT_EXCEPTION);
        }
    }

    private static void finishDownload(long taskId, String downUrl, String localSavePath, int errorCode) {
        if (tasks.remove(taskId) != null) {
            FileTransportFS.fsDownloadCallBack(taskId, downUrl, localSavePath, errorCode,
                    errorCode == FTConstants.FT_OK ? 100 : 0);
        }
    }

    public static long cancel(long taskId) {
        Future<?> task = tasks.remove(taskId);
        if (task == null) {
            return FTConstants.FT_ERROR_TASK_NOT_EXIST;
        }
        task.cancel(true);
        return FTConstants.FT_OK;
    }

    public static ContentValues downloadUrl(String serverUrl, String fid, long userId) {
        ContentValues values = result(TextUtils.isEmpty(serverUrl) ? FTConstants.FT_ERROR_PARAMETER : FTConstants.FT_OK, 0);
        if (!TextUtils.isEmpty(serverUrl)) {
            values.put(FTConstants.FILE_KEY_DOWNLOAD_URL, serverUrl + "/hddown?fid=" + fid + "&u=" + userId);
        }
        return values;
    }

    private static byte[] readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            return readAll(in);
        } finally {
            in.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        in.close();
        return out.toByteArray();
    }

    private static String md5(byte[] data) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }
}
