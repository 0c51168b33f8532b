/*
 * Replaces the process-wide uncaught exception handler with a single, eagerly created instance and
 * keeps the previous handler in a field. On a crash it stores a crash flag in preferences and logs
 * device info with the stack traces. It then blocks until the log thread has written them, posts a
 * toast and calls the application's exit. init must run with a Context before any crash, because
 * both the logging and the toast use it.
 */
package com.sellelor.uc.base.log;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.login.SplashActivity;
import com.sellelor.uc.base.common.PreferenceMgr;
import com.sellelor.uc.base.util.DeviceUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.util.TimerUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.FutureTask;

/**
 * 自定义错误处理类 当程序发生未捕获异常时，程序由该类处理异常，并且将异常信息记录在 日志文件中,并使程序退出
 * 
 */

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	
	public static final String TAG = CrashHandler.class.getSimpleName();
	// 系统默认的UncaughtException处理类
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	// CrashHandler实例
	private static CrashHandler instance = new CrashHandler();
	// 程序的Context对象
	private Context mContext;


	/** 保证只有一个CrashHandler实例 */
	private CrashHandler() {
	}

	/** 获取CrashHandler实例 ,单例模式 */
	public static CrashHandler getInstance() {
		return instance;
	}

	/**
	 * 初始化
	 * 
	 */
	public void init(Context context) {
		mContext = context;
		// 获取系统默认的UncaughtException处理器
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		// 设置该CrashHandler为程序的默认处理器
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * 当UncaughtException发生时会转入该函数来处理
	 */
	@Override
	public void uncaughtException(final Thread thread, Throwable ex) {
		
		// Logging runs first and waits for the disk write, so the record is on disk before exit is
		// called below.
		handleException(ex);

			//弹出一个提示框，通知用户“程序异常退出”
			TimerUtil.execute(new Runnable(){
				@Override
				public void run(){
					Toast.makeText(mContext, mContext.getResources().getString(R.string.crashnote), Toast.LENGTH_LONG).show();
				}
			});

			MyApplication.getInstance().exit();
	}
	
	/**
	 * 程序崩溃后通过定时器重新启动
	 */
	private void tryCrashBoot()
	{
		// Restart is skipped when the last recorded boot was less than 10000 ms ago, so a crash 5
		// s after the previous one schedules nothing. Otherwise the current time is stored and
		// SplashActivity is scheduled one second later with a one-shot RTC alarm; any exception
		// here is only logged.
		long current = System.currentTimeMillis();
		
		if ((current - PreferenceMgr.getInstance().getLongConfigValue("config_crashboot_time")) > 10000)
		{
			PreferenceMgr.getInstance().setLongConfigValue("config_crashboot_time", current);
			try
			{
				Intent intent = new Intent(mContext, SplashActivity.class);
				PendingIntent pendIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_ONE_SHOT);
				
				AlarmManager alarmManager = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
				alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pendIntent);
			}
			catch (Exception e)
			{
				LogUtil.e(TAG, "first class error:" + e);
			}
		}
	}

	/**
	 * 自定义错误处理,收集错误信息并保存.
	 * 
	 * @param ex
	 * @return 总是返回true
	 */
	private boolean handleException(Throwable ex) {		
		// The flag is stored before the trace is collected, so it is recorded even if the write
		// step later throws.
		PreferenceMgr.getInstance().setBooleanConfigValue("last_quit_by_crash", true);
		saveCrashInfo2File(ex);
		return true;
	}
	
	/**
	 * 保存错误信息到文件中
	 * 
	 */
	private void saveCrashInfo2File(Throwable ex) {		
		String collectDeviceInfoStr = DeviceUtil.collectDeviceInfoStr(mContext);
		
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		ex.printStackTrace(printWriter);
		Throwable cause = ex.getCause();
		// Follows the cause chain until getCause returns null, appending each trace to the same
		// buffer after the top-level one.
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		String result = writer.toString();
		printWriter.close();
		
		result = collectDeviceInfoStr + result;
		LogUtil.e(TAG, result);
		// Forces the cached lines to disk now instead of waiting for 50 entries, and waits until the
		// single log thread has written them, as the app exits right after.
		LogService.save();
		FutureTask<Void> written = new FutureTask<Void>(new Runnable() {
			@Override
			public void run() {
			}
		}, null);
		ThreadPool.LOG_THREAD_POOL.execute(written);
		// An interruption or execution failure while waiting is only logged, so the crash path
		// still goes on to the toast and the exit.
		try {
			written.get();
		} catch (Exception e) {
			LogUtil.e(TAG, "saveCrashInfo2File->wait for log write failed: " + e);
		}
    }
}
