package com.sellelor.uc.activity.appcenter;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.common.WebViewUi;
import com.sellelor.uc.activity.conf.ConfTestSupport;
import com.sellelor.uc.thrift.ChatMediaType;
import com.sellelor.uc.thrift.MediaContent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import standin.StandInRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(StandInRunner.class)
public class BBSUploadServiceTest {

    /**
     * A video answer to a task: the shot video goes up through the upload service to the file
     * server, the screen shows it saved, and "complete" keeps the answer (the file's address) on
     * the server.
     */
    @Test
    public void videoAnswerIsUploadedAndKept() throws Exception {
        byte[] video = new byte[48 * 1024];
        for (int i = 0; i < video.length; i++) {
            video[i] = (byte) (i * 31);
        }
        BBSVideoTaskActivity screen = openVideoTask();
        File file = new File(screen.getCacheDir(), "visit.mp4");
        Files.write(file.toPath(), video);

        // the capture screen hands back the shot video
        screen.onActivityResult(4, Activity.RESULT_OK, new Intent().putExtra("extra_media_content", shot(file, video.length, 5)));
        runUploadService();
        ConfTestSupport.await("the video saved on the screen",
                () -> ConfTestSupport.texts(screen).contains(screen.getString(R.string.uc_common_saved)),
                () -> ConfTestSupport.texts(screen));

        screen.findViewById(R.id.btn_next).performClick();
        ConfTestSupport.await("the answer saved", screen::isFinishing);
        JSONObject answer = BoardTestSupport.taskInfo(201).getJSONObject("reply_info").getJSONObject("sub_reply_list")
                .getJSONObject("3").getJSONArray("data").getJSONObject(0);
        assertEquals(5000, answer.getInt("duration"));
        try (InputStream in = new URL(answer.getString("src")).openStream()) {
            assertArrayEquals(video, in.readAllBytes());
        }
    }

    /**
     * Leaving the video screen while the video still goes up (and confirming it): the upload
     * service finishes the upload and saves the answer itself.
     */
    @Test
    public void serviceSavesTheAnswerAfterTheScreenIsLeft() throws Exception {
        byte[] video = new byte[20 * 1024];
        java.util.Arrays.fill(video, (byte) 7);
        Intent open = openVideoTaskIntent();
        org.robolectric.android.controller.ActivityController<BBSVideoTaskActivity> controller =
                Robolectric.buildActivity(BBSVideoTaskActivity.class, open).setup();
        BBSVideoTaskActivity screen = controller.get();
        File file = new File(screen.getCacheDir(), "visit2.mp4");
        Files.write(file.toPath(), video);
        screen.onActivityResult(4, Activity.RESULT_OK, new Intent().putExtra("extra_media_content", shot(file, video.length, 8)));

        screen.onBackPressed();
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(ConfTestSupport.texts(confirm.getWindow().getDecorView()),
                ConfTestSupport.texts(confirm.getWindow().getDecorView()).contains(screen.getString(R.string.uc_bbs_upload_video_tip)));
        ConfTestSupport.click(confirm.getWindow().getDecorView(), screen.getString(R.string.common_confirm_btn_title));
        assertTrue(screen.isFinishing());
        controller.pause().stop().destroy();

        runUploadService();
        ConfTestSupport.await("the answer saved by the service", () -> standin.im.ImServer.get().hits("/bbsapp/bbs/bbstask/reply_save.json") > 0);
        JSONObject answer = BoardTestSupport.taskInfo(201).getJSONObject("reply_info").getJSONObject("sub_reply_list")
                .getJSONObject("3").getJSONArray("data").getJSONObject(0);
        assertEquals(8000, answer.getInt("duration"));
        try (InputStream in = new URL(answer.getString("src")).openStream()) {
            assertArrayEquals(video, in.readAllBytes());
        }
    }

    private static MediaContent shot(File file, int size, int seconds) {
        MediaContent shot = new MediaContent();
        shot.media_type = ChatMediaType.MediaTypeVideo;
        shot.media_down_url = file.getAbsolutePath();
        shot.media_thumb = file.getAbsolutePath();
        shot.media_filesize = size;
        shot.media_duration = seconds;
        return shot;
    }

    /** The task post's video sub-task, opened by its page (location and camera allowed). */
    private static BBSVideoTaskActivity openVideoTask() throws Exception {
        return Robolectric.buildActivity(BBSVideoTaskActivity.class, openVideoTaskIntent()).setup().get();
    }

    /** What the task post's page starts for its video sub-task (location and camera allowed). */
    private static Intent openVideoTaskIntent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        WebViewUi page = BoardTestSupport.openTaskPost();
        BoardTestSupport.openSubTask(page, 201, 3);
        return com.sellelor.uc.activity.ImFlow.nextIntent(BBSVideoTaskActivity.class);
    }

    /** Runs the upload service that the screen started, as the system would. */
    private static void runUploadService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent started = null;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent() != null && BBSUploadService.class.getName().equals(i.getComponent().getClassName())) {
                started = i;
            }
        }
        assertTrue("the upload service was not started", started != null);
        Robolectric.buildService(BBSUploadService.class, started).create().startCommand(0, 1);
    }
}
