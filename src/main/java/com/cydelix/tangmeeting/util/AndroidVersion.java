package com.cydelix.tangmeeting.util;

import android.os.Build;

public class AndroidVersion {
    public static boolean hasMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
