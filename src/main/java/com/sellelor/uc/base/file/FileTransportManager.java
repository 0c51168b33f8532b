/*
 * Keeps one process-wide registry of running file transfers in three maps: FS uploads, FS
 * downloads and P2P receives, each keyed by the task id the native layer hands back. fsUpload,
 * fsUpload_Ex and fsDownload call FileTransportFS, read error_code and task_id from the returned
 * ContentValues, and register the callback only when the code is 0. p2pReceive starts a native
 * receive but stores nothing itself. Native progress is routed back through getters such as
 * getP2pDownloadTask, and callers that only hold a local key find, remove or cancel a task by
 * scanning the stored Default* callbacks; clear() empties all maps and shuts the P2P module down.
 */
package com.sellelor.uc.base.file;

import android.content.ContentValues;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.file.FileTransportFS.FSDownloadCallBack;
import com.sellelor.uc.base.file.FileTransportFS.FSUploadCallBack;
import com.sellelor.uc.base.file.FileTransportFS.FSUploadCallBack_Ex;
import com.sellelor.uc.base.file.FileTransportP2P.P2PTransportCallBack;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.biz.settings.SystemInit;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.rest.UCClient;

import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FileTransportManager {
	
	private static final String TAG = FileTransportManager.class.getSimpleName();
	/**
	 * Double-checked locking in instance() relies on this field being volatile, so a thread never
	 * sees a half-built manager.
	 */
	private static volatile FileTransportManager instance = null;
	// FS上传任务列表
	private Map<Long, FSUploadCallBack> fsUploadTaskList = new HashMap<Long, FSUploadCallBack>(0);
	// FS下载任务列表
	private Map<Long, FSDownloadCallBack> fsDownloadTaskList = new HashMap<Long, FSDownloadCallBack>(0);
	// P2P接收任务列表
	private Map<Long, P2PTransportCallBack> p2pReceiveTaskList = new HashMap<Long, P2PTransportCallBack>(0);

	private FileTransportManager()
	{
	}

	public static FileTransportManager instance()
	{
		if (instance == null)
		{
			// The lock is the TAG string, so it is shared by every caller of instance().
			synchronized (TAG)
			{
				if (instance == null)
				{
					instance = new FileTransportManager();
				}
			}
		}

		return instance;
	}
	
	/**
	 * Overloads pick the map by the callback's static type; a second put for the same task id
	 * replaces the earlier callback.
	 */
	public void put(long taskId, FSUploadCallBack callback) {
		fsUploadTaskList.put(taskId, callback);
	}

	public void put(long taskId, FSDownloadCallBack callback) {
		fsDownloadTaskList.put(taskId, callback);
	}

	public void put(long taskId, P2PTransportCallBack callback) {
		p2pReceiveTaskList.put(taskId, callback);
	}

	public FSUploadCallBack getFsUploadTask(long taskId) {
		return fsUploadTaskList.get(taskId);
	}

	public FSDownloadCallBack getFsDownloadTask(long taskId) {
		return fsDownloadTaskList.get(taskId);
	}

	public P2PTransportCallBack getP2pDownloadTask(long taskId) {
		return p2pReceiveTaskList.get(taskId);
	}

	public FSUploadCallBack removeFsUploadTask(long taskId) {
		return fsUploadTaskList.remove(taskId);
	}

	/**
	 * Only finds callbacks that are DefaultFSUploadCallBack instances, so an upload registered
	 * with a plain callback cannot be removed this way.
	 */
	public FSUploadCallBack removeFsUploadTaskByLocalKey(long localKey) {
		FSUploadCallBack call = getFsUploadCallByLocalKey(localKey);
		if (call != null)
		{
			return fsUploadTaskList.remove(((DefaultFSUploadCallBack) call).getTaskId());
		}
		else
		{
			// The key is logged split in two: the high 32 bits as from and the low 32 bits as id,
			// e.g. (5L << 32) | 7 logs from 5, id 7.
			LogUtil.w(TAG, "removeFsUploadTask-> remove localKey failed, from: %d, id: %d", localKey >> 32, (int) localKey);
		}

		return null;
	}

	public FSDownloadCallBack removeFsDownloadTask(long localKey) {
		DefaultFSDownloadCallBack call = getFsDownloadCallByLocalKey(localKey);
		if (call != null)
		{
			return fsDownloadTaskList.remove(call.getTaskId());
		}
		else
		{
			LogUtil.w(TAG, "removeFsDownloadTask-> remove localKey failed, from: %d, id: %d",  localKey >> 32, (int) localKey);
		}

		return null;
	}

	public P2PTransportCallBack removeP2pDownloadTask(long localKey) {
		DefaultP2PCallBack call = getP2PReceiveByLocalKey(localKey);
		if (call != null)
		{
			return p2pReceiveTaskList.remove(call.getTaskId());
		}
		else
		{
			LogUtil.w(TAG, "removeP2pDownloadTask-> remove localKey failed, from: %d, id: %d",  localKey >> 32, (int) localKey);
		}

		return null;
	}

	/**
	 * Linear scan over every stored upload, skipping entries of other callback types; if several
	 * share a local key, the first one in HashMap iteration order wins.
	 */
	public DefaultFSUploadCallBack getFsUploadCallByLocalKey(long localKey) {
		Collection<FSUploadCallBack> all = fsUploadTaskList.values();
		Iterator<FSUploadCallBack> it = all.iterator();
		while (it.hasNext())
		{
			FSUploadCallBack one = it.next();
			if (!(one instanceof DefaultFSUploadCallBack))
				continue;

			DefaultFSUploadCallBack cb = (DefaultFSUploadCallBack) one;
			if (cb.getLocalKey() == localKey)
			{
				return cb;
			}
		}
		return null;
	}

	/**
	 * Same scan as the upload lookup; fsDownload always stores a DefaultFSDownloadCallBack, so
	 * every registered download can be found here.
	 */
	public DefaultFSDownloadCallBack getFsDownloadCallByLocalKey(long localKey) {
		Collection<FSDownloadCallBack> all = fsDownloadTaskList.values();
		Iterator<FSDownloadCallBack> it = all.iterator();
		while (it.hasNext())
		{
			FSDownloadCallBack one = it.next();
			if (!(one instanceof DefaultFSDownloadCallBack))
				continue;

			DefaultFSDownloadCallBack cb = (DefaultFSDownloadCallBack) one;
			if (cb.getLocalKey() == localKey)
			{
				return cb;
			}
		}
		return null;
	}

	public DefaultP2PCallBack getP2PReceiveByLocalKey(long localKey) {
		Collection<P2PTransportCallBack> all = p2pReceiveTaskList.values();
		Iterator<P2PTransportCallBack> it = all.iterator();
		while (it.hasNext())
		{
			P2PTransportCallBack one = it.next();
			if (!(one instanceof DefaultP2PCallBack))
				continue;

			DefaultP2PCallBack cb = (DefaultP2PCallBack) one;
			if (cb.getLocalKey() == localKey)
			{
				return cb;
			}
		}
		return null;
	}

	/**
	 * @param filePath 文件路径
	 * @param callback 文件上传进度回调
	 * @return 错误码: 0-成功， 1-返回的values为null; body为FS任务id
	 */
	public ReturnMessage fsUpload(String filePath, long localKey, int type, FSUploadCallBack callback)
	{
		// Starts as error code 1 with no body, which is what the caller gets if the native upload
		// returns null values.
		ReturnMessage result = new ReturnMessage(1);
		String targeturl = Constants.getFSServerUrl("", false);
		int userId = MyApplication.getInstance().getAppUserId();
		ContentValues values = FileTransportFS.fsUpload(targeturl, filePath, userId, MyApplication.getInstance().getLoginSessionID(), type, 0, 1);
		if (values != null) {
			// A missing or unparsable error_code keeps the default 1, and a missing task_id
			// becomes 0.
			int errCode = StringUtil.parseStringToInt(values.getAsString("error_code"), result.errorCode);
			long taskId = StringUtil.parseStringToLong(values.getAsString("task_id"), 0);
			LogUtil.i(TAG, "fsUpload->errorCode = %d, taskId = %d", errCode, taskId);
			if (errCode == 0) {
				// The callback is stored as given, not wrapped, so lookups by local key only see
				// it if the caller passed a DefaultFSUploadCallBack; the localKey argument is not
				// used here.
				put(taskId, callback);
			}
			result.errorCode = errCode;
			// The task id is returned even on failure, so callers must check errorCode before
			// using it.
			result.body = taskId;
		} else {
			LogUtil.w(TAG, "fsUpload->values is null");
		}

		return result;
	}

	public ReturnMessage fsUpload_Ex(String filePath, long localKey, int type, FSUploadCallBack_Ex callback)
	{
		ReturnMessage result = new ReturnMessage(1);
		String targetUrl = Constants.getFSServerUrl("", false);
		int userId = MyApplication.getInstance().getAppUserId();
		// Same flow as fsUpload but through fsUploadEx with the extended callback type, which is
		// stored in the same upload map.
		ContentValues values = FileTransportFS.fsUploadEx(targetUrl, filePath, userId, MyApplication.getInstance().getLoginSessionID(), type, 0, 1);
		if (values != null) {
			int errCode = StringUtil.parseStringToInt(values.getAsString("error_code"), result.errorCode);
			long taskId = StringUtil.parseStringToLong(values.getAsString("task_id"), 0);
			LogUtil.i(TAG, "fsUpload->errorCode = %d, taskId = %d", errCode, taskId);
			if (errCode == 0) {
				put(taskId, callback);
			}
			result.errorCode = errCode;
			result.body = taskId;
		} else {
			LogUtil.w(TAG, "fsUpload->values is null");
		}

		return result;
	}
	
	public ReturnMessage fsDownload(String downUrl, String fileMD5, String localSavePath, long localKey, FSDownloadCallBack callback) {
		LogUtil.i(TAG, "fsDownload->downUrl = %s\n fileMD5 = %s,\n localSavePath= %s", downUrl, fileMD5, localSavePath);
		
		//if current user support public fs, replace the download url ip with public fs ip
		UserInfo user = MyApplication.getInstance().getLoginUser();
		if(user != null && user.isPublicFs) {
			try {
				// The rewrite keeps the path and query of the original URL and takes protocol,
				// host and port from the user's FS address; if the address has no port, getPort()
				// gives -1 and the URL uses the protocol default. Any parse failure is caught and
				// leaves downUrl unchanged.
				URL downUrlObj = new URL(downUrl);
				URL fsUrl = new URL(user.fsAddress);
				URL url = new URL(fsUrl.getProtocol(), fsUrl.getHost(), fsUrl.getPort(), downUrlObj.getFile());
				downUrl = url.toString();
			} catch (Exception e) {
				LogUtil.e(TAG, "fsDownload parse execption: ",e);
			}
			LogUtil.i(TAG, "fsDownload->downUrl = %s\n fileMD5 = %s,\n localSavePath= %s", downUrl, fileMD5, localSavePath);
		}
		
		ReturnMessage result = new ReturnMessage(1);
		ContentValues values = FileTransportFS.fsDownload(downUrl, fileMD5, localSavePath, callback);
		if (values != null) {
			int errCode = StringUtil.parseStringToInt(values.getAsString("error_code"), result.errorCode);
			long taskId = StringUtil.parseStringToLong(values.getAsString("task_id"), 0);
			LogUtil.i(TAG, "fsDownload->errorCode = %d, taskId = %d", errCode, taskId);

			if (errCode == 0) {
				// Wrapping the callback with taskId and localKey is what lets
				// getFsDownloadCallByLocalKey and cancelFSDownload find this download later.
				put(taskId, new DefaultFSDownloadCallBack(taskId, localKey, callback));
			}

			result.errorCode = errCode;
			result.body = taskId;
		} else {
			LogUtil.w(TAG, "fsDownload->values is null");
		}

		return result;
	}

	public ReturnMessage p2pReceive(long sUserId, long sTaskId, String localSavePath, String fileMD5, long fileSize, long blockSize, byte bzip,
									String p2pServerIP, short p2pServerPort, String forwardServers, long p2pLocalKey, P2PTransportCallBack callback) {
		LogUtil.i(TAG, "p2pReceive->sUserId = %d\n sTaskId = %d,\n localSavePath= %s, \n fileMD5= %s"
				+ "fileSize = %d, blockSize =%d, bzip = %b, p2pServerIP = %s" + "p2pServerPort = %d, forwardServers = %s, p2pLocalKey = %d",
				sUserId, sTaskId, localSavePath, fileMD5, fileSize, blockSize, bzip, p2pServerIP, p2pServerPort, forwardServers, p2pLocalKey);
		ReturnMessage result = new ReturnMessage(1);
		ContentValues values = FileTransportP2P.p2pStartReceiveFile(sUserId, sTaskId, localSavePath, fileMD5, fileSize, blockSize, bzip, p2pServerIP,
				p2pServerPort, (forwardServers == null ? "" : forwardServers), 0);
		if (values != null) {
			int code = StringUtil.parseStringToInt(values.getAsString("error_code"), result.errorCode);
			// 配置信息未初始化问题
			if (code == 21 && 0==SystemInit.initP2PFT()) {
				return p2pReceive(sUserId, sTaskId, localSavePath, fileMD5, fileSize, blockSize, bzip, p2pServerIP, p2pServerPort, forwardServers, p2pLocalKey, callback);
			}

			result.errorCode = code;
			// On success or failure the body is the full ContentValues from native code, not a
			// task id; when values is null an empty ContentValues is returned with error code 1.
			result.body = values;
		} else {
			result.body = new ContentValues(0);
			LogUtil.w(TAG, "p2pReceive->receive file error, invalid errorcode = %d or values is null", result.errorCode);
		}

		return result;
	}

	public void cancelFSUpload(long localKey) {
		DefaultFSUploadCallBack callBack = getFsUploadCallByLocalKey(localKey);
		if (callBack != null) {
			// Cancels the running task object first, then asks native code to stop only when a
			// server task id above 0 has been assigned.
			if (callBack.getTask() != null)
				callBack.getTask().cancel(true);
			if (callBack.getTaskId() > 0)
				cancelFSUploadByTaskId(callBack.getTaskId());
		}
	}
	
	public void cancelFSDownload(long localKey) {
		DefaultFSDownloadCallBack callBack = getFsDownloadCallByLocalKey(localKey);
		if (callBack != null) {
			if (callBack.getTask() != null)
				callBack.getTask().cancel(true);
			if (callBack.getTaskId() > 0)
				cancelFSDownloadByTaskId(callBack.getTaskId());
		}
	}

	public void cancelP2PReceive(long localKey) {
		DefaultP2PCallBack callback = getP2PReceiveByLocalKey(localKey);
		if (callback != null) {
			// Unlike the FS cancels, there is no task object to stop here; only the native receive
			// is stopped.
			cancelP2PByTaskId(callback.getTaskId());
		}
	}

	public void cancelFSUploadByTaskId(long taskId) {
		// Native cancel takes an int, so the task id is narrowed before the map entry is removed.
		FileTransportFS.cancelUpload((int) taskId);
		fsUploadTaskList.remove(taskId);
		LogUtil.i(TAG, "cancelFSUploadByTaskId->taskId = %d", taskId);
	}

	public void cancelFSDownloadByTaskId(long taskId) {
		FileTransportFS.cancelDownload((int) taskId);
		fsDownloadTaskList.remove(taskId);
		LogUtil.i(TAG, "cancelFSDownloadByTaskId->taskId = %d", taskId);
	}

	public void cancelP2PByTaskId(long taskId) {
		final int finalTaskId = (int) taskId;
		// The native stop runs on the thread pool so the caller is not blocked; the map entry is
		// removed at once, so a progress callback that arrives afterwards finds no listener and is
		// only logged by FileTransportP2P.p2pCallBack.
		ThreadPool.executeAsyncTask(new Runnable() {
			@Override
			public void run() {
				FileTransportP2P.p2pStopReceiveFile(finalTaskId);
			}
		});
		p2pReceiveTaskList.remove(taskId);
		LogUtil.i(TAG, "cancelP2PByTaskId->taskId = %d", taskId);
	}

	/**
	 * 删除FS上的文件key
	 * @param fid
	 * @return ReturnMessage(errcode=-1,  UserInfo is null)
	 */
	public ReturnMessage delFSFile(String fid) {
		UserInfo user = MyApplication.getInstance().getLoginUser();
		if (user == null) {
			// Error code -1 means no user is logged in and no request was sent.
			return new ReturnMessage(-1);
		}

		ReturnMessage result = UCClient.getInstance().requestDeleteFSFile(8, user.userID,
				user.loginSessionID, fid);
		return result;
	}
	
	 /**
     * 清空任务列表
     */
	public static void clear() {
		LogUtil.i(TAG, "clear->");
		if (instance != null) {
			instance.fsUploadTaskList.clear();
			instance.fsDownloadTaskList.clear();
			instance.p2pReceiveTaskList.clear();
		}
		
		FileTransportP2P.p2pUnInit();
	}

	public ReturnMessage fsGetUrlByFid(String fid) {
		ReturnMessage result = new ReturnMessage(1);
		String targetUrl = Constants.getFSServerUrl("", false);
		int userId = MyApplication.getInstance().getAppUserId();
		// The fid is trimmed before the lookup; the body is the download_url value, which may be
		// null even when the call returns values.
		ContentValues values = FileTransportFS.fsGetDownloadUrl(targetUrl, fid.trim(), userId);
		if (values != null) {
			int code = StringUtil.parseStringToInt(values.getAsString("error_code"), result.errorCode);
			String url = values.getAsString("download_url");
			result.errorCode = code;
			result.body = url;
		} else {
			LogUtil.w(TAG, "fsGetUrlByFid->values is null");
		}
		return result;
	}

}
