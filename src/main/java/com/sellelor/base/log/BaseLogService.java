/*
 * Runs logcat as a child process that writes this app's log lines to timestamped files in
 * LogConfig.logPath, then rotates and prunes those files. onCreate prepares the directory and wake
 * lock, registers a receiver for two alarm actions, schedules a daily alarm for the next local
 * midnight and starts a LogCollectorThread. Each LogCollectorThread run clears the logcat buffer,
 * stops the previous logcat, starts a new one on a fresh file, then schedules the size check and
 * deletes expired files. The daily alarm and a size check that finds a 10 MB file both start
 * another run, and runs are serialized on the service instance.
 */
package com.sellelor.base.log;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 服务描述: 收集日志
 */
public class BaseLogService extends Service {
    private static final String TAG = "BaseLogService";

	/**
	 * 10 * 1024 * 1024 = 10,485,760 bytes; checkLogSize rotates once the current file reaches this
	 * length.
	 */
	private static final int MEMORY_LOG_FILE_MAX_SIZE = 10 * 1024 * 1024; // 内存中存储最大log文件的大小
	private static final int MEMORY_LOG_FILE_MONITOR_INTERVAL = 10 * 60 * 1000;// 监控log的大小的时间间隔
	/**
	 * Both PendingIntents use request code 0, so only their differing actions keep the two alarms
	 * apart.
	 */
	private static String MONITOR_LOG_SIZE_ACTION = "MONITOR_LOG_SIZE";// 10分钟监控的action
	private static String SWITCH_LOG_FILE_ACTION = "SWITCH_LOG_FILE_ACTION";// 切换文件的action

	private String LOG_PATH_MEMORY_DIR; // 日志文件在内存中的路径
	private int currPID;// the pid of current application

	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HHmmss");
	/**
	 * File name, not path, that the current logcat writes to; set by getLogPath and read by
	 * checkLogSize, which does nothing while it is null.
	 */
	private String CURR_INSTALL_LOG_NAME; // 当前正在写入的日志文件名
	private PowerManager.WakeLock wakeLock; 
	private Process process;
	/**
	 * Keeps repeated handleLog calls from scheduling the size-check alarm again; cleared by
	 * cancelLogSizeMonitorTask.
	 */
	private boolean logSizeMoniting = false;
	private LogTaskReceiver logTaskReceiver;
	
	public void onCreate() {
		super.onCreate();
		init();
		// Registration comes before the collector thread, because its handleLog schedules a
		// size-check alarm that fires at once.
		register();
		deploySwitchLogFileTask(); // 开启启动，每过一天切换一次文件
		new LogCollectorThread().start();
		Log.i(TAG, "onCreate");
	}

