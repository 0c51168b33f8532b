/*
 * Starts uploads and downloads through FileTransportFS and keeps, for each native task id, a
 * listener that pairs the caller's local key with its UI callback. A task is registered only when
 * the native start call returns error code 0. Native progress reports then find it by task id,
 * while the cancel, remove and isFile* methods search for it by local key. Server URL, user id and
 * session are read from FTConfig on each call. Entries leave the maps through the remove, cancel
 * and clear methods.
 */
package com.sellelor.base.file;

import android.content.ContentValues;

import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.StrUtil;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

/**
 * Singleton registry keyed by native task id. Lookups by the caller's local key scan every value,
 * and both maps are concurrent maps.
 */
public class FileTransportManager {
    private static final String TAG = "FileTransportManager";
    /**
     * Keyed by native task id; each value also serves as the FS callback returned by
     * getUploadCallBack and getDownloadCallBack.
     */
    private Map<Long, InternalUploadListener> fsUploadTaskList = new ConcurrentHashMap<Long, InternalUploadListener>(0);
    private Map<Long, InternalDownloadListener> fsDownloadTaskList = new ConcurrentHashMap<Long, InternalDownloadListener>(0);

    private FileTransportManager() {

    }

    /**
     * The holder class is initialized on the first call, and JVM class initialization guarantees
     * that exactly one instance is created.
     */
    public static FileTransportManager instance() {
        return InstanceHolder.instance;
    }

    /**
     * Only empties the registries and cancels no native task; later reports for those task ids are
     * just logged by FileTransportFS.
     */
    public static void clear() {
        LogUtil.i(TAG, "clear->");
        instance().fsDownloadTaskList.clear();
        instance().fsUploadTaskList.clear();
    }

    /**
     * The upload listener is built here, but the download listener is built earlier in fsDownload
     * because the native call needs it before the task id is known.
     */
    private void put(long taskId, Object localKey, UploadCallBack uploadCallBack) {
        fsUploadTaskList.put(taskId, new InternalUploadListener(taskId, localKey, uploadCallBack));
    }

    private void put(long taskId, InternalDownloadListener internalDownloadListener) {
        fsDownloadTaskList.put(taskId, internalDownloadListener);
    }

    protected FileTransportFS.FSUploadCallBack getUploadCallBack(long taskId) {
        return fsUploadTaskList.get(taskId);
    }

    protected FileTransportFS.FSDownloadCallBack getDownloadCallBack(long taskId) {
        return fsDownloadTaskList.get(taskId);
    }

    protected FileTransportFS.FSUploadCallBack removeUploadTask(long taskId) {
        return fsUploadTaskList.remove(taskId);
    }

    protected FileTransportFS.FSDownloadCallBack removeDownloadTask(long taskId) {
        return fsDownloadTaskList.remove(taskId);
    }

    /**
     * The long is boxed to Long for the equals test, so only keys that were stored as an equal
     * Long match.
     */
    public UploadCallBack removeUploadCallBack(long localKey) {
        InternalUploadListener internalUploadListener = getUploadCallByLocalKey(localKey);
        if (internalUploadListener != null) {
            fsUploadTaskList.remove(internalUploadListener.getTaskId());
            return internalUploadListener.getUiListener();
        }
        // The log splits the key into its high and low 32 bits; for example, (3L << 32) | 9 is
        // logged as from 3, id 9.
        LogUtil.w(TAG, "removeFsUploadTask-> remove localKey failed, from: %d, id: %d", Long.valueOf(localKey >> 32),
                (int) localKey);
        return null;
    }

    /**
     * Removes only the registry entry and does not cancel the native download; the UI callback is
     * returned so the caller can still notify it.
     */
    public DownloadCallBack removeDownloadCallBack(Object localKey) {
        InternalDownloadListener internalDownloadListener = getFsDownloadCallByLocalKey(localKey);
        if (internalDownloadListener != null) {
            fsDownloadTaskList.remove(internalDownloadListener.getTaskId());
            return internalDownloadListener.getUiListener();
        }
        LogUtil.w(TAG, "removeFsDownloadTask-> remove localKey failed, from: %s", localKey);
        return null;
    }

    /**
     * A null key matches nothing. If one key was registered for several tasks, map iteration
     * order decides which one is returned.
     */
    private InternalUploadListener getUploadCallByLocalKey(Object localKey) {
        if (localKey == null) {
            return null;
        }
        Collection<InternalUploadListener> internalUploadListeners = fsUploadTaskList.values();
        for (InternalUploadListener internalUploadListener : internalUploadListeners) {
            if (localKey.equals(internalUploadListener.getLocalKey())) {
                return internalUploadListener;
            }
        }
        return null;
    }

    private InternalDownloadListener getFsDownloadCallByLocalKey(Object localKey) {
        if (localKey == null) {
            return null;
        }

        Collection<InternalDownloadListener> internalDownloadListeners = fsDownloadTaskList.values();
        for (InternalDownloadListener internalDownloadListener : internalDownloadListeners) {
            if (localKey.equals(internalDownloadListener.getLocalKey())) {
                return internalDownloadListener;
            }
        }
        return null;
    }

