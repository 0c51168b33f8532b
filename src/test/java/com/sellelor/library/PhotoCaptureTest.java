package com.sellelor.library;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.base.LibTestUtil;
import com.sellelor.base.local.ContextHolder;
import com.sellelor.base.local.LocalFileHelper;
import com.sellelor.library.im.R;
import com.sellelor.library.im.data.ImageData;
import com.sellelor.library.im.media.ShootImagePreviewActivity;
import com.sellelor.library.im.widget.ChatMediaPanel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import standin.StandInRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Taking a photo in the chat: the capture menu starts the camera with a temporary file, the
 * photo is previewed, and sending it sends a compressed image message (the original is removed).
 */
@RunWith(StandInRunner.class)
public class PhotoCaptureTest {

    @Test
    public void photoTakenIsPreviewedAndSent() throws Exception {
        // as the task SDK's start does (TaskAPI.initApplication)
        ContextHolder.init(RuntimeEnvironment.getApplication());
        ShadowStatFs.registerStats(LocalFileHelper.getTempDir(), 1000, 1000, 1000);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TestChatFragment chat = new TestChatFragment();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, chat).commitNow();

        chat.getView().findViewById(R.id.chat_media_btn).performClick();
        GridView menus = (GridView) chat.getView().findViewById(R.id.chat_media_panel).findViewById(R.id.gridView);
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
        assertEquals(chat.getString(R.string.im_chat_capture_image_title), takePhoto.getText().toString());
        takePhoto.performClick();
        assertFalse(menu.isShowing());

        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(17, camera.requestCode);
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = new File(LocalFileHelper.getTempDir(), output.getLastPathSegment());
        Files.write(photo.toPath(), LibTestUtil.png(1600, 1200, 0x808080));

        chat.onActivityResult(17, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult preview = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ShootImagePreviewActivity.class.getName(), preview.intent.getComponent().getClassName());

        ShootImagePreviewActivity shot = Robolectric.buildActivity(ShootImagePreviewActivity.class, preview.intent)
                .setup().get();
        shot.findViewById(R.id.common_send_btn).performClick();
        LibTestUtil.await(shot::isFinishing);
        Intent result = shadowOf(shot).getResultIntent();
        chat.onActivityResult(20, Activity.RESULT_OK, result);
        LibTestUtil.await(() -> !chat.sent.isEmpty());

        ImageData sent = (ImageData) chat.sent.get(0);
        assertTrue(new File(sent.mediaDownUrl).exists());
        assertTrue(sent.mediaSize > 0);
        assertFalse(photo.exists());
    }
}
