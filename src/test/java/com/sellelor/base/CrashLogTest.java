package com.sellelor.base;

import android.app.Application;
import android.util.Log;

import com.sellelor.base.local.PreferenceMgr;
import com.sellelor.base.log.CrashHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import standin.StandInRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Crash handling: the handler the task SDK installs at its start writes the device info and the
 * whole cause chain to the log, marks the crash for the next start and tells the user.
 */
@RunWith(StandInRunner.class)
public class CrashLogTest {

    @Test
    public void uncaughtExceptionIsLoggedAndMarked() throws Exception {
        // installed by the task SDK's start (TaskAPI.initApplication)
        Application app = RuntimeEnvironment.getApplication();
        ShadowLog.clear();
        Exception crash = new IllegalStateException("task list broke", new NumberFormatException("bad id 12x"));
        CrashHandler.getInstance().uncaughtException(Thread.currentThread(), crash);
        LibTestUtil.await(() -> ShadowToast.getLatestToast() != null);

        String logged = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.type == Log.ERROR && item.msg.contains("task list broke")) {
                logged = item.msg;
            }
        }
        assertTrue(logged.contains("MODEL="));
        assertTrue(logged.contains("NumberFormatException: bad id 12x"));
        assertTrue(PreferenceMgr.getInstance(app).getBoolean("base_last_quit_crash"));
        assertEquals(app.getString(R.string.base_crash_note), ShadowToast.getTextOfLatestToast());
    }
}
