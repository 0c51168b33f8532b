/*
 * Runs as a sticky foreground service. When created, it prepares the day's log files and deletes
 * expired ones on a background pool; when destroyed, it asks to be started again. Its static part
 * buffers log lines in a synchronized list. At 50 lines, or whenever save is called, the lines are
 * snapshotted and LOG_THREAD_POOL appends them to the current file, which is replaced on a new day
 * or at the size limit. It also starts and cancels a log upload task that reports to a caller's
 * JobHandler.
 */
package com.sellelor.uc.base.log;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.MainActivity;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.DeviceUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.util.UCTask;
import com.sellelor.uc.biz.settings.SystemInit;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 日志服务
 */
public class LogService extends Service {
    private static final String TAG = LogService.class.getSimpleName();
    private static final int LOG_MAXSIZE_PERFILE = 5 * 1024 * 1024; // 每个文件的最大体积
    private static final int LOG_CACHE_SIZE = 50; // 日志内存缓存大小
		private static final int LOG_SAVE_DAYS = 3; // 日志保存天数
    /** 缓存的日志内容 **/
    private static List<String> mLogCache = Collections.synchronizedList(new ArrayList<String>(LOG_CACHE_SIZE));
    /**
     * file and createDateStr together describe the file being appended to. needCreateLogFile
     * checks them against today's date and the size limit.
     */
    private static File file;
    private static String createDateStr;
    private static File logDirPath;
    private static LogUploadTask logUploadTask;

    @Override
    public void onCreate() {
        super.onCreate();
				improvePriority();
        LogUtil.i(TAG, "onCreate");
        initLog();
    }

