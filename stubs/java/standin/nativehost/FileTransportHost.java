/*
 * Stand-in host for the IM's native file-transfer library libfiletransport (see
 * stubs/native/libfiletransport.c), which the JNI functions of
 * com.sellelor.uc.base.file.FileTransportFS call. It moves files to and from the IM server's file
 * endpoints over HTTP (POST <fs server>/up?name=&u=&session_id= with the file's bytes, answered
 * {"code":0,"data":{"fid","url"}}; GET the download url <fs server>/hddown?fid=...) on its own
 * threads and reports progress and results through FileTransportFS's static callbacks, as the
 * native library does. The result values carry the keys the client reads: error_code, task_id,
 * download_url.
 */
package standin.nativehost;

import android.content.ContentValues;
import android.text.TextUtils;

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
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class FileTransportHost {
    /** error codes of the native library */
    public static final int OK = 0, ERR_PARAMETER = 1, ERR_NET = 2, ERR_SERVER = 3, ERR_NOT_FOUND = 22,
            ERR_TASK = 4, ERR_WRITE = 5;
    /** a transfer starts this long after its call returned, when the caller has registered its task */
    private static final long START_DELAY_MS = 20;

    private static final AtomicLong nextTaskId = new AtomicLong(1);
    private static final Map<Long, Future<?>> tasks = new ConcurrentHashMap<Long, Future<?>>();
    private static final ScheduledExecutorService executor = Executors.newScheduledThreadPool(2, r -> {
        Thread t = new Thread(r, "filetransport-host");
        t.setDaemon(true);
        return t;
    });

    // FileTransportFS's static callbacks, found by name (the host is built with the stand-ins,
    // apart from the IM classes)
    private static final String FS = "com.sellelor.uc.base.file.FileTransportFS";

    private static void uploadCallBack(Object... args) {
        callBack("fsUploadCallBack", args);
    }

    private static void downloadCallBack(Object... args) {
        callBack("fsDownloadCallBack", args);
    }

    private static void callBack(String name, Object... args) {
        try {
            Class<?> fs = Class.forName(FS);
            for (java.lang.reflect.Method m : fs.getMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    m.invoke(null, args);
                    return;
                }
            }
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static ContentValues result(int errorCode, long taskId) {
        ContentValues values = new ContentValues();
        values.put("error_code", String.valueOf(errorCode));
        values.put("task_id", String.valueOf(taskId));
        values.put("result", String.valueOf(errorCode));
        values.put("taskId", String.valueOf(taskId));
        return values;
    }

    /** The key negotiation after sign-in: reported as done. */
    public static long loginComplete(String userId, final Object callBack) {
        if (callBack != null) {
            executor.schedule(() -> {
                try {
                    callBack.getClass().getMethod("callBack", int.class).invoke(callBack, OK);
                } catch (ReflectiveOperationException e) {
                    // not a key callback
                }
            }, START_DELAY_MS, TimeUnit.MILLISECONDS);
        }
        return OK;
    }

    public static ContentValues upload(final String serverUrl, final String localPath, final long userId,
                                       final String session, final boolean ex) {
        if (TextUtils.isEmpty(serverUrl) || localPath == null || !new File(localPath).isFile()) {
            return result(ERR_PARAMETER, 0);
        }
        final long taskId = nextTaskId.getAndIncrement();
        tasks.put(taskId, executor.schedule(() -> doUpload(taskId, serverUrl, localPath, userId, session, ex),
                START_DELAY_MS, TimeUnit.MILLISECONDS));
        return result(OK, taskId);
    }

    private static void doUpload(long taskId, String serverUrl, String localPath, long userId, String session,
                                 boolean ex) {
        try {
            byte[] data = readFile(new File(localPath));
            String name = new File(localPath).getName();
            URL url = new URL(serverUrl + "/up?name=" + URLEncoder.encode(name, "UTF-8") + "&u=" + userId
                    + "&md5=" + md5(data) + "&session_id=" + URLEncoder.encode(session == null ? "" : session, "UTF-8"));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            connection.setFixedLengthStreamingMode(data.length);
            OutputStream out = connection.getOutputStream();
            out.write(data);
            out.close();
            if (tasks.containsKey(taskId)) {
                uploadCallBack(taskId, localPath, localPath, OK, 50, null, null);
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                finishUpload(taskId, localPath, ERR_SERVER, null, ex);
                return;
            }
            JSONObject reply = new JSONObject(new String(readAll(connection.getInputStream()), "UTF-8"));
            if (reply.optInt("code", -1) != 0) {
                finishUpload(taskId, localPath, ERR_SERVER, null, ex);
                return;
            }
            finishUpload(taskId, localPath, OK, reply.getJSONObject("data").getString("url"), ex);
        } catch (Exception e) {
            finishUpload(taskId, localPath, ERR_NET, null, ex);
        }
    }

    private static void finishUpload(long taskId, String localPath, int errorCode, String downUrl, boolean ex) {
        if (tasks.remove(taskId) == null) {
            return;
        }
        int percent = errorCode == OK ? 100 : 0;
        if (ex) {
            uploadCallBack(taskId, localPath, localPath, errorCode, percent, downUrl, null, downUrl);
        } else {
            uploadCallBack(taskId, localPath, localPath, errorCode, percent, downUrl, null);
        }
    }

    public static ContentValues download(final String downUrl, String md5, final String localSavePath) {
        if (TextUtils.isEmpty(downUrl) || TextUtils.isEmpty(localSavePath)) {
            return result(ERR_PARAMETER, 0);
        }
        final long taskId = nextTaskId.getAndIncrement();
        tasks.put(taskId, executor.schedule(() -> doDownload(taskId, downUrl, localSavePath), START_DELAY_MS,
                TimeUnit.MILLISECONDS));
        return result(OK, taskId);
    }

    private static void doDownload(long taskId, String downUrl, String localSavePath) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(downUrl).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                finishDownload(taskId, downUrl, localSavePath, ERR_SERVER);
                return;
            }
            if (connection.getHeaderFieldInt("X-Tang-Result", 0) != 0) {
                finishDownload(taskId, downUrl, localSavePath, connection.getHeaderFieldInt("X-Tang-Error-Code", ERR_SERVER));
                return;
            }
            byte[] data = readAll(connection.getInputStream());
            if (tasks.containsKey(taskId)) {
                downloadCallBack(taskId, downUrl, localSavePath, OK, 50);
            }
            File target = new File(localSavePath);
            if (target.getParentFile() != null) {
                target.getParentFile().mkdirs();
            }
            File tmp = new File(localSavePath + ".part");
            OutputStream out = new FileOutputStream(tmp);
            out.write(data);
            out.close();
            if (!tmp.renameTo(target)) {
                finishDownload(taskId, downUrl, localSavePath, ERR_WRITE);
                return;
            }
            finishDownload(taskId, downUrl, localSavePath, OK);
        } catch (IOException e) {
            finishDownload(taskId, downUrl, localSavePath, ERR_NET);
        }
    }

    private static void finishDownload(long taskId, String downUrl, String localSavePath, int errorCode) {
        if (tasks.remove(taskId) != null) {
            downloadCallBack(taskId, downUrl, localSavePath, errorCode, errorCode == OK ? 100 : 0);
        }
    }

    public static long cancel(long taskId) {
        Future<?> task = tasks.remove(taskId);
        if (task == null) {
            return ERR_TASK;
        }
        task.cancel(true);
        return OK;
    }

    /** error_code 0 while the task runs, 1 when it is done or unknown. */
    public static ContentValues running(long taskId) {
        return result(tasks.containsKey(taskId) ? 0 : 1, taskId);
    }

    public static ContentValues downloadUrl(String serverUrl, String fid, long userId) {
        ContentValues values = result(TextUtils.isEmpty(serverUrl) || TextUtils.isEmpty(fid) ? ERR_PARAMETER : OK, 0);
        if (!TextUtils.isEmpty(serverUrl) && !TextUtils.isEmpty(fid)) {
            values.put("download_url", serverUrl + "/hddown?fid=" + fid + "&u=" + userId);
            values.put("download_url_key", "");
        }
        return values;
    }

    /** The stand-in's download urls are not encrypted: both conversions give the url back. */
    public static ContentValues secretDownloadUrl(String secretUrl) {
        ContentValues values = result(TextUtils.isEmpty(secretUrl) ? ERR_PARAMETER : OK, 0);
        values.put("download_url", secretUrl);
        values.put("download_url_key", "");
        return values;
    }

    public static ContentValues decryptDownloadUrl(String downUrl) {
        ContentValues values = result(TextUtils.isEmpty(downUrl) ? ERR_PARAMETER : OK, 0);
        values.put("secret_down_url", downUrl);
        return values;
    }

    public static ContentValues analyzeFile(String filePath) {
        File f = filePath == null ? null : new File(filePath);
        if (f == null || !f.isFile()) {
            return result(ERR_PARAMETER, 0);
        }
        ContentValues values = result(OK, 0);
        try {
            values.put("md5", md5(readFile(f)));
        } catch (Exception e) {
            values.put("md5", "");
        }
        values.put("file_size", String.valueOf(f.length()));
        return values;
    }

    public static ContentValues p2pUnavailable() {
        return result(ERR_NET, 0);
    }

    private static byte[] readFile(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return readAll(in);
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
