package com.sellelor.library;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.base.LibTestUtil;
import com.sellelor.base.local.LocalFileHelper;
import com.sellelor.library.im.R;
import com.sellelor.library.im.data.ImageData;
import com.sellelor.library.im.media.ShootImagePreviewActivity;
import com.sellelor.library.im.widget.ChatMediaPanel;
import com.sellelor.tasksdk.TaskTests;
import com.sellelor.tasksdk.ui.task.TaskContentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import standin.StandInRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Taking a photo in the task chat: the capture menu starts the camera with a temporary file, the
 * photo is previewed, and sending it sends a compressed image message (the original is removed).
 */
@RunWith(StandInRunner.class)
public class PhotoCaptureTest {

    @After
    public void settle() throws Exception {
        TaskTests.settle();
    }

    @Test
    public void photoTakenIsPreviewedAndSent() throws Exception {
        TaskContentActivity screen = TaskChat.open();

        screen.findViewById(R.id.chat_media_btn).performClick();
        GridView menus = (GridView) screen.findViewById(R.id.chat_media_panel).findViewById(R.id.gridView);
        ListAdapter items = menus.getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (((ChatMediaPanel.MediaMenu) items.getItem(i)).txtId == R.string.im_chat_media_shoot_label) {
                menus.performItemClick(null, i, i);
            }
        }
        Dialog menu = ShadowDialog.getLatestDialog();
        final ListView choices = (ListView) menu.findViewById(R.id.msg_menu_list);
        LibTestUtil.await(() -> choices.getChildCount() > 0);
        TextView takePhoto = (TextView) choices.getChildAt(0).findViewById(R.id.base_menu_item_btn);
        assertEquals(screen.getString(R.string.im_chat_capture_image_title), takePhoto.getText().toString());
        takePhoto.performClick();
        assertFalse(menu.isShowing());

        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = new File(LocalFileHelper.getTempDir(), output.getLastPathSegment());
        Files.write(photo.toPath(), LibTestUtil.png(1600, 1200, 0x808080));
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);

        ShadowActivity.IntentForResult preview = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ShootImagePreviewActivity.class.getName(), preview.intent.getComponent().getClassName());
        ShootImagePreviewActivity shot = Robolectric.buildActivity(ShootImagePreviewActivity.class, preview.intent)
                .setup().get();
        shot.findViewById(R.id.common_send_btn).performClick();
        LibTestUtil.await(shot::isFinishing);
        final long taken = System.currentTimeMillis();
        shadowOf(screen).receiveResult(preview.intent, Activity.RESULT_OK, shadowOf(shot).getResultIntent());

        final ImageData[] sent = new ImageData[1];
        TaskChat.row(screen, data -> data instanceof ImageData && data.seq > 0 && data.timestamp >= taken - 1000
                && (sent[0] = (ImageData) data) != null);
        assertTrue(sent[0].mediaSize > 0);
        assertFalse(photo.exists());
    }
}
