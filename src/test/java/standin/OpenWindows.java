package standin;

import android.view.View;
import android.view.WindowManagerGlobal;

/**
 * The windows that a test's screens left open, closed at the test's end (StandInRunner): the app's
 * threads that still post to them afterwards find them gone, as on a device whose app has ended,
 * instead of laying them out in the next test before its Application exists.
 */
public final class OpenWindows {
    private OpenWindows() {
    }

    public static void close() {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View root = windows.getRootView(name);
            try {
                if (root != null) {
                    windows.removeView(root, true);
                }
            } catch (RuntimeException e) {
                // a screen that fails to detach is left as it is; the host's reset follows
            }
        }
    }
}
