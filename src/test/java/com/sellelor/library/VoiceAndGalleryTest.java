package com.sellelor.library;

import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;

import com.sellelor.base.LibTestUtil;
import com.sellelor.base.data.UrlPathHelper;
import com.sellelor.base.touchgallery.GalleryWidget.GalleryViewPager;
import com.sellelor.base.touchgallery.TouchView.TouchImageView;
import com.sellelor.library.im.R;
import com.sellelor.library.im.data.ImageData;
import com.sellelor.library.im.data.VoiceData;
import com.sellelor.library.im.media.ViewImageActivity;
import com.sellelor.tasksdk.TaskTests;
import com.sellelor.tasksdk.ui.task.TaskContentActivity;
import com.sellelor.uc.activity.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;

import standin.StandInRunner;
import standin.im.ImServer;
import standin.im.ImState;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Media that 李四 sent to the task chat: a voice message is fetched from the file server (through
 * the file-transfer library) and played; an image opens in the zoomable gallery, which fetches it.
 */
@RunWith(StandInRunner.class)
public class VoiceAndGalleryTest {

    @After
    public void settle() throws Exception {
        TaskTests.settle();
    }

    /** puts the file on the IM stand-in's file server; its download url */
    static String upload(String name, byte[] data) {
        ImServer server = ImServer.get();
        ImState.StoredFile file = server.state().putFile(2, name, data);
        return server.baseUrl() + "/ucfserver/hddown?fid=" + file.fid;
    }

    static JSONObject media(String name, byte[] data) throws Exception {
        return new JSONObject().put("file_name", name).put("file_size", data.length).put("file_type", 0)
                .put("file_info", upload(name, data));
    }

    @Test
    public void voiceIsDownloadedAndPlayed() throws Exception {
        MainActivity main = TaskChat.start();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        byte[] amr = {'#', '!', 'A', 'M', 'R', '\n', 1, 2, 3};
        JSONObject voice = media("v1.amr", amr).put("file_duration", 3);
        TaskChat.sendAs(TaskChat.LISI, 3, voice);
        TaskContentActivity screen = TaskChat.open(main);

        View row = TaskChat.row(screen, data -> data instanceof VoiceData && "v1.amr".equals(((VoiceData) data).mediaFileName));
        View unplayed = row.findViewById(R.id.chat_msg_state_iv);
        assertEquals(View.VISIBLE, unplayed.getVisibility());
        row.findViewById(R.id.im_chat_msg_content_area).performClick();
        // fetched into the download folder, then played: the player starts and the unplayed mark goes
        LibTestUtil.await(() -> unplayed.getVisibility() == View.GONE);
        assertTrue(TaskChat.fragment(screen).getVoicePlayer().isPlaying());
        assertArrayEquals(amr, Files.readAllBytes(new File(UrlPathHelper.getUrlPath("v1.amr", voice.getString("file_info"))).toPath()));
    }

    @Test
    public void imageOpensInGalleryFromFileServer() throws Exception {
        MainActivity main = TaskChat.start();
        String thumb = Base64.encodeToString(LibTestUtil.png(16, 12, 0xcc3333), Base64.NO_WRAP);
        TaskChat.sendAs(TaskChat.LISI, 2, media("plan.png", LibTestUtil.png(64, 48, 0xcc3333))
                .put("file_thumb", thumb).put("file_thumb_type", 1));
        TaskContentActivity screen = TaskChat.open(main);

        View row = TaskChat.row(screen, data -> data instanceof ImageData && "plan.png".equals(((ImageData) data).mediaFileName));
        row.findViewById(R.id.im_chat_msg_content_area).performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(ViewImageActivity.class.getName(), started.getComponent().getClassName());

        ViewImageActivity gallery = Robolectric.buildActivity(ViewImageActivity.class, started).setup().get();
        final GalleryViewPager pager = (GalleryViewPager) gallery.findViewById(R.id.albums_gallery_view);
        LibTestUtil.await(() -> pager.mCurrentView != null && pager.mCurrentView.getDrawable() instanceof BitmapDrawable);
        assertEquals(64, ((BitmapDrawable) pager.mCurrentView.getDrawable()).getBitmap().getWidth());
    }

    /** zoomed with two fingers, one lifted: the other one moves the image by its own move only */
    @Test
    public void imagePansFromTheFingerLeftAfterPinch() throws Exception {
        MainActivity main = TaskChat.start();
        TaskChat.sendAs(TaskChat.LISI, 2, media("map.png", LibTestUtil.png(64, 48, 0x3399cc)));
        TaskContentActivity screen = TaskChat.open(main);
        TaskChat.row(screen, data -> data instanceof ImageData && "map.png".equals(((ImageData) data).mediaFileName))
                .findViewById(R.id.im_chat_msg_content_area).performClick();
        ViewImageActivity gallery = Robolectric.buildActivity(ViewImageActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        final GalleryViewPager pager = (GalleryViewPager) gallery.findViewById(R.id.albums_gallery_view);
        LibTestUtil.await(() -> pager.mCurrentView != null && pager.mCurrentView.getDrawable() instanceof BitmapDrawable);
        TouchImageView image = pager.mCurrentView;

        touch(pager, MotionEvent.ACTION_DOWN, 100, 200);
        touch(pager, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200, 200, 200);
        touch(pager, MotionEvent.ACTION_MOVE, 100, 200, 300, 200);
        touch(pager, MotionEvent.ACTION_MOVE, 60, 200, 300, 200);
        assertTrue(image.isZoomed());
        touch(pager, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, 200, 300, 200);
        float before = translateX(image);
        touch(pager, MotionEvent.ACTION_MOVE, 70, 200);
        assertEquals(10f, translateX(image) - before, 0.01f);
    }

    /** a touch event of the given fingers (x, y of each) on the view */
    private static void touch(View view, int action, float... xy) {
        MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < fingers.length; i++) {
            fingers[i] = new MotionEvent.PointerProperties();
            fingers[i].id = i;
            fingers[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, fingers.length, fingers, at, 0, 0, 1f, 1f, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static float translateX(View image) {
        float[] values = new float[9];
        ((android.widget.ImageView) image).getImageMatrix().getValues(values);
        return values[Matrix.MTRANS_X];
    }
}
