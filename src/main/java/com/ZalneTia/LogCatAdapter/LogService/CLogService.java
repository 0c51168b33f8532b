package com.ZalneTia.LogCatAdapter.LogService;

import android.content.ContextWrapper;
import android.util.Log;

import com.ZalneTia.LogCatAdapter.ILogCatImpl;

/**
 * Description: LogCat implementation for SERVICE_MODE, writing to the system log
 */
public class CLogService implements ILogCatImpl {
    private boolean m_bInit = false;

    @Override
    public boolean init(ContextWrapper contextWrapper, String dir) {
        m_bInit = (contextWrapper != null);
        return m_bInit;
    }

    @Override
    public void unInit() {
        m_bInit = false;
    }

    @Override
    public void v(String tag, String content) {
        if (m_bInit) Log.v(tag, content);
    }

    @Override
    public void d(String tag, String content) {
        if (m_bInit) Log.d(tag, content);
    }

    @Override
    public void i(String tag, String content) {
        if (m_bInit) Log.i(tag, content);
    }

    @Override
    public void w(String tag, String content) {
        if (m_bInit) Log.w(tag, content);
    }

    @Override
    public void e(String tag, String content) {
        if (m_bInit) Log.e(tag, content);
    }
}
