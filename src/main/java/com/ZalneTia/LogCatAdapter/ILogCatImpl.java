package com.ZalneTia.LogCatAdapter;

import android.content.ContextWrapper;

/**
 * Description: LogCat implementation used by CLogCatAdapter
 */
public interface ILogCatImpl {
    boolean init(ContextWrapper contextWrapper, String dir);

    void unInit();

    void v(String tag, String content);

    void d(String tag, String content);

    void i(String tag, String content);

    void w(String tag, String content);

    void e(String tag, String content);
}