    /**
     * Returns the native error code; 0 means the task was registered. A missing or unparseable
     * error code becomes FT_FAIL, and a missing task id becomes 0.
     */
    public int fsUpload(String localPath, Object uploadLocalKey, UploadCallBack uploadCallBack) {
        String serverUrl = FTConfig.getFtServerUrl();
        long userId = FTConfig.getUserId();
        String sessionId = FTConfig.getLoginSessionId();
        LogUtil.i(TAG, "serverUrl: %s, userId = %d", serverUrl, userId);

        int errorCode = FTConstants.FT_FAIL;
        ContentValues values = FileTransportFS.fsUploadEx(serverUrl, localPath, userId, sessionId, 0, 1);
        if (values != null) {
            errorCode = StrUtil.stringToInt(values.getAsString(FTConstants.FILE_KEY_ERRORCODE), FTConstants.FT_FAIL);
            long taskId = StrUtil.stringToLong(values.getAsString(FTConstants.FILE_KEY_TASKID), 0);
            LogUtil.i(TAG, "fsUpload->errorCode = %d, taskId = %d", errorCode, taskId);
            // A failed start registers nothing, so any later report for that task id finds no
            // callback.
            if (errorCode == FTConstants.RESULT_OK) {
                put(taskId, uploadLocalKey, uploadCallBack);
            }
        } else {
            errorCode = FTConstants.FT_FAIL;
            LogUtil.w(TAG, "fsUpload->values is null");
        }

        return errorCode;
    }

    public int fsDownload(String downUrl, String fileMD5, String localSavePath, Object downloadLocalKey, DownloadCallBack downloadCallBack) {
        LogUtil.i(TAG, "fsDownload->downUrl = %s\n fileMD5 = %s,\n localSavePath= %s", downUrl, fileMD5, localSavePath);
        int errorCode = FTConstants.FT_FAIL;
        // Created with task id 0 because fsDownload needs the listener before a task id exists.
        InternalDownloadListener fsDownloadListener = new InternalDownloadListener(0, downloadLocalKey, downloadCallBack);
        ContentValues values = FileTransportFS.fsDownload(downUrl, fileMD5, localSavePath, fsDownloadListener);
        if (values != null) {
            errorCode = StrUtil.stringToInt(values.getAsString(FTConstants.FILE_KEY_ERRORCODE), FTConstants.FT_FAIL);
            long taskId = StrUtil.stringToLong(values.getAsString(FTConstants.FILE_KEY_TASKID), 0);
            LogUtil.i(TAG, "fsDownload->errorCode = %d, taskId = %d", errorCode, taskId);
            if (errorCode == FTConstants.RESULT_OK) {
                // The real id is set before registration so that cancelFSDownload's id check and
                // the remove methods' getTaskId lookups work.
                fsDownloadListener.setTaskId(taskId);
                put(taskId, fsDownloadListener);
            }
        } else {
            errorCode = FTConstants.FT_FAIL;
            LogUtil.w(TAG, "fsDownload->values is null");
        }
        return errorCode;
    }

    public void cancelFSUpload(Object localKey) {
        InternalUploadListener internalUploadListener = getUploadCallByLocalKey(localKey);
        // Entries whose task id parsed as 0 are not cancelled.
        if (internalUploadListener != null && internalUploadListener.getTaskId() > 0) {
            cancelUploadByTaskId(internalUploadListener.getTaskId());
        }
    }

    public void cancelFSDownload(Object localKey) {
        InternalDownloadListener internalDownloadListener = getFsDownloadCallByLocalKey(localKey);
        if (internalDownloadListener != null && internalDownloadListener.getTaskId() > 0) {
            cancelDownloadByTaskId(internalDownloadListener.getTaskId());
        }
    }

    /**
     * Cancels natively first and then drops the entry; the UI callback gets no notification from
     * this method.
     */
    protected void cancelUploadByTaskId(long taskId) {
        FileTransportFS.cancelUpload(taskId);
        fsUploadTaskList.remove(taskId);
        LogUtil.i(TAG, "cancelFSUploadByTaskId->taskId = %d", taskId);
    }

    protected void cancelDownloadByTaskId(long taskId) {
        FileTransportFS.cancelDownload(taskId);
        fsDownloadTaskList.remove(taskId);
        LogUtil.i(TAG, "cancelFSDownloadByTaskId->taskId = %d", taskId);
    }

    /**
     * True while an entry with this key is registered, whatever the native state;
     * FileTransportFS.isFileUploading is not consulted.
     */
    public boolean isFileUploading(Object localKey) {
        InternalUploadListener internalUploadListener = getUploadCallByLocalKey(localKey);
        if (internalUploadListener != null) {
            return true;
        }

        return false;
    }

    public boolean isFileDownloading(Object localKey) {
        InternalDownloadListener internalDownloadCall = getFsDownloadCallByLocalKey(localKey);
        if (internalDownloadCall != null) {
            return true;
        }

        return false;
    }

    /**
     * A null fileId throws NullPointerException at trim. The URL is returned even when the error
     * code is nonzero, and null comes back when native returned nothing or the key is absent.
     */
    public String fsGetUrlByFid(String fileId) {
        String downloadUrl = null;
        String serverUrl = FTConfig.getFtServerUrl();
        long userId = FTConfig.getUserId();
        String fid = fileId.trim();
        ContentValues values = FileTransportFS.fsGetDownloadUrl(serverUrl, fid, userId);
        if (values != null) {
            int errorCode = StrUtil.stringToInt(values.getAsString(FTConstants.FILE_KEY_ERRORCODE), FTConstants.FT_FAIL);
            downloadUrl = values.getAsString(FTConstants.FILE_KEY_DOWNLOAD_URL);
            LogUtil.w(TAG, "fsGetUrlByFid->resultCode: %d, url: %s", errorCode, downloadUrl);
        } else {
            LogUtil.w(TAG, "fsGetUrlByFid->values is null");
        }
        return downloadUrl;
    }

    // 单例初始化
    private static class InstanceHolder {
        private static FileTransportManager instance = new FileTransportManager();
    }
}
