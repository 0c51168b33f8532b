/*
 * Static logging facade over android.util.Log that also sends records to LogService for file
 * storage. The level helpers d, v, i, w and e filter calls against LOG_LEVEL and pass them on to
 * the full log(Context, ...) overload. That method formats the message with PREFIX and prints to
 * logcat when the priority reaches LOG_LEVEL. It then maps the Android priority to a TangLogLevel
 * and, if the priority reaches LOG_FILE_LEVEL, builds a comma-separated record in writeLogToFile
 * for LogService.cacheLog. The two thresholds and WRITE_LOG_TO_FILE are public mutable statics
 * that every caller shares.
 */
package com.sellelor.uc.base.log;

import android.content.Context;
import android.util.Log;

import com.sellelor.uc.base.util.DateUtil;

import java.util.Date;

/**
 * <p>
 * <strong>LogUtil.java</strong>
 * </p>
 * <p>
 * <br/>
 * 日志工具类
 * </p>
 * 
 */
public class LogUtil
{

    private static final String TAG = "Log";

    /**
     * Prepended to every formatted message, so logcat and file records all start with it.
     */
    public static final String PREFIX = "UC->>";
    public static final String CONNECTOR = "->";

    /**
     * Together with LOG_FILE_LEVEL, decides in log() whether a record is passed to LogService at
     * all.
     */
    public static boolean WRITE_LOG_TO_FILE = true;
    /**
     * Compared against Android priorities (VERBOSE 2 to ASSERT 7); at INFO, d() and v() calls are
     * dropped before reaching log().
     */
    public static int LOG_LEVEL = Log.INFO;
    public static int LOG_FILE_LEVEL = Log.INFO;

    /**
     * Runs at class load and sets LOG_LEVEL to INFO again, the same as its initializer; it then
     * prints a fixed debug line to logcat.
     */
    static
    {
        Log.d(TAG, "BuildConfig.Debug = false");
        LOG_LEVEL = Log.INFO;
    }

    /**
     * Send a {@link Log#DEBUG} log message.
     * 
     * @param tag
     * @param msg
     */
    public static void d(String tag, String msg, Object... args)
    {

        // 3 is Log.DEBUG, so this wrapper forwards only when LOG_LEVEL allows debug output. The
        // other wrappers use 2, 4, 5 and 6 for VERBOSE, INFO, WARN and ERROR. A dropped call is
        // neither printed nor written to file, even when LOG_FILE_LEVEL would accept it.
        if (LogUtil.LOG_LEVEL <= 3)
        {
            LogUtil.log(tag, Log.DEBUG, msg, args);

        }
    }

    /**
     * Send a {@link Log#DEBUG} log message.
     * 
     * @param tag
     * @param msg
     */
    public static void d(String tag, String msg, Throwable tr)
    {
        if (LogUtil.LOG_LEVEL <= 3)
        {
            LogUtil.log(tag, tr, Log.DEBUG, msg, new Object[0]);
        }
    }

    /**
     * Send a {@link Log#VERBOSE} log message.
     * 
     * @param tag
     * @param msg
     */
    public static void v(String tag, String msg, Object... args)
    {
        if (LogUtil.LOG_LEVEL <= 2)
        {
            LogUtil.log(tag, null, Log.VERBOSE, msg, args);
        }
    }

    /**
     * Send a {@link Log#VERBOSE} log message.
     * 
     * @param tag
     * @param msg
     */
    public static void v(String tag, String msg, Throwable tr)
    {
        if (LogUtil.LOG_LEVEL <= 2)
        {
            LogUtil.log(tag, tr, Log.VERBOSE, msg, new Object[0]);
        }
    }

    public static void i(String tag, String msg, Object... args)
    {
        if (LogUtil.LOG_LEVEL <= 4)
        {
            LogUtil.log(tag, null, Log.INFO, msg, args);
        }
    }

