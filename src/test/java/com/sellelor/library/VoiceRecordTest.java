package com.sellelor.library;

import android.Manifest;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.sellelor.library.im.R;
import com.sellelor.library.im.data.VoiceData;
import com.sellelor.tasksdk.TaskTests;
import com.sellelor.tasksdk.ui.task.TaskContentActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import standin.Microphone;
import standin.StandInRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Recording a voice message in the task chat: holding the record button records (the microphone
 * gives a few AMR bytes), letting go sends the recording, which the other members fetch from the
 * file server.
 */
@RunWith(StandInRunner.class)
public class VoiceRecordTest {

    @After
    public void settle() throws Exception {
        TaskTests.settle();
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
    }

    /** Holds the record button for the time given (the chat kit's and the IM chat's alike). */
    public static void hold(View record, int millis) throws InterruptedException {
        touch(record, MotionEvent.ACTION_DOWN);
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        touch(record, MotionEvent.ACTION_UP);
    }

    @Test
    public void heldRecordButtonRecordsAndSendsVoice() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        TaskContentActivity screen = TaskChat.open();
        screen.findViewById(R.id.chat_voip_btn).performClick();
        View record = screen.findViewById(R.id.record_btn_bg_iv);
        hold(record, 1200); // longer than the shortest voice (1 s)

        TaskChat.row(screen, data -> data instanceof VoiceData && data.seq > 0 && ((VoiceData) data).mediaDownUrl.startsWith("http"));
        JSONObject sent = null;
        JSONArray history = TaskChat.history(TaskChat.LISI);
        for (int i = history.length() - 1; i >= 0; i--) {
            if (history.getJSONObject(i).getInt("msg_type") == 3) {
                sent = new JSONObject(history.getJSONObject(i).get("data_content").toString());
            }
        }
        assertTrue(sent.getString("file_name").endsWith(".amr"));
        try (InputStream in = new URL(sent.getString("file_info")).openStream()) {
            assertArrayEquals(Microphone.RECORDED, in.readAllBytes());
        }
    }
}
