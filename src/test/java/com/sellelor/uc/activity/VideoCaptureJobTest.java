package com.sellelor.uc.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.provider.Settings;
import android.view.View;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.chat.ChatRoomActivity;
import com.sellelor.uc.activity.chat.VideoCaptureActivity;
import com.sellelor.uc.activity.chat.VideoPreviewActivity;
import com.sellelor.uc.activity.chat.VideoRecorderView;
import com.sellelor.uc.activity.contact.AddressBookJobTest;
import com.sellelor.library.VideoCaptureTest.Camcorder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import standin.StandInRunner;
import standin.im.screens.Peer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Chat video: recorded from the chat's media panel ("拍摄", "录像"), previewed and sent to the peer,
 * who fetches what was recorded; the rules of the capture screen (silent mode needs the
 * notification policy access, a too short recording is refused, a retake records again).
 */
@RunWith(StandInRunner.class)
@Config(shadows = Camcorder.class)
public class VideoCaptureJobTest {
    static final byte[] RECORDED = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 5, 6, 7, 8};

    @Before
    public void phone() {
        Camcorder.seen = RECORDED;
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P,
                ShadowCamcorderProfile.createProfile(10, 1, 2, 2, 1500000, 30, 640, 480, 3, 96000, 44100, 1));
        ImFlow.fresh();
    }

    @Test
    public void recordAndSendVideo() throws Exception {
        allowSilentMode(true);
        ChatRoomActivity chat = openChat();
        Intent request = openCapture(chat);
        VideoCaptureActivity capture = ImFlow.start(VideoCaptureActivity.class, request);
        record(capture, true);
        ImFlow.waitFor(capture::isFinishing);

        VideoPreviewActivity preview = ImFlow.next(VideoPreviewActivity.class);
        preview.findViewById(R.id.common_send_btn).performClick();
        ImFlow.waitFor(preview::isFinishing);
        // the preview was started with FORWARD_RESULT: its result goes to the chat
        shadowOf(chat).receiveResult(request, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        ImFlow.waitFor(() -> Peer.lastVideo(1001, 1002) != null);
        try (InputStream in = new URL(Peer.lastVideo(1001, 1002)).openStream()) {
            assertArrayEquals(RECORDED, in.readAllBytes());
        }
    }

    /**
     * Without the notification policy access the phone can't be silenced: its settings open and
     * nothing is recorded. Stopped at once: refused, the screen stays. Over 1 MB on mobile data:
     * asked before sending. A retake from the preview drops the video and the chat opens the
     * camera again.
     */
    @Test
    public void captureRules() throws Exception {
        ChatRoomActivity chat = openChat();
        Intent request = openCapture(chat);
        VideoCaptureActivity capture = ImFlow.start(VideoCaptureActivity.class, request);
        VideoRecorderView recorder = (VideoRecorderView) capture.findViewById(R.id.movieRecorderView);
        allowSilentMode(false);
        capture.findViewById(R.id.shoot_button).performClick();
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, ImFlow.nextIntent().getAction());
        assertNull(recorder.getRecordFile());

        allowSilentMode(true);
        File tooShort = record(capture, false);
        assertEquals(capture.getString(R.string.video_recording_too_short), ShadowToast.getTextOfLatestToast());
        assertFalse(tooShort.exists());
        assertFalse(capture.isFinishing());
        // the screen is back to its start: the record button shows again, the stop button is gone
        assertEquals(View.VISIBLE, capture.findViewById(R.id.shoot_button).getVisibility());
        assertEquals(View.GONE, capture.findViewById(R.id.video_stop_btn).getVisibility());

        Camcorder.seen = new byte[1048577];
        capture = ImFlow.start(VideoCaptureActivity.class, request);
        File recording = record(capture, true);
        VideoPreviewActivity preview = ImFlow.next(VideoPreviewActivity.class);
        preview.findViewById(R.id.common_send_btn).performClick();
        View prompt = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(ImFlow.text(prompt).contains("非WiFi"));
        ImFlow.click(prompt, "取消");
        assertFalse(preview.isFinishing());
        preview.onBackPressed();
        ImFlow.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        ImFlow.waitFor(preview::isFinishing);
        assertFalse(recording.exists());
        shadowOf(chat).receiveResult(request, shadowOf(preview).getResultCode(), null);
        Intent again = nextForResult(chat);
        assertEquals(VideoCaptureActivity.class.getName(), again.getComponent().getClassName());
    }

    private static void allowSilentMode(boolean granted) {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(nm).setNotificationPolicyAccessGranted(granted);
    }

    private static ChatRoomActivity openChat() {
        return AddressBookJobTest.chatWith(AddressBookJobTest.shell("zhangsan@example.com"), 1002);
    }

    /** the media panel's "拍摄", then "录像": the capture screen started for its result */
    private static Intent openCapture(ChatRoomActivity chat) {
        View window = chat.getWindow().getDecorView();
        chat.findViewById(R.id.chat_media_btn).performClick();
        ImFlow.click(window, "拍摄");
        ImFlow.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "录像");
        Intent request = nextForResult(chat);
        assertEquals(VideoCaptureActivity.class.getName(), request.getComponent().getClassName());
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // what was started so far: only the capture screen's own starts are left
        }
        return request;
    }

    private static Intent nextForResult(Activity chat) {
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        ImFlow.waitFor(() -> (found[0] = shadowOf(chat).getNextStartedActivityForResult()) != null);
        assertEquals(4, found[0].requestCode);
        return found[0].intent;
    }

    /** starts recording and stops it, after more than a second if long, at once if not; the recording file */
    private static File record(VideoCaptureActivity capture, boolean longEnough) {
        VideoRecorderView recorder = (VideoRecorderView) capture.findViewById(R.id.movieRecorderView);
        capture.findViewById(R.id.shoot_button).performClick();
        File file = recorder.getRecordFile();
        if (longEnough) {
            ImFlow.waitFor(() -> recorder.getTimeCount() > 1);
        }
        capture.findViewById(R.id.video_stop_btn).performClick();
        return file;
    }
}