    public static void i(Context context, String tag, String msg, Object... args)
    {
        if (LogUtil.LOG_LEVEL <= 4)
        {
            LogUtil.log(context, tag, null, Log.INFO, msg, args);
        }
    }

    public static void i(String tag, String msg, Throwable tr)
    {
        if (LogUtil.LOG_LEVEL <= 4)
        {
            LogUtil.log(tag, tr, Log.INFO, msg, new Object[0]);
        }
    }

    public static void w(String tag, String msg, Object... args)
    {
        if (LogUtil.LOG_LEVEL <= 5)
        {
            LogUtil.log(tag, null, Log.WARN, msg, args);
        }
    }

    public static void w(String tag, String msg, Throwable tr)
    {
        if (LogUtil.LOG_LEVEL <= 5)
        {
            LogUtil.log(tag, tr, Log.WARN, msg, new Object[0]);
        }
    }

    public static void e(String tag, String msg, Object... args)
    {
        if (LogUtil.LOG_LEVEL <= 6)
        {
            LogUtil.log(tag, null, Log.ERROR, msg, args);
        }
    }

    public static void e(String tag, String msg, Throwable tr)
    {
        if (LogUtil.LOG_LEVEL <= 6)
        {
            LogUtil.log(tag, tr, Log.ERROR, msg, new Object[0]);
        }
    }

    /**
     * 记录log日志
     * 
     * @param tag 标记
     * @param priority 优先级
     * @param msg 日志内容
     */
    public static void log(String tag, int priority, String msg, Object... args)
    {
        LogUtil.log(tag, null, priority, msg, args);
    }

    /**
     * @param tag 标记
     * @param tr Exception对象
     * @param priority 优先级
     * @param msg 日志内容
     * @param args 参数
     */
    public static void log(String tag, Throwable tr, int priority, String msg, Object... args)
    {
        LogUtil.log(null, tag, tr, priority, msg, args);
    }

    /**
     * Send a log message.
     * 
     * @param tag Used to identify the source of a log message. It usually identifies the class or activity where the log
     *        call occurs.
     * @param msg The message you would like logged.
     */
    public static void log(Context ctx, String tag, Throwable tr, int priority, String msg, Object... args)
    {
        try
        {
            // The message itself is the format string, so a literal '%' in a pre-built message
            // (e.g. a file name) can make format throw. The catch then logs the problem and keeps
            // the unformatted text with the prefix.
            msg = String.format(PREFIX + msg, args);
        }
        catch (Exception ex)
        {
            Log.e(TAG, "log->exception:" + ex.getMessage() + "\n tag = " + tag + ", level = " + priority + ", message = "
                    + msg + ", args = " + args);
            msg = PREFIX + msg;
        }
        // Default for priorities outside VERBOSE..ASSERT; the default case leaves it at
        // LEVEL_DEBUG (5).
        int level = TangLogLevel.LEVEL_DEBUG.getLevel();
        switch (priority)
        {
            case Log.VERBOSE:
                // Each case repeats the LOG_LEVEL check because the log() overloads can be called
                // directly with any priority, bypassing the wrapper checks.
                if (priority >= LOG_LEVEL)
                {
                    if (tr == null)
                    {
                        Log.v(tag, msg);
                    }
                    else
                    {
                        Log.v(tag, msg, tr);
                    }
                }
                // The mapping reverses the numeric order: Android VERBOSE 2 becomes 6 and ERROR 6
                // becomes 2, so a larger TangLogLevel means more verbose.
                level = TangLogLevel.LEVEL_ALL.getLevel();
                break;
            case Log.DEBUG:
                if (priority >= LOG_LEVEL)
                {
                    if (tr == null)
                    {
                        Log.d(tag, msg);
                    }
                    else
                    {
                        Log.d(tag, msg, tr);
                    }
                }
                level = TangLogLevel.LEVEL_DEBUG.getLevel();
                break;
            case Log.INFO:
                if (priority >= LOG_LEVEL)
                {
                    if (tr == null)
                    {
                        Log.i(tag, msg);
                    }
                    else
                    {
                        Log.i(tag, msg, tr);
                    }
                }
                level = TangLogLevel.LEVEL_INFO.getLevel();
                break;
            case Log.WARN:
                if (priority >= LOG_LEVEL)
                {
                    if (tr == null)
                    {
                        Log.w(tag, msg);
                    }
                    else
                    {
                        Log.w(tag, msg, tr);
                    }
                }
                level = TangLogLevel.LEVEL_WARNING.getLevel();
                break;
            case Log.ERROR:
                if (priority >= LOG_LEVEL)
                {
                    if (tr == null)
                    {
                        Log.e(tag, msg);
                    }
                    else
                    {
                        Log.e(tag, msg, tr);
                    }
                }
                level = TangLogLevel.LEVEL_ERR.getLevel();
                break;
            // ASSERT is printed through Log.e but recorded as LEVEL_EMERG (1).
            case Log.ASSERT:
                if (priority >= LOG_LEVEL)
                {
                    if (tr == null)
                    {
                        Log.e(tag, msg);
                    }
                    else
                    {
                        Log.e(tag, msg, tr);
                    }
                }
                level = TangLogLevel.LEVEL_EMERG.getLevel();
                break;
            default:
                break;
        }

        // Applied after the logcat branch and independently of it. For example, with LOG_LEVEL at
        // ERROR and LOG_FILE_LEVEL at INFO, a direct log() call with INFO priority skips logcat
        // but is still written to file.
        if (priority >= LOG_FILE_LEVEL && WRITE_LOG_TO_FILE)
        {
            LogUtil.writeLogToFile(ctx, level, tag, msg, tr);
        }

    }