	/**
	 * 初始化
	 */
	private void init() {
		// Relies on LogConfig.configLogPath having been called before the service starts.
		LOG_PATH_MEMORY_DIR = LogConfig.logPath;
		createLogDir();
		PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
		// A partial wake lock keeps the CPU running while a LogCollectorThread restarts logcat.
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "BaseLogService");
		currPID = android.os.Process.myPid();
		Log.i(TAG, "BaseLogService onCreate, logPath = " + LOG_PATH_MEMORY_DIR);
	}

	/**
	 * 注册
	 */
	private void register() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(MONITOR_LOG_SIZE_ACTION);
		filter.addAction(SWITCH_LOG_FILE_ACTION);
		logTaskReceiver = new LogTaskReceiver();
		this.registerReceiver(logTaskReceiver, filter);
	}

	/**
	 * 部署每天切换一次文件的任务
	 */
	private void deploySwitchLogFileTask() {
		Intent intent = new Intent(SWITCH_LOG_FILE_ACTION);
		PendingIntent operation = PendingIntent.getBroadcast(BaseLogService.this, 0, intent, 0);
		Calendar calendar = Calendar.getInstance();
		// Moving to tomorrow and zeroing hour, minute and second gives the next local midnight;
		// milliseconds keep their current value.
		calendar.add(Calendar.DATE, 1);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
				AlarmManager.INTERVAL_DAY, operation);
		Log.i(TAG, "deployNextTask succ,next task time is:" + sdf.format(calendar.getTime()));
	}

	/**
	 * clear Log cache : clear whole log cache
     */
	private void clearLogCache() {
		// `logcat -c` empties the device log buffer, so the logcat started next does not first
		// dump older buffered entries into the new file.
		List<String> commandList = new ArrayList<String>();
		commandList.add("logcat");
		commandList.add("-c");
		Process proc = null;
		try {
			proc = Runtime.getRuntime().exec(commandList.toArray(new String[commandList.size()]));
			// Both streams are drained on their own threads so the child cannot stall on a full
			// pipe before waitFor returns.
			StreamConsumer errorConsumer = new StreamConsumer(proc.getErrorStream());
			StreamConsumer outputConsumer = new StreamConsumer(proc.getInputStream());

			errorConsumer.start();
			outputConsumer.start();
			int exitValue = proc.waitFor();

			if (exitValue != 0) {
				Log.e(TAG, " clearLogCache proc.waitFor() != 0");
			}
		} catch (Exception e) {
			Log.e(TAG, "clearLogCache failed", e);
		} finally {
			try {
				proc.destroy();
			} catch (Exception e) {
				Log.e(TAG, "clearLogCache failed", e);
			}
		}
	}

	private void killLogcatProc() {
		if (process != null) {
			process.destroy();
		}
	}
	
	/**
	 * Create the log collector <br/>
	 * <br/>
	 *   -f [日志文件] 将日志写入到文件而不是stdout 
	 *   -v [日志格式] 设置日志输出格式，默认为"brief"，取值为<br/>
	 *                 brief process tag thread raw time threadtime long <br/>
	 *
	 */
	public void createLogCollector() {
		String logPath = getLogPath();
		List<String> command = new ArrayList<String>();
		command.add("logcat");
		command.add("-f");
		command.add(logPath); // log文件输出路径
		command.add("-v");
		command.add("time");
		// VERSION_CODES.N is API 24; below it there is no pid filter, so other processes' lines
		// that match the specs are captured too.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			command.add("--pid=" + currPID); // 只取当前进程id的输出
		}
		// With the default appTag this is "LOGCAT:I", keeping INFO and above for that tag, while
		// "*:E" keeps only ERROR and above for all other tags; LogUtil emits under
		// LogConfig.appTag, so its lines fall under the first spec.
		command.add(LogConfig.appTag + ":I"); // 应用自己设定的输出级别
		command.add("*:E"); // 除了上面的应用以外的其它log输出级别
		try {
			// Kept in the field so the next rotation or onDestroy can stop it.
			process = Runtime.getRuntime().exec(command.toArray(new String[command.size()]));
			Log.i(TAG, "start collecting the log,and log name is:" + logPath 
					+ ", process: " + process.toString());
		} catch (Exception e) {
			Log.e(TAG, "CollectorThread == >" + e.getMessage(), e);
		}
	}

	/**
	 * Names the file by the current time to the second, as the optional prefix plus
	 * "yyyy-MM-dd_HHmmss.log", records the name for checkLogSize and creates the file owner-only
	 * if absent; a creation failure is only printed and the path is still returned.
	 */
	public String getLogPath() {
		createLogDir();
		String logFileName = sdf.format(new Date()) + ".log";
		if (LogConfig.filePrefix != null) {
			logFileName = LogConfig.filePrefix + logFileName;
		}
		CURR_INSTALL_LOG_NAME = logFileName;
		String logPath = LOG_PATH_MEMORY_DIR + File.separator + logFileName;
		File file = new File(logPath);
		if (!file.exists()) {
			try {
				file.createNewFile();
                restrictToOwner(file, false);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Log.d(TAG, "Log stored in memory, the path is:" + logPath);
		return logPath;
	}
	
	/**
	 * 处理收集的日志
	 */
	public void handleLog() {
		deployLogSizeMonitorTask(); // 部署内存中获取的日志的大小不能超过10M的监控任务
		deleteExpiredLog(); // 删除过期的日志
	}

	/**
	 * 部署监控内存中获取的日志的大小不能超过10M的任务
	 */
	private void deployLogSizeMonitorTask() {
		if (logSizeMoniting) {
			return;
		}
		logSizeMoniting = true;
		Intent intent = new Intent(MONITOR_LOG_SIZE_ACTION);
		PendingIntent operation = PendingIntent.getBroadcast(BaseLogService.this, 0, intent, 0);
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// The first check fires immediately, then every 600,000 ms (ten minutes).
		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 
				MEMORY_LOG_FILE_MONITOR_INTERVAL, operation);
		Log.d(TAG, "deployLogSizeMonitorTask() succ !");
	}

	/**
	 * 取消监控内存中获取的日志的大小的任务
	 */
	private void cancelLogSizeMonitorTask() {
		logSizeMoniting = false;
		Intent intent = new Intent(MONITOR_LOG_SIZE_ACTION);
		// An Intent with the same action and request code gives a matching PendingIntent, which is
		// what lets cancel find the alarm.
		PendingIntent operation = PendingIntent.getBroadcast(BaseLogService.this, 0, intent, 0);
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		am.cancel(operation);
		Log.d(TAG, "canelLogSizeMonitorTask() succ"); 
	}

	/**
	 * 每隔10分钟监测一次内存中获取的日志的大小不能超过10M
	 */
	private void checkLogSize() {
		if (CURR_INSTALL_LOG_NAME == null || "".equals(CURR_INSTALL_LOG_NAME)) {
			return;
		}
		String logPath =  LOG_PATH_MEMORY_DIR + File.separator + CURR_INSTALL_LOG_NAME;
		File file = new File(logPath);
		if (!file.exists()) {
			return;
		}
		Log.d(TAG, "checkLog() ==> The size of the log is too big?");
		// At 10,485,760 bytes or more a new run starts; its getLogPath names a fresh file by time,
		// and the old file stays until deleteExpiredLog removes it.
		if (file.length() >= MEMORY_LOG_FILE_MAX_SIZE) {
			Log.d(TAG, "The log's size is too big!");
			// 日志太大，切换文件重新抓取
			new LogCollectorThread().start();
		}
	}

	private void createLogDir() {
		File dir = new File(LOG_PATH_MEMORY_DIR);
		if (!dir.isDirectory()) {
			if (!dir.mkdirs()) {
				dir.mkdirs();
			}
		}
		// Permissions are reapplied on every call; the directory keeps owner execute so it can
		// still be traversed.
		restrictToOwner(dir, true);
	}

	private void restrictToOwner(File f, boolean executable) {
		// Each pair first clears the permission for everyone, then grants it back to the owner
		// only.
		f.setReadable(false, false);
		f.setReadable(true, true);
		f.setWritable(false, false);
		f.setWritable(true, true);
		f.setExecutable(false, false);
		if (executable) {
			f.setExecutable(true, true);
		}
	}

	/**
	 * 删除过期的日志
	 */
	private void deleteExpiredLog() {
		File dir = new File(LOG_PATH_MEMORY_DIR);
		if (!dir.isDirectory()) {
			return;
		}
		// Every file in the directory is judged, including ones not created here.
		File[] files = dir.listFiles();
		for (File f : files) {
			if (canDeleteLog(f)) {
				f.delete();
				Log.d(TAG, "delete expired log success,the log path is:" + f.getAbsolutePath());
			}
		}
	}

	public boolean canDeleteLog(File file) {
		String fileName = getFileNameWithoutExtension(file.getName());
		boolean canDelete = false;
		Calendar calendar = Calendar.getInstance();// 保存天数之前的日期
		// The cutoff is now minus fileSaveDays at the same clock time; with the default 3, a file
		// stamped more than three days ago is deleted.
		calendar.add(Calendar.DATE, LogConfig.fileSaveDays * -1);
		Date againsDate = calendar.getTime();
		try {
			Date fileDate = sdf.parse(fileName);
			if (fileDate.before(againsDate)) {
				canDelete = true;
			}
		} catch (ParseException e) {
			// Names that do not parse with the creation pattern are judged by last-modified time
			// against the same cutoff.
			long lastModifyTimeStamp = file.lastModified();
			canDelete = new Date(lastModifyTimeStamp).before(againsDate);
			Log.i(TAG, "parse file date str exception, will use last modify time to judge expire: " + e.getMessage());
		}
		return canDelete;
	}

	private String getFileNameWithoutExtension(String fileName) {
		String prefix = LogConfig.filePrefix;
		// Strips LogConfig.filePrefix, then everything from the first dot: prefix "app_" and
		// "app_X.log" leave "X".
		if (prefix != null && fileName.startsWith(prefix)) {
			fileName = fileName.substring(prefix.length(), fileName.length());
		}

		return fileName.substring(0, fileName.indexOf("."));
	}

	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "BaseLogService onDestroy");
        if (process != null) {
        	process.destroy();
        }
		unregisterReceiver(logTaskReceiver);
	}
	
	class LogCollectorThread extends Thread {
		public LogCollectorThread() {
			super("LogCollectorThread");
			Log.d(TAG, "LogCollectorThread is create");
		}

		public void run() {
			// Locking the service makes runs started by onCreate, the daily alarm and the size
			// check happen one at a time.
			synchronized (BaseLogService.this) {
				try {
					// Held through the clear, kill and start steps and released in finally even
					// when one of them throws.
					wakeLock.acquire();
					try {
						clearLogCache(); // clear system log cache
						killLogcatProc(); // kill the old logcat process
						createLogCollector(); // create new collector process
						// Gives the new logcat a second to start before the size check and
						// pruning.
						Thread.sleep(1000);
						handleLog(); // do some works for logs
					} finally {
						wakeLock.release();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.i(TAG, Log.getStackTraceString(e));
				}
			}
		}
	}

	/**
	 * 广播接收
	 */
	class LogTaskReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// onReceive runs on the main thread, so rotation goes to a new thread, while the size
			// check, which only reads a file length, runs inline.
			if (SWITCH_LOG_FILE_ACTION.equals(action)) { // 每天切换一次文件
				new LogCollectorThread().start();
			} else if (MONITOR_LOG_SIZE_ACTION.equals(action)) { 
				checkLogSize(); // 10分钟监测内存中缓存日志的大小
			}
		}
	}
	
	class StreamConsumer extends Thread {
		InputStream stream;
		List<String> lines;

		StreamConsumer(InputStream stream) {
			this.stream = stream;
		}

		public void run() {
			try {
				InputStreamReader isr = new InputStreamReader(stream);
				BufferedReader br = new BufferedReader(isr);
				for (;;) {
					String line = br.readLine();
					if (line == null) {
						break;
					}
					// With lines left null, as the callers here leave it, each line is read and
					// dropped, which only keeps the pipe drained.
					if (lines != null) {
						lines.add(line);
					}
				}
			} catch (IOException e) {
				Log.e(TAG, "consume stream exception: " + e.getMessage());
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
