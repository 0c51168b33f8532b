package com.sellelor.uc.base.file;

import android.content.ContentValues;

import com.sellelor.uc.base.log.LogUtil;

/**
 * JNI bridge for P2P transfer. The static initializer loads libfiletransport, so the first use of
 * this class throws UnsatisfiedLinkError if the library cannot be loaded.
 */
public class FileTransportP2P {
	
	private static final String TAG = FileTransportP2P.class.getSimpleName();

	static {
		System.loadLibrary("filetransport");
	}
	
	public FileTransportP2P() {}
	
	/**
	 * p2p模块初始化
	 * 
	 * @param sUserId
	 *            下载用户的Id
	 * @param serverIp
	 *            侦听穿透地址ip
	 * @param serverPort
	 *            侦听穿透地址port
	 * @param forwardServers
	 *            SIP地址集合
	 */
	public static native long p2pInit(long sUserId, String serverIp, int serverPort, String forwardServers);

	/**
	 * p2p模块反初始化
	 */
	public static native void p2pUnInit();

    /**
     * 分析发送文件
     * 
     * @param filePath 文件路径
     * @return 返回参数fileMd5、bigBlockLength、littleBlockLength，错误返回
     */
    public static native ContentValues p2pAnalyzeFile(String filePath);

	/**
	 * p2p发送文件
	 * 
	 * @param sUserId
	 *            下载用户的Id
	 * @param sTaskId
	 *            任务id
	 * @param fileSize
	 *            文件大小 Byte
	 * @param filePath
	 *            文件路径
	 * @param sendPort
	 *            发送端口
	 * @param localHost
	 *            本地地址
	 * @param blockCount
	 *            线程池中工作的线程数
	 * @param fileMd5
	 *            文件md5
	 * @param p2pLocalKey
	 *            本地文件id (sUserId|4)+(taskId|4)
	 */
	public static native long p2pStartSendFile(long sUserId, long sTaskId, long fileSize, String filePath, short sendPort, String localHost,
			short blockCount, String fileMd5, long p2pLocalKey);
	
	/**
	 *  p2p停止发送文件
	 * @param sTaskId
	 */
	public static native long p2pStopSendFile(long sTaskId);
	
	/**
	 *  p2p接收文件
	 *  
	 * @param sUserId	
	 * 			下载用户的Id
	 * @param sTaskId
	 * 			任务id
	 * @param localSavePath
	 * 			文件在本地的保存路径
	 * @param fileMD5
	 * 			文件MD5
	 * @param fileSize
	 * 			文件大小
	 * @param blockSize
	 * 			文件分块大小
	 * @param bzip
	 *            0:不压缩,1:压缩
	 * @param p2pServerIP
	 * 			p2p穿透地址ip
	 * @param p2pServerPort
	 * 			p2p穿透地址port
	 * @param forwardServers
	 * 			SIP地址集合
	 * @param p2pLocalKey
	 * 			本地接收文件id (sUserId|4)+(taskId|4)
	 */
	public static native ContentValues p2pStartReceiveFile(long sUserId, long sTaskId, String localSavePath,String fileMD5, long fileSize,
			long blockSize, byte bzip, String p2pServerIP, short p2pServerPort, String forwardServers, long p2pLocalKey);

	/**
	 * 停止p2p接收文件
	 * @param sTaskId
	 * 			任务id
	 */
	public static native long p2pStopReceiveFile(long sTaskId);
	
	/**
	 *  P2P 回调接口
	 */
	public interface P2PTransportCallBack {
		/**
		 * P2P文件传输回调
		 * 
		 * @param taskId
		 *            任务Id
		 * @param errcode
		 *            错误代码
		 * @param percent
		 *            进度百分比
		 * @param size
		 *            已发送文件大小，也用来表示发送文件任务id
		 * @param fid
		 *            文件key
		 */
		public abstract void callBack(long taskId, short errcode, int percent, int size, String fid);
	}
	
	/**
	 * 文件传输对外回调
	 * 
	 * @param taskId
	 *            任务Id
	 * @param errorCode
	 *            错误代码
	 * @param size
	 *            返回文件大小,传输ID(taskId)
	 * @param percent
	 *            进度百分比
	 * @param fid
	 *            文件key
	 */
	public static void p2pCallBack(long taskId, short errorCode, int percent, int size, String fid) {
		// Routes a P2P progress or result event by taskId to the callback registered in
		// FileTransportManager. If no callback is registered, for example after cancelP2PByTaskId
		// removed it, the event is only logged and dropped.
		FileTransportManager manager = FileTransportManager.instance();
		// 接收文件

		P2PTransportCallBack callBack = null;
		if ((callBack = manager.getP2pDownloadTask(taskId)) != null) {
			callBack.callBack(taskId, errorCode, percent, size, fid);

		} else {
			LogUtil.w(TAG, "p2pCallBack->callBack not found, taskId = %d, localSavePath = %s, status = %d, percent = %d",
					taskId, fid, errorCode, percent);
		}
	}
	
}
