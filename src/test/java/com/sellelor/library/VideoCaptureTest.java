package com.sellelor.library;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.base.LibTestUtil;
import com.sellelor.library.im.R;
import com.sellelor.library.im.data.VideoData;
import com.sellelor.library.im.media.VideoCaptureActivity;
import com.sellelor.library.im.media.VideoPreviewActivity;
import com.sellelor.library.im.media.VideoRecorderView;
import com.sellelor.library.im.widget.ChatMediaPanel;
import com.sellelor.tasksdk.TaskTests;
import com.sellelor.tasksdk.ui.task.TaskContentActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.time.Duration;

import standin.StandInRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Recording a video in the task chat: the capture screen records (the phone's recorder writes a
 * few MP4 bytes), the recording is previewed and sent, and the other members fetch it from the
 * file server. Too short or empty recordings are refused; a large one is asked about before it is
 * sent on mobile data; a retake drops the video.
 * The task chat turns video capture off in its chat kit configuration (TaskChatFragment), so the
 * tests switch the kit's own videoCaptureAvailable on, as a chat kit user may.
 */
@RunWith(StandInRunner.class)
@Config(shadows = VideoCaptureTest.Camcorder.class)
public class VideoCaptureTest {
    static final byte[] RECORDED = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 1, 2, 3, 4};

    /** the phone's recorder (also the IM chat's, VideoCaptureJobTest): it writes what the camera saw into the file it opened at the start */
    @Implements(MediaRecorder.class)
    public static class Camcorder extends ShadowMediaRecorder {
        public static byte[] seen;
        private FileOutputStream out;

        @Implementation
        @Override
        protected void start() {
            try {
                out = new FileOutputStream(getOutputPath());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            super.start();
        }

        @Implementation
        @Override
        protected void stop() {
            try (FileOutputStream written = out) {
                written.write(seen);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            super.stop();
        }
    }

    /** the phone's camera: it offers the torch, and each open starts with the flash off */
    @Implements(Camera.class)
    public static class TorchCamera extends ShadowCamera {
        static Camera opened;

        @Implementation
        protected static Camera open(int cameraId) {
            opened = ShadowCamera.open(cameraId);
            Camera.Parameters params = opened.getParameters();
            params.set("flash-mode-values", "off,torch");
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            return opened;
        }
    }

    @Before
    public void phone() {
        Camcorder.seen = RECORDED;
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P,
                ShadowCamcorderProfile.createProfile(10, 1, 2, 2, 1500000, 30, 640, 480, 3, 96000, 44100, 1));
    }

    @After
    public void settle() throws Exception {
        TaskTests.settle();
    }

    @Test
    public void recordedVideoIsPreviewedAndSent() throws Exception {
        TaskContentActivity screen = TaskChat.open();
        ShadowActivity.IntentForResult camera = openCapture(screen);
        VideoCaptureActivity capture = Robolectric.buildActivity(VideoCaptureActivity.class, camera.intent).setup().get();
        record(capture, true);

        Intent previewIntent = shadowOf(capture).getNextStartedActivity();
        assertEquals(VideoPreviewActivity.class.getName(), previewIntent.getComponent().getClassName());
        assertTrue(capture.isFinishing());
        VideoPreviewActivity preview = Robolectric.buildActivity(VideoPreviewActivity.class, previewIntent).setup().get();
        preview.findViewById(R.id.common_send_btn).performClick();
        LibTestUtil.await(preview::isFinishing);
        // the preview was started with FORWARD_RESULT: its result goes to the chat
        shadowOf(screen).receiveResult(camera.intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());

        TaskChat.row(screen, data -> data instanceof VideoData && data.seq > 0 && ((VideoData) data).mediaDownUrl.startsWith("http"));
        JSONObject sent = null;
        JSONArray history = TaskChat.history(TaskChat.LISI);
        for (int i = 0; i < history.length(); i++) {
            if (history.getJSONObject(i).getInt("msg_type") == 4) {
                sent = new JSONObject(history.getJSONObject(i).get("data_content").toString());
            }
        }
        assertTrue(sent.getString("file_name").endsWith(".mp4"));
        try (InputStream in = new URL(sent.getString("file_info")).openStream()) {
            assertArrayEquals(RECORDED, in.readAllBytes());
        }
    }

    /** stopped at once: refused, the screen stays; an empty recording: refused, no preview */
    @Test
    public void shortOrEmptyRecordingIsRefused() throws Exception {
        TaskContentActivity screen = TaskChat.open();
        ShadowActivity.IntentForResult camera = openCapture(screen);
        VideoCaptureActivity capture = Robolectric.buildActivity(VideoCaptureActivity.class, camera.intent).setup().get();

        File tooShort = record(capture, false);
        assertEquals(capture.getString(R.string.chat_video_recording_too_short), ShadowToast.getTextOfLatestToast());
        assertFalse(tooShort.exists());
        assertFalse(capture.isFinishing());
        assertNull(shadowOf(capture).getNextStartedActivity());
        // ready for another take
        assertEquals(View.VISIBLE, capture.findViewById(R.id.shoot_button).getVisibility());
        assertEquals(View.GONE, capture.findViewById(R.id.video_stop_btn).getVisibility());

        Camcorder.seen = new byte[0];
        VideoCaptureActivity again = Robolectric.buildActivity(VideoCaptureActivity.class, camera.intent).setup().get();
        File empty = record(again, true);
        assertEquals(capture.getString(R.string.chat_video_invalid_file_error), ShadowToast.getTextOfLatestToast());
        assertFalse(empty.exists());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    /** over 1 MB on mobile data: asked before sending; the retake (also on back), confirmed, drops the video */
    @Test
    public void retakeDiscardsTheVideo() throws Exception {
        TaskContentActivity screen = TaskChat.open();
        ShadowActivity.IntentForResult camera = openCapture(screen);
        VideoCaptureActivity capture = Robolectric.buildActivity(VideoCaptureActivity.class, camera.intent).setup().get();
        Camcorder.seen = new byte[1048577];
        File recording = record(capture, true);
        VideoPreviewActivity preview = Robolectric.buildActivity(VideoPreviewActivity.class,
                shadowOf(capture).getNextStartedActivity()).setup().get();
        preview.findViewById(R.id.common_send_btn).performClick();
        android.view.View ask = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(click(ask, preview.getString(R.string.base_cancel_btn_title)));
        assertFalse(preview.isFinishing());

        preview.onBackPressed();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertFalse(preview.isFinishing());
        assertTrue(click(prompt.getWindow().getDecorView(), preview.getString(R.string.base_confirm_btn_title)));
        LibTestUtil.await(preview::isFinishing);
        assertFalse(recording.exists());
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(preview).getResultCode());
    }

    /** the light button turns the torch on, and a second tap (after its 3 s guard) off again */
    @Test
    @Config(shadows = TorchCamera.class)
    public void lightButtonTurnsTorchOnAndOff() throws Exception {
        TaskContentActivity screen = TaskChat.open();
        ShadowActivity.IntentForResult camera = openCapture(screen);
        VideoCaptureActivity capture = Robolectric.buildActivity(VideoCaptureActivity.class, camera.intent).setup().get();
        ImageView light = (ImageView) capture.findViewById(R.id.change_camera_light_btn);

        ShadowSystemClock.advanceBy(Duration.ofSeconds(4));
        light.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, TorchCamera.opened.getParameters().getFlashMode());
        assertEquals(R.mipmap.icon_camera_light_on_btn, shadowOf(light.getDrawable()).getCreatedFromResId());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(4));
        light.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, TorchCamera.opened.getParameters().getFlashMode());
        assertEquals(R.mipmap.icon_camera_light_off_btn, shadowOf(light.getDrawable()).getCreatedFromResId());
    }

    /** the media panel's shoot menu, "拍摄视频": the capture screen is started for its result */
    private static ShadowActivity.IntentForResult openCapture(TaskContentActivity screen) throws Exception {
        TaskChat.fragment(screen).getFuncConfig().videoCaptureAvailable = true;
        screen.findViewById(R.id.chat_media_btn).performClick();
        GridView menus = (GridView) screen.findViewById(R.id.chat_media_panel).findViewById(R.id.gridView);
        ListAdapter items = menus.getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (((ChatMediaPanel.MediaMenu) items.getItem(i)).txtId == R.string.im_chat_media_shoot_label) {
                menus.performItemClick(null, i, i);
            }
        }
        final ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.msg_menu_list);
        LibTestUtil.await(() -> choices.getChildCount() > 1);
        TextView takeVideo = (TextView) choices.getChildAt(1).findViewById(R.id.base_menu_item_btn);
        assertEquals(screen.getString(R.string.im_chat_capture_video_title), takeVideo.getText().toString());
        takeVideo.performClick();
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(VideoCaptureActivity.class.getName(), camera.intent.getComponent().getClassName());
        while (shadowOf(screen).getNextStartedActivity() != null) {
            // the started activities seen so far: only the capture screen's own starts are left
        }
        return camera;
    }

    /** starts recording and stops it, after more than a second if long, at once if not; the recording file */
    private static File record(VideoCaptureActivity capture, boolean longEnough) throws Exception {
        final VideoRecorderView recorder = (VideoRecorderView) capture.findViewById(R.id.movieRecorderView);
        capture.findViewById(R.id.shoot_button).performClick();
        File file = recorder.getRecordFile();
        if (longEnough) {
            LibTestUtil.await(() -> recorder.getTimeCount() > 1);
        }
        capture.findViewById(R.id.video_stop_btn).performClick();
        if (longEnough) {
            LibTestUtil.await(capture::isFinishing);
        }
        return file;
    }

    /** clicks the view showing the text, or the nearest clickable view around it */
    private static boolean click(android.view.View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            for (android.view.View v = view; v != null; v = v.getParent() instanceof android.view.View ? (android.view.View) v.getParent() : null) {
                if (v.hasOnClickListeners()) {
                    return v.performClick();
                }
            }
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (click(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