    private void initLog() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return prepareLogFiles(params);
            }

            protected Void prepareLogFiles(Void... params) {
                initLogFile();
                deleteExpiredLog();
              return null;
            }
        }.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);

    }

    /** 初始化日志文件 **/
    private synchronized static void initLogFile() {
        // Returns at once while the current file is still usable, so repeated calls keep the same file.
        if (file != null && !needCreateLogFile()) {
            return;
        }
				// Names start at index 0; the helper moves to a higher index while a same-day file
				// is over the size limit.
				int index=0;
        String createDate = DateUtil.formatDate(new Date(), 2);
        String logDir = MyApplication.getInstance().getLogPath();
        logDirPath= new File(logDir);
        if (!logDirPath.exists()) { // 日志目录不存在时，先创建
            logDirPath.mkdirs();
        }
        file = initLogFile(logDir, "UC_Android_", createDate, index, ".log");
				// Makes sure the day's file-transfer log exists too; its File is not kept.
				initLogFile(logDir, "UC_FileTransport_", createDate, index, ".log");
        // A length of 10 bytes or less counts as a new file. writeDeviceInfo reaches
        // saveLogToDisk, whose class lock this method already holds, so the reentrant lock lets it
        // proceed.
        if (file.length() <= 10){
            writeDeviceInfo(); // 如果是新建的日志文件, 则记录设备信息
        }
        createDateStr = createDate;
    }

    private static File initLogFile(String logDir, String logFilePrefix, String createDate, int index, String fileSuffix){
		// Example: prefix UC_Android_, date D and index 0 give UC_Android_D.log. If that file
		// exceeds 5242880 bytes, the call recurses with index 1 for UC_Android_D_1.log, and so on
		// until a file is missing or small enough. A failed create is only logged, and the File is
		// still returned.
		String fileName = logFilePrefix + createDate + ((index > 0) ? "_" + index : "") + fileSuffix;
        File logFile = new File(logDir, fileName);
        LogUtil.log(TAG, Log.DEBUG, "initLogFile->logFilePath=%s", logFile.getAbsolutePath());

        try {
            if (!logFile.exists()) {
                logFile.createNewFile();
            } else {
                if (logFile.length() > LOG_MAXSIZE_PERFILE) { // 如果日志文件太大，则创建新版本的日志文件
                    return initLogFile(logDir, logFilePrefix, createDate, index + 1, fileSuffix);
                }
            }
            // The second argument false grants the permission to everyone, not only the owner.
            logFile.setWritable(true, false); // 设置日志文件属性
            logFile.setReadable(true, false);
        } catch (IOException e) {
            Log.w(TAG, "initLogFile->io exception: " + e.getMessage());
        }

        return logFile;
    }

    /**
     * 缓存日志到内存，当条数达到LOG_CACHE_SIZE后，进行批量提交到磁盘持久化
     */
    public static void cacheLog(String text) {
        if (text != null) {
            cat(text);
        }
    }

    private static void cat(String text) {
        mLogCache.add(text);
        // Lines below this count stay only in memory until save is called.
        if (mLogCache.size() >= LOG_CACHE_SIZE) {
            save();
        }
    }

    /**
     * Used for device info so that it is written at once rather than waiting for a full batch.
     */
    private static void logAndSave(String text) {
        mLogCache.add(text);
        save();
    }

    public static void save() {
        saveLogToDisk();
    }
    
    private static void writeDeviceInfo() {
        logAndSave(DeviceUtil.collectDeviceInfoStr(MyApplication.getInstance()));
    }

    /**
     * 保存日志到文件中
     */
		private synchronized static void saveLogToDisk() {
			if (mLogCache.isEmpty()) {
				return;
	    	}
	    	// The lines are copied and the list is cleared under the class lock, so the pool
	    	// thread writes its own array and later lines start a new batch.
	    	final String[] cachedLines = mLogCache.toArray(new String[mLogCache.size()]);
	    	mLogCache.clear();	    	
	    	ThreadPool.LOG_THREAD_POOL.execute(new Runnable(){
		        @Override
		        public void run(){
						        BufferedWriter fw = null;
						        try {
						            // Runs on the log thread, so rotation is checked right before
						            // each write; a day change or a full file switches to a new
						            // file first.
						            if (needCreateLogFile()) { // 确认是否需要创建新文件
						                initLogFile();
						            }
			
						            // Opens in append mode with a 1024-character buffer; each line
						            // ends with the platform line separator.
						            fw = new BufferedWriter(new FileWriter(file, true), 1024);
						            for (String line : cachedLines) {
						                fw.write(line);
						                fw.newLine();
						            }
						            fw.flush();
						        } catch (IOException e) {
						            Log.e(TAG, "save->error saving log", e);
						        } finally {
						            if (fw != null) {
						                try {
						                    fw.close();
						                } catch (IOException e) {
						                    Log.e(TAG, "save->error closing log", e);
						                }
						            }
						        }
			        }
			    });
    }

    // 服务销毁时，重启服务
    @Override
    public void onDestroy() {
        LogUtil.d(TAG, "onDestroy");
				// Removes the foreground notification before asking SystemInit to start the
				// service again.
				stopForeground(true);  
        SystemInit.startLogService();
        super.onDestroy();
    }

    /**
     * True when there is no file yet, the file was deleted, the formatted date differs from the
     * file's creation date, or the file has reached 5242880 bytes.
     */
    private static boolean needCreateLogFile() {
        boolean need = false;
        if (file != null && file.exists()) {
            String nowDateStr = String.valueOf(DateUtil.formatDate(new Date(), 2));
            if (!nowDateStr.equals(createDateStr)) { // 如果已经是新的一天，则需要新建日志文件
                need = true;
            } else {
                if (file.length() >= LOG_MAXSIZE_PERFILE) { // 如果日志文件太大，也需要新的日志文件
                    need = true;
                }
            }
        } else { // 日志文件不存在时需要创建
            need = true;
        }
        return need;
    }

    public static void uploadLogAfterZip(JobHandler uiJobHandler) {
    	// JOB_START is sent before the task is queued, so the handler sees the start before any
    	// message the task sends.
    	uiJobHandler.sendEmptyMessage(JobHandler.JOB_START);
    	logUploadTask = new LogUploadTask(uiJobHandler);
    	ThreadPool.COMMON_THREAD_POOL.execute(logUploadTask);

    }

    public static void cancleUpLoadLog() {
            // Cancellation runs on the log pool, and the static reference is cleared at once, so a
            // second call before the cancel runs does nothing.
            if(logUploadTask != null) {
            	ThreadPool.executeAsyncTask(new UCTask<LogUploadTask>(new LogUploadTask[]{logUploadTask}){

					@Override
					public void run(LogUploadTask... params) {
						if (params != null && params.length > 0) {
			                LogUploadTask uploadTask = params[0];
			                if (uploadTask != null) {
			                    uploadTask.cancelTask();
			                }
			            }
					}
            		
                }, ThreadPool.LOG_THREAD_POOL);
                logUploadTask = null;
            }
        }
    
    private void deleteExpiredLog() {
		if (logDirPath != null){
			File[] files = logDirPath.listFiles();
			if (files == null || files.length <= 0) {
				Log.d(TAG, "deleteExpiredLog->there is no logfile in path " + logDirPath.getAbsolutePath());
				return;
			}
			for (File file : files) {
				if(file.isDirectory()){
					// The substring drops the trailing slash, so the directory named breakpad is
					// matched. Its files expire by modification time, while plain files expire by
					// the date in their names.
					if(file.getName().equals("breakpad/".substring(0, "breakpad/".length()-1))){
						deleteExpiredBreakpadLog(file);
					}
				}else {					
			        String fileDateStr = getFileNameWithoutExtension(file.getName());
					if (canLogDelete(fileDateStr)) {
						file.delete();
					}
				}
			}
			
		}
    }
    private void deleteExpiredBreakpadLog(File file) {
		if (file != null) {
			File[] files = file.listFiles();
			if (files == null || files.length <= 0) {
				Log.d(TAG,"deleteExpiredLog->there is no logfile in path " + file.getAbsolutePath());
				return;
			}
			for (File logFile : files) {
				Calendar calendar = Calendar.getInstance();
				// The cutoff is now minus 3 days; a file last modified before that moment is
				// deleted.
				calendar.add(Calendar.DATE, -LOG_SAVE_DAYS);
				Date data = calendar.getTime();
				calendar.setTimeInMillis(logFile.lastModified());
				Date fileLastModifyDate = calendar.getTime();
				if (fileLastModifyDate != null && fileLastModifyDate.before(data)) {
					logFile.delete();
					Log.d(TAG,"delete expired log success,the log path is:"+ logFile.getAbsolutePath());
				}
			}
		}
    }

	private String getFileNameWithoutExtension(String name) {
		// Known prefixes are tried in order, and the result is the text between the prefix and the
		// last dot. For example, UC_Conference_X.log gives X. A name with no known prefix, or no
		// dot past index 0, gives null.
		int extensionStart = name.lastIndexOf(".");
		int androidLog = name.indexOf("UC_Android_");
		int transmissionLog = name.indexOf("UC_FileTransport_");
		int XMPPLog = name.indexOf("UC_Conference_");
		int accessClientLog = name.indexOf("UC_AccessClient_");
		if (androidLog >= 0 && extensionStart > 0) {
			return name.substring(androidLog + "UC_Android_".length(),extensionStart);
		} else if (transmissionLog >= 0 && extensionStart > 0) {
			return name.substring(transmissionLog + "UC_FileTransport_".length(), extensionStart);
		}else if(XMPPLog >= 0 && extensionStart > 0){
			return name.substring(XMPPLog + "UC_Conference_".length(), extensionStart);
		}else if(accessClientLog >= 0 && extensionStart > 0){
			return name.substring(accessClientLog + "UC_AccessClient_".length(), extensionStart);
		}
		return null;
	}
	
	public boolean canLogDelete(String dateStr) {
		Calendar afterCalendat = Calendar.getInstance();
		afterCalendat.add(Calendar.DATE, -LOG_SAVE_DAYS);
		Date afterDate = afterCalendat.getTime();
		Date date = DateUtil.parseDate(dateStr, 2);
		// A string that DateUtil cannot parse yields false, so such files are kept.
		return date != null ? date.before(afterDate) : false;
	}
    
	/**
	 * Builds a notification that opens MainActivity and passes it to startForeground.
	 */
	private void improvePriority() {
		NotificationManager notificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);  
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class),0);
	    Notification.Builder builder = new Notification.Builder(this);
	    builder.setSmallIcon(R.drawable.icon_launcher)
	    	.setTicker("Foreground Service Started.")
	    	.setWhen(System.currentTimeMillis()).setContentTitle("Foreground Service") 
	    	.setContentText("Foreground Service Started.").setContentIntent(pendingIntent);	       
	    startForeground(0, builder.getNotification());
	
	}

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it kills the process.
		return START_STICKY;
    }
}
