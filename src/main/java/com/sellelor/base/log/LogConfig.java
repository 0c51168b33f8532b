/*
 * Holds the static settings that BaseLogService and LogUtil read, with setters that check their
 * input, and start launches the log service. Configure before start, since the service reads
 * logPath, filePrefix, appTag and fileSaveDays while it runs.
 */
package com.sellelor.base.log;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.sellelor.base.local.ContextHolder;

import java.io.File;

/**
 * 类描述: 日志配置
 */
public class LogConfig {
	
	//日志根路径
	static String logPath;
	//日志文件保存的天数
	static int fileSaveDays = 3;
	//日志文件名的前缀
	static String filePrefix;
	//日志输出的标签
	static String appTag = "LOGCAT";
	// 满足最低级才报告
	static int listenerMinLevel = Log.INFO;
	//监听器
	static ILogListener listener;

	/**
	 * 配置日志的根目录
	 * 
	 * @param path
	 */
	public static void configLogPath(String path) {
		File pathFile = new File(path);
		// Throws IllegalArgumentException unless the path is an existing, writable directory,
		// leaving logPath unchanged.
		if (!pathFile.exists() || !pathFile.isDirectory() || !pathFile.canWrite()) {
			throw new IllegalArgumentException("log dir not exists or not directory or can't write:" + path);
		}
		logPath = path;
	}

	/**
	 * 配置文件保存的天数
	 * 
	 * @param saveDay 文件保存的天数
	 */
	public static void configLogFileSaveDays(int saveDay) {
		// Zero or negative values are ignored, so the previous value stays, 3 by default.
		if (saveDay <= 0) {
			return;
		}
		fileSaveDays = saveDay;
	}

    /**
     * 这个只是控制LogUtil日志打印级别，对logcat无效
     * 
     * @param level
     * @param logPrefix
     */
    public static void configLogLevelAndPrefix(int level, String logPrefix) {
        LogUtil.setLogLevelAndPrefix(level, logPrefix);
    }
    
	/**
	 * 配置日志文件名称的前缀
	 * 
	 * @param prefix 前缀
	 */
	public static void configLogFilePrefix(String prefix) {
		filePrefix = prefix;
	}
	
	/**
	 * 配置后台输出日志的标签
	 * @param tag
	 */
    public static void configLogAppTag(String tag) {
        // Null or empty tags are ignored, so appTag keeps its value, "LOGCAT" by default.
        if (TextUtils.isEmpty(tag))
            return;
        appTag = tag;
    }
    
    public static void configLogListener(ILogListener listener) {
        LogConfig.listener = listener;
    }
	/**
	 * 开启日志抓取服务
	 * 
	 * @param context
	 */
	public static void start(Context context) {
	    if (ContextHolder.isUCApp(context)) {
	        LogUtil.i("LogConfig", "not start service in bee");
            return;
        }
		context.startService(new Intent(context, BaseLogService.class));
	}
}
