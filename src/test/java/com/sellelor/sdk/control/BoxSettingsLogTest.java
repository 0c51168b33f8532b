package com.sellelor.sdk.control;

import android.content.Intent;
import android.widget.TextView;

import com.sellelor.sdk.control.meetingSetting.MeetingSettingActivity;
import com.sellelor.sdk.control.meetingSetting.base.MeetingBaseFragment;
import com.sellelor.sdk.control.ptz.PTZActivity;
import com.sellelor.sdk.control.ptz.layoutAttendee.LayoutAdjustAttendeeManageFragment;
import com.sellelor.uc.activity.ImFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import standin.StandInRunner;
import standin.im.lib.Routes;
import standin.nativehost.TVBoxHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The box settings, and the upload of the box log and of the SDK's own local log (zipped and
 * posted to the log server the setting log.server names, the IM stand-in's upload route).
 */
@RunWith(StandInRunner.class)
public class BoxSettingsLogTest extends BoxTestBase {

    @Test
    public void uploadsTheBoxLogAndTheLocalLogFromTheBoxSettings() throws Exception {
        Routes.logUploads.clear();
        PTZActivity ptz = enterConferenceScreen().get();
        ptz.findViewById(R.id.conf_list).performClick();
        settle();
        LayoutAdjustAttendeeManageFragment menu =
                (LayoutAdjustAttendeeManageFragment) ptz.getFragmentManager().findFragmentById(R.id.left_frame);
        menu.getView().findViewById(R.id.setting).performClick();
        Intent started = shadowOf(ptz).getNextStartedActivity();
        ActivityController<MeetingSettingActivity> settings = open(MeetingSettingActivity.class, started);
        MeetingBaseFragment list = (MeetingBaseFragment) settings.get().getFragmentManager().findFragmentById(R.id.content_frame);
        list.onChildClick(null, null, 0, 0, 0);
        settle();
        TextView upload = (TextView) settings.get().findViewById(R.id.upload_log_textView);
        assertEquals(app.getString(R.string.gsdk_control_upload_now), upload.getText().toString());

        upload.performClick();
        String done = app.getString(R.string.gsdk_control_log_upload_suc);
        ImFlow.waitFor(() -> done.contentEquals(upload.getText()));

        assertEquals(0, TVBoxHost.getBox(BOX).logUploadState);
        assertEquals(1, Routes.logUploads.size());
        Map.Entry<String, byte[]> log = Routes.logUploads.entrySet().iterator().next();
        assertTrue(log.getKey(), log.getKey().startsWith("QSAndroidControl_"));
        List<String> entries = new ArrayList<String>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(log.getValue()))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                entries.add(e.getName());
            }
        }
        assertTrue(entries.toString(), entries.stream().anyMatch(name -> name.endsWith("Log.log")));
    }
}
