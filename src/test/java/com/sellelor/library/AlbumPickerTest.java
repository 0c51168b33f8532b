package com.sellelor.library;

import android.app.Activity;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.sellelor.base.LibTestUtil;
import com.sellelor.library.im.R;
import com.sellelor.library.im.data.ImageData;
import com.sellelor.library.im.media.AlbumsActivity;
import com.sellelor.library.im.widget.ChatMediaPanel;
import com.sellelor.tasksdk.TaskTests;
import com.sellelor.tasksdk.ui.task.TaskContentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

import standin.StandInRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The album picker from the task chat's media panel: the phone's pictures (media store) are
 * listed, the one picked comes back converted to an image message, which the chat sends.
 */
@RunWith(StandInRunner.class)
public class AlbumPickerTest {
    @After
    public void settle() throws Exception {
        TaskTests.settle();
    }

    @Test
    public void pickedPictureIsSentAsImage() throws Exception {
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        camera.mkdirs();
        Files.write(new File(camera, "meeting.png").toPath(), LibTestUtil.png(300, 200, 0x4477aa));
        TaskContentActivity screen = TaskChat.open();

        screen.findViewById(R.id.chat_media_btn).performClick();
        GridView menus = (GridView) screen.findViewById(R.id.chat_media_panel).findViewById(R.id.gridView);
        ListAdapter items = menus.getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (((ChatMediaPanel.MediaMenu) items.getItem(i)).txtId == R.string.im_chat_media_photo_label) {
                menus.performItemClick(null, i, i);
            }
        }
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(AlbumsActivity.class.getName(), request.intent.getComponent().getClassName());

        AlbumsActivity albums = Robolectric.buildActivity(AlbumsActivity.class, request.intent).setup().get();
        final GridView grid = (GridView) albums.findViewById(R.id.albums_media_list);
        LibTestUtil.await(() -> grid.getChildCount() == 1);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        albums.findViewById(R.id.common_select_confirm_btn).performClick();
        LibTestUtil.await(albums::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(albums).getResultCode());
        final long picked = System.currentTimeMillis();
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(albums).getResultIntent());

        final ImageData[] sent = new ImageData[1];
        TaskChat.row(screen, data -> data instanceof ImageData && data.seq > 0 && data.timestamp >= picked - 1000
                && (sent[0] = (ImageData) data) != null);
        assertTrue(sent[0].isBase64Thumb());
    }
}
