/*
 * Implements ILogCatImpl on log4j. init configures a file-backed logger through LogConfigurator,
 * writing Log.log inside the given directory. The five level methods map v, d, i, w and e to
 * trace, debug, info, warn and error. Output needs both fields to be non-null, and unInit nulls
 * them, which silences the wrapper until init succeeds again.
 */
package com.ZalneTia.LogCatAdapter.Log4j;

import android.content.ContextWrapper;

import com.ZalneTia.LogCatAdapter.ILogCatImpl;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.File;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Description: Log4J Wrapper
 */
public class CLog4JWrapper implements ILogCatImpl {
    /**
     * The same name is passed to getLogger and to setLevel, so the level set during configuration
     * applies to the logger this wrapper writes through.
     */
    private static final String f_clLoggerName = "QSAppLogs";
    private static final String f_clLogName = "Log.log";

    private Logger m_cllogger;
    private LogConfigurator m_clLogConfig;

    public CLog4JWrapper() {
        m_cllogger = null;
        m_clLogConfig = null;
    }

    /*------------------------------------------------------------------------------*
     *
     * ILogCatImpl Override Method
     *
     *------------------------------------------------------------------------------*/
    @Override
    public boolean init(ContextWrapper contextWrapper, String dir) {
        // A null context gives false without touching any field. Otherwise the context is only
        // checked and not used further.
        boolean bInit = false;
        if (contextWrapper != null) {
            bInit = internalInit(dir);
            if (!bInit) {
                // Clears both fields after a failed setup, because internalInit can leave
                // m_cllogger set when configure throws.
                unInit();
            }
        }

        return bInit;
    }

    @Override
    public void unInit() {
        m_cllogger = null;
        m_clLogConfig = null;
    }

    @Override
    public void v(String tag, String content) {
        if (m_cllogger == null || m_clLogConfig == null) return;
        // A null or empty tag or content drops the message, so logging "" writes nothing.
        if (tag == null || tag.isEmpty() || content == null || content.isEmpty()) return;

        // For example, tag "Net" and content "up" give "Net-Net:up".
        final String strLog = tag + "-" + tag + ":" + content;
        m_cllogger.trace(strLog);
    }

    @Override
    public void d(String tag, String content) {
        if (m_cllogger == null || m_clLogConfig == null) return;
        if (tag == null || tag.isEmpty() || content == null || content.isEmpty()) return;

        final String strLog = tag + "-" + tag + ":" + content;
        m_cllogger.debug(strLog);
    }

    @Override
    public void i(String tag, String content) {
        if (m_cllogger == null || m_clLogConfig == null) return;
        if (tag == null || tag.isEmpty() || content == null || content.isEmpty()) return;

        final String strLog = tag + "-" + tag + ":" + content;
        m_cllogger.info(strLog);
    }

    @Override
    public void w(String tag, String content) {
        if (m_cllogger == null || m_clLogConfig == null) return;
        if (tag == null || tag.isEmpty() || content == null || content.isEmpty()) return;

        final String strLog = tag + "-" + tag + ":" + content;
        m_cllogger.warn(strLog);
    }

    @Override
    public void e(String tag, String content) {
        if (m_cllogger == null || m_clLogConfig == null) return;
        if (tag == null || tag.isEmpty() || content == null || content.isEmpty()) return;

        final String strLog = tag + "-" + tag + ":" + content;
        m_cllogger.error(strLog);
    }

    /*------------------------------------------------------------------------------*
     *
     * Private Method
     *
     *------------------------------------------------------------------------------*/
    private boolean internalInit(String dir) {
        if (dir == null || dir.isEmpty()) return false;

        boolean bFlag = true;
        // On an already configured wrapper this returns true and keeps the existing configuration.
        if (m_clLogConfig == null && m_cllogger == null) {
            // log4j returns the shared logger for this name, so every wrapper instance writes
            // through the same logger.
            m_cllogger = Logger.getLogger(f_clLoggerName);
            if (null != m_cllogger) {
                m_clLogConfig = new LogConfigurator();
                if (null != m_clLogConfig) {
                    final String strLogPath = dir + File.separator + f_clLogName;
                    try {
                        m_clLogConfig.setFileName(strLogPath);
                        // Root and named logger are both set to ALL, so log4j itself filters
                        // nothing and only CLogCatAdapter's level check limits output.
                        m_clLogConfig.setRootLevel(Level.ALL);
                        m_clLogConfig.setLevel(f_clLoggerName, Level.ALL);
                        m_clLogConfig.setFilePattern("%d %-5p [%c{2}]-[%L] %m%n");
                        m_clLogConfig.setMaxBackupSize(25);
                        // The file rolls over at 2 MiB (1024 * 1024 * 2 = 2,097,152 bytes), with a
                        // backup count of 25.
                        m_clLogConfig.setMaxFileSize(1024 * 1024 * 2);
                        // Each event is written to the file as it is logged, so lines are not held
                        // in a buffer if the process dies.
                        m_clLogConfig.setImmediateFlush(true);
                        m_clLogConfig.configure();
                        bFlag = true;
                    } catch (Exception e) {
                        // logging stays disabled and init reports failure
                        m_clLogConfig = null;
                        bFlag = false;
                    }
                } else {
                    bFlag = false;
                }
            } else {
                bFlag = false;
            }
        } else {
            bFlag = true;
        }

        return bFlag;
    }
}
