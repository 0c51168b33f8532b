package com.sellelor.analytics.util.path;

import com.sellelor.analytics.util.info.DeviceIdFileUtil;
import com.sellelor.base.local.ContextHolder;

import java.io.File;

/**
 * Where the analytics client keeps its files: the app's cache directory, sub-directory
 * DeviceIdFileUtil.QsPath.
 */
public class PathUtil {
    private static final PathUtil instance = new PathUtil();

    public static PathUtil getInstance() {
        return instance;
    }

    /**
     * @return the cache directory, created if needed, ending with a separator
     */
    public String getCachePath() {
        File dir = new File(ContextHolder.getContext().getCacheDir(), DeviceIdFileUtil.QsPath);
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
