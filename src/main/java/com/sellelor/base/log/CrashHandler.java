/*
 * Installs a singleton as the process-wide handler for uncaught exceptions and keeps whatever
 * handler was there before. On a crash it stores a crash-quit flag in preferences, logs device
 * info and the stack trace through LogUtil at ERROR, posts a toast to the main thread, then passes
 * the throwable to the earlier handler. init must run before any crash so that mContext is set.
 */
package com.sellelor.base.log;

import android.content.Context;
import android.widget.Toast;

import com.sellelor.base.R;
import com.sellelor.base.local.DeviceUtil;
import com.sellelor.base.local.MainThreadUtil;
import com.sellelor.base.local.PreferenceMgr;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 类描述: 用于捕获程序异常
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public static final String TAG = "CrashHandler";

    //系统默认的UncaughtException处理类
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;

    //CrashHandler实例
    private static CrashHandler instance = new CrashHandler();

    /**
     * 保证只有一个CrashHandler实例
     */
    private CrashHandler() {
    }

    /**
     * 获取CrashHandler实例
     *
     * @return
     */
    public static CrashHandler getInstance() {
        return instance;
    }

    /**
     * 初始化
     *
     * @param context
     */
    public void init(Context context) {
        mContext = context;
        // Saved before replacement so crashes still reach the earlier handler; the check against
        // this in uncaughtException stops it calling itself if init runs twice.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();//获取系统默认的UncaughtException处理类
        Thread.setDefaultUncaughtExceptionHandler(this);//设置该CrashHandler为程序的默认处理器
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Writes the crash flag and log on the crashing thread, posts the toast to the main
        // thread, then hands over to the default handler; mContext must already be set by init.
        handleException(ex);
        MainThreadUtil.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.base_crash_note),
                        Toast.LENGTH_LONG).show();

            }
        });
        if (mDefaultHandler != null && mDefaultHandler != this) {
            mDefaultHandler.uncaughtException(thread, ex);
        }

    }

    /**
     * 自定义错误处理，记录崩溃标识并将错误信息写入日志
     *
     * @param ex
     * @return 始终返回true
     */
    private boolean handleException(Throwable ex) {
        // 记录退出的标识
        PreferenceMgr.getInstance(mContext).setBoolean("base_last_quit_crash", true);
        // The flag is written first, so it is stored even if building or logging the report fails.
        saveCrashInfo2File(ex);
        return true;
    }

    /**
     * 将设备信息和错误堆栈输出到日志
     *
     * @param ex
     */
    private void saveCrashInfo2File(Throwable ex) {

        StringBuffer sb = new StringBuffer();
        sb.append(DeviceUtil.collectDeviceInfoStr(mContext));

        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        // Walks the cause chain, printing each cause's trace after the top-level one into the same
        // buffer.
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        String result = writer.toString();
        sb.append(result);
        printWriter.close();

        // LogUtil tags this with LogConfig.appTag, so the logcat collector's filter puts it in the
        // log file, unless a configured listener takes it instead.
        LogUtil.e(TAG, sb.toString());

    }

}
