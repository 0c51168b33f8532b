package com.sellelor.sdk.control;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.sellelor.sdk.control.meetingSetting.MeetingSettingActivity;
import com.sellelor.sdk.control.meetingSetting.base.MeetingBaseFragment;
import com.sellelor.sdk.control.ptz.PTZActivity;
import com.sellelor.sdk.control.ptz.layoutAttendee.LayoutAdjustAttendeeManageFragment;
import com.sellelor.sdk.control.sdk.QSRemoteControlListener;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import standin.nativehost.TVBoxHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import standin.StandInRunner;

/**
 * Job 5: the box settings, and the upload of the box log and of the SDK's own local log (zipped and
 * posted to the log server; the IM hears the result through its SDK listener).
 */
@RunWith(StandInRunner.class)
public class BoxSettingsLogTest extends BoxTestBase {
    HttpServer logServer;
    final List<String> uploads = new ArrayList<String>();
    final List<Long> uploadStates = new ArrayList<Long>();

    @After
    public void stopLogServer() {
        if (logServer != null) {
            logServer.stop(0);
            System.clearProperty("log.server");
        }
    }

    void startLogServer() throws Exception {
        logServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        logServer.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            synchronized (uploads) {
                uploads.add(exchange.getRequestURI() + "\n" + new String(body.toByteArray(), StandardCharsets.ISO_8859_1));
            }
            byte[] reply = "MOVE_FILE_SUCCESS".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply);
            out.close();
        });
        logServer.start();
        System.setProperty("log.server", "http://127.0.0.1:" + logServer.getAddress().getPort());
    }

    @Test
    public void uploadsTheBoxLogAndTheLocalLogFromTheBoxSettings() throws Exception {
        startLogServer();
        sdk.addListener(new QSRemoteControlListener() {
            @Override
            public void onLeave(long leaveReason) {
            }

            @Override
            public void onUploadLocalLog(long state) {
                uploadStates.add(state);
            }

            @Override
            public void onJoinConferenceWithBoxIdFailed(String failReason) {
            }
        });
        PTZActivity ptz = enterConferenceScreen().get();
        ptz.findViewById(R.id.conf_list).performClick();
        settle();
        LayoutAdjustAttendeeManageFragment menu =
                (LayoutAdjustAttendeeManageFragment) ptz.getFragmentManager().findFragmentById(R.id.left_frame);
        menu.getView().findViewById(R.id.setting).performClick();
        Intent started = shadowOf(ptz).getNextStartedActivity();
        assertEquals(MeetingSettingActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<MeetingSettingActivity> settings = Robolectric.buildActivity(MeetingSettingActivity.class, started).setup();
        screens.add(settings);
        settle();
        MeetingBaseFragment list = (MeetingBaseFragment) settings.get().getFragmentManager().findFragmentById(R.id.content_frame);
        list.onChildClick(null, null, 0, 0, 0);
        settle();
        TextView upload = (TextView) settings.get().findViewById(R.id.upload_log_textView);
        assertEquals(app.getString(R.string.gsdk_control_upload_now), upload.getText().toString());

        upload.performClick();
        for (int i = 0; i < 100 && uploadStates.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        settle();

        assertEquals(0, TVBoxHost.getBox(BOX).logUploadState);
        assertEquals(1, uploadStates.size());
        assertEquals(0L, (long) uploadStates.get(0));
        assertEquals(1, uploads.size());
        assertTrue(uploads.get(0).startsWith("/log/formhandle.php?yhy_p=c"));
        assertTrue(uploads.get(0).contains("QSAndroidControl_"));
        assertTrue(uploads.get(0).contains("Log.log"));
        assertEquals(app.getString(R.string.gsdk_control_log_upload_suc), upload.getText().toString());
    }
}
