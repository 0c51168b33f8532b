/*
 * Declares the native peer-to-peer entry points in the same "fs" library: init and uninit,
 * analysis of a local file, and start and stop of sending and receiving by task id. p2pCallBack is
 * the Java-side report method. In this class it does no listener lookup and only logs the task id,
 * local path, finish flag and percent.
 */
package com.sellelor.base.file;

import android.content.ContentValues;

import com.sellelor.base.log.LogUtil;

public class FileTransportP2P {
    private static final String TAG = "FileTransportP2P";

    static {
        System.loadLibrary("fs");
    }

    public static native long p2pInit(long userID, String localIP, int localPort, String logPath);
    public static native void p2pUnInit();
    public static native ContentValues p2pAnalyzeFile(String localSavePath);
    public static native ContentValues p2pStartReceiveFile(long taskId, long userId, String localSavePath,
                                                           String md5, long startPos, long fid, byte p2pLevel, String callBackObject,
                                                           short netType, String fromUrls, long fromVersion);

    public static native long p2pStartSendFile(long taskId, long currentOffset, long length, String localPath,
                                               short lineType, String toUrls, short level, String sessionId, long currentOffSet2);
    public static native long p2pStopSendFile(long taskId);
    public static native long p2pStopReceiveFile(long taskId);

    public static void p2pCallBack(long taskId, short finishFlag, int percent, int errorCode, String localSavePath) {
        // The format string is concatenated from two literals, and the arguments fill its four
        // placeholders in order; errorCode is not logged.
        LogUtil.w(TAG, "p2pCallBack->callBack not found, taskId = %d, localSavePath = %s" + ", status = %d, percent = %d",
                taskId, localSavePath, finishFlag, percent);
    }

    public interface P2PTransportCallBack {
        void callBack(long taskId, short finishFlag, int percent, int errorCode, String localSavePath);
    }
}