    /**
     * 记录打印日志到磁盘文件
     *
     * @param level 日志级别
     * @param tag 标签
     * @param message 记录的日志
     * @param throwable 异常
     */
    private static void writeLogToFile(Context ctx, int level, String tag, String message, Throwable throwable)
    {
        final StringBuilder detail = new StringBuilder();
        detail.append(message);
        detail.append(throwable == null ? "" : "\n" + Log.getStackTraceString(throwable));
        // Record fields: date (DateUtil format 4), tag, thread name, thread id, a quoted "tag.java
        // : line", the TangLogLevel number, and the quoted message with any stack trace. The tag
        // stands in for the file name, and the line is -1 when there is no throwable.
        String logContent = String.format("%s , %s , %s, %d , \"%s.java : %d\" , %d , \"%s\"", DateUtil.formatDate(
                new Date(), 4), tag, getThreadName(), getThreadID(), tag, getLineNumber(throwable),
                level, detail.toString());
        LogService.cacheLog(logContent);

    }

    /**
     * 获取异常栈顶的行号，无异常时返回-1
     */
    private static int getLineNumber(Throwable throwable)
    {
        // The line comes from the top frame of the throwable's stack, not from the caller of
        // LogUtil; without a throwable it is -1.
        if (throwable != null)
        {
            StackTraceElement[] elements = throwable.getStackTrace();
            if (elements != null && elements.length > 0)
            {
                return elements[0].getLineNumber();
            }
        }
        return -1;
    }

    /**
     * 获取当前线程ID
     */
    private static long getThreadID()
    {
        return Thread.currentThread().getId();
    }

    /**
     * 获取当前线程名称
     * 
     * @return 返回线程名称
     */
    private static String getThreadName()
    {
        return Thread.currentThread().getName();

    }

    enum TangLogLevel
    {
        /**
         * Scale from 0 (nothing) to 6 (everything), where a lower number means more severe; log()
         * maps each Android priority to one of these numbers.
         */
        LEVEL_NONE(0), LEVEL_EMERG(1), LEVEL_ERR(2), LEVEL_WARNING(3), LEVEL_INFO(4), LEVEL_DEBUG(5), LEVEL_ALL(6);
        private int level;

        TangLogLevel(int level) {
            this.level = level;
        }

        public int getLevel()
        {
            return level;
        }
    }
}
