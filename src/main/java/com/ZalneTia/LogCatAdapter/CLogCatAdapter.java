/*
 * Static front for logging that holds at most one ILogCatImpl behind a read-write lock. init and
 * initEx choose CLogService or CLog4JWrapper by mode and create it by reflection, or accept an
 * implementation from the caller. The instance is kept only if its own init returns true. Each
 * logging call then reads the instance under the read lock and forwards the message to it. unInit
 * releases and clears the instance so init can run again. Calls made before init or after unInit
 * are dropped silently. s_level filters only v, d and i, while w and e are forwarded whenever an
 * instance exists.
 */
package com.ZalneTia.LogCatAdapter;

import android.content.ContextWrapper;

import com.ZalneTia.LogCatAdapter.CommonBase.CLogCatConfig;
import com.ZalneTia.LogCatAdapter.Log4j.CLog4JWrapper;
import com.ZalneTia.LogCatAdapter.LogService.CLogService;

import java.io.File;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Description: LogCat Adapter
 */
public final class CLogCatAdapter {

    /**
     * A lower value lets more through. At 0 both d and v pass; at 1 d is dropped but v passes; at
     * 2 only i of the three passes; at 4 d, v and i are all dropped.
     */
    public static final int LEVEL_D = 0;
    public static final int LEVEL_V = 1;
    public static final int LEVEL_I = 2;
    public static final int LEVEL_W = 3;
    public static final int LEVEL_E = 4;

    public enum _LOGCAT_MODE_ {
        SERVICE_MODE,
        NON_SERVICE_MODE
    }

    /**
     * Starts at LEVEL_D, so until setLevel is called every level is forwarded.
     */
    private static int s_level = LEVEL_D;
    /**
     * Directory last handed to an implementation. It is set before the instance is created, so an
     * init call that then fails still overwrites it.
     */
    private static String s_clOutputDir;
    private static ILogCatImpl s_clInstance;
    /**
     * The write lock guards installing and clearing s_clInstance. The read lock guards the checks
     * and lookups made before each call.
     */
    private static final ReentrantReadWriteLock f_clInstanceLock = new ReentrantReadWriteLock();

    // Static utility class
    private CLogCatAdapter() {
    }

    /**
     * init log service
     * Note: dir is relative to the external root dir
     */
    public static boolean init(_LOGCAT_MODE_ mode, ContextWrapper context, String dir) {
        if (context == null || dir == null || dir.isEmpty()) {
            return false;
        }

        // A second init returns false and never replaces the active implementation.
        if (isInitialized()) {
            return false;
        }

        // A null mode makes this switch throw NullPointerException.
        switch (mode) {
            case SERVICE_MODE:
                return CLogCatAdapter.startService(CLogService.class, context, dir);
            case NON_SERVICE_MODE:
            default:
                // SERVICE_MODE creates CLogService; any other value creates CLog4JWrapper.
                return CLogCatAdapter.startService(CLog4JWrapper.class, context, dir);
        }
    }

    /**
     * init log service
     * Note: strAbsoluteDirPath is used as given
     */
    public static boolean initEx(_LOGCAT_MODE_ mode, ContextWrapper context, String strAbsoluteDirPath) {
        if (context == null || strAbsoluteDirPath == null || strAbsoluteDirPath.isEmpty()) {
            return false;
        }

        if (isInitialized()) {
            return false;
        }

        switch (mode) {
            case SERVICE_MODE:
                return CLogCatAdapter.startServiceEx(CLogService.class, context, strAbsoluteDirPath);
            case NON_SERVICE_MODE:
            default:
                return CLogCatAdapter.startServiceEx(CLog4JWrapper.class, context, strAbsoluteDirPath);
        }
    }

    /**
     * init log service with a custom implementation
     */
    public static boolean init(ILogCatImpl impl, ContextWrapper context, String dir) {
        if (impl == null || dir == null || dir.isEmpty()) {
            return false;
        }

        if (isInitialized()) {
            return false;
        }

        // Unlike the mode-based entries, dir is stored as given and passed straight to impl.init,
        // with no root prefix and no directory creation.
        s_clOutputDir = dir;
        boolean bInit = false;
        f_clInstanceLock.writeLock().lock();
        try {
            // On a failed or throwing init the instance is reset, so isInitialized stays false
            // and a later init can try again.
            s_clInstance = impl;
            bInit = s_clInstance.init(context, s_clOutputDir);
            if (!bInit) {
                s_clInstance = null;
            }
        } catch (Exception e) {
            s_clInstance = null;
        }
        f_clInstanceLock.writeLock().unlock();

        return bInit;
    }

    /**
     * Set log level
     * Note: possible values 0, 1, 2, 3, 4
     */
    public static void setLevel(int Level) {
        // Out-of-range values such as -1 or 5 are ignored, and the current level stays.
        if (Level<LEVEL_D || Level>LEVEL_E) return;
        s_level=Level;
    }

    /**
     * Get log level
     */
    public static int getLevel() {
        return s_level;
    }

    /**
     * un init log
     */
    public static void unInit() {
        // The finally block clears the instance even if the implementation's unInit throws, so a
        // later init is still allowed.
        f_clInstanceLock.writeLock().lock();
        try {
            if (null != s_clInstance) {
                s_clInstance.unInit();
            }
        } finally {
            s_clInstance = null;
            f_clInstanceLock.writeLock().unlock();
        }
    }

