package com.ZalneTia.LogCatAdapter.CommonBase;

import android.os.Environment;

import java.io.File;

/**
 * Description: LogCat config; relative log directories hang under the external root dir
 */
public final class CLogCatConfig {

    private CLogCatConfig() {
    }

    /**
     * The external storage root, ending with a separator.
     */
    public static String getExternalRootDir() {
        return Environment.getExternalStorageDirectory().getPath() + File.separator;
    }
}
