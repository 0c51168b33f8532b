package cn.dranevex.mobileoa.util;

import android.os.SystemClock;

/**
 * Tells a second tap within half a second from a first one, so that one action does not start
 * twice.
 */
public class MultiClickUtils {

    private static final long MIN_INTERVAL = 500;
    private static long sLastClick;

    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = sLastClick != 0 && now - sLastClick < MIN_INTERVAL;
        sLastClick = now;
        return fast;
    }
}