    /**
     * V level log out
     */
    public static void v(String tag, String content) {

        if(s_level>LEVEL_V) return;

        // The instance is null before init or after unInit, and then the message is dropped.
        ILogCatImpl instance = getInstance();
        if (null == instance) return;

        instance.v(tag, content);
    }

    /**
     * D level log out
     */
    public static void d(String tag, String content) {

        if(s_level>LEVEL_D) return;

        ILogCatImpl instance = getInstance();
        if (null == instance) return;

        instance.d(tag, content);
    }

    /**
     * I level log out
     */
    public static void i(String tag, String content) {

        if(s_level>LEVEL_I) return;

        ILogCatImpl instance = getInstance();
        if (null == instance) return;

        instance.i(tag, content);
    }

    /**
     * W level log out
     * note: not filtered by level
     */
    public static void w(String tag, String content) {

        ILogCatImpl instance = getInstance();
        if (null == instance) return;

        instance.w(tag, content);
    }

    /**
     * E level log out
     * note: not filtered by level
     */
    public static void e(String tag, String content) {

        ILogCatImpl instance = getInstance();
        if (null == instance) return;

        instance.e(tag, content);
    }

    /*----------------------------------------------------------------------------------------------*
     * Private Method
     *----------------------------------------------------------------------------------------------*/
    private static boolean startService(Class<? extends ILogCatImpl> clazz, ContextWrapper context, String dirName) {
        if (isInitialized()) return false;
        if (context == null) return false;

        // makeOutputDir returns null when the directory cannot be made, which stops init before
        // any instance exists.
        s_clOutputDir = makeOutputDir(dirName);
        if (null == s_clOutputDir) return false;

        boolean bInit = false;
        f_clInstanceLock.writeLock().lock();
        try {
            // Covers an instance installed by another thread between the isInitialized check and
            // taking the write lock; in that case nothing is replaced and bInit stays false.
            if (null == s_clInstance) {
                // The class needs a public no-argument constructor. Reflection errors land in the
                // catch and leave the adapter uninitialized.
                s_clInstance = clazz.newInstance();
                if (null == s_clInstance) {
                    bInit = false;
                } else {
                    bInit = s_clInstance.init(context, s_clOutputDir);
                    if (!bInit) {
                        s_clInstance = null;
                    }
                }
            }
        } catch (Exception e) {
            s_clInstance = null;
        }
        f_clInstanceLock.writeLock().unlock();

        return bInit;
    }
    
    private static boolean startServiceEx(Class<? extends ILogCatImpl> clazz, ContextWrapper context, String strAbsoluteDirPath) {
        if (isInitialized()) return false;
        if (context == null) return false;
        
        // The path is used as given, with no root prefix and no directory creation, unlike
        // startService.
        s_clOutputDir = strAbsoluteDirPath;
        if (null == s_clOutputDir) return false;
                  
        boolean bInit = false;
        f_clInstanceLock.writeLock().lock();
        try {
            if (null == s_clInstance) {
                s_clInstance = clazz.newInstance();
                if (null == s_clInstance) {
                    bInit = false;
                } else {
                    bInit = s_clInstance.init(context, s_clOutputDir);
                    if (!bInit) {
                        s_clInstance = null;
                    }
                }
            }
        } catch (Exception e) {
            s_clInstance = null;
        }
        f_clInstanceLock.writeLock().unlock();

        return bInit;
    }

    private static boolean isInitialized() {
        boolean bInitialized = false;
        f_clInstanceLock.readLock().lock();
        bInitialized = (null != s_clInstance);
        f_clInstanceLock.readLock().unlock();
        return bInitialized;
    }

    private static ILogCatImpl getInstance() {
        ILogCatImpl instance = null;
        f_clInstanceLock.readLock().lock();
        instance = (null != s_clInstance) ? s_clInstance : null;
        f_clInstanceLock.readLock().unlock();

        return instance;
    }

    private static String makeOutputDir(String dirName) {
        String strDirName = null;
        if (dirName != null && !dirName.isEmpty()) {
            // Root and name are joined by plain concatenation, so any separator must come from one
            // of them. For example, "/sdcard/" and "Logs" give "/sdcard/Logs".
            final String strSubDirName = CLogCatConfig.getExternalRootDir() + dirName;
            if(isValidDir(strSubDirName)) {
                strDirName = strSubDirName;
            }
        }
        
        return strDirName;
    }
    
    private static boolean isValidDir(String subDirName) {
        boolean isValidDir = false;
        if (subDirName != null && !subDirName.isEmpty()) {
            File file = new File(subDirName);
            // A path that exists as a regular file also reaches mkdirs, which then fails, so the
            // result is false.
            if (!file.exists() || !file.isDirectory()) {
                // retry once if the first mkdirs fails
                if (!file.mkdirs()) {
                    isValidDir = file.mkdirs();
                } else {
                    isValidDir = true;
                }
            } else {
                isValidDir = true;
            }
        }
        
        return isValidDir;
    }

    /**
     * Builds the message followed by one tab-indented line per stack frame. A null message shows
     * as "null", a null throwable gives an empty buffer, and the cause chain is not included.
     */
    public static StringBuffer getExceptionString(Throwable throwable) {
        StringBuffer strInfo = new StringBuffer(300);
        if (null == throwable) return strInfo;

        strInfo.append(throwable.getMessage());
        strInfo.append("\n");

        final StackTraceElement elements[] = throwable.getStackTrace();
        for (StackTraceElement element : elements) {
            strInfo.append("\t");
            strInfo.append(element.toString());
            strInfo.append("\n");
        }

        return strInfo;
    }
}
