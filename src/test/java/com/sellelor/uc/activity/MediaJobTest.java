package com.sellelor.uc.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.chat.AlbumsActivity;
import com.sellelor.uc.activity.chat.ChatRoomActivity;
import com.sellelor.uc.activity.chat.MediaInfo;
import com.sellelor.uc.activity.chat.ShootImagePreviewActivity;
import com.sellelor.uc.activity.contact.AddressBookJobTest;
import com.sellelor.uc.activity.msgmgr.DocListActivity;
import com.sellelor.uc.activity.msgmgr.DocReviewActivity;
import com.sellelor.uc.base.media.AlbumsMediaInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import cn.dranevex.mobileoa.MoaTests;
import standin.StandInRunner;
import standin.im.screens.Peer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Chat media: a photo shot from the chat's media panel, previewed and sent to the peer. */
@RunWith(StandInRunner.class)
public class MediaJobTest {

    @Test
    public void shootAndSendPhoto() throws Exception {
        ImFlow.fresh();
        ChatRoomActivity chat = AddressBookJobTest.chatWith(AddressBookJobTest.shell("zhangsan@example.com"), 1002);
        View window = chat.getWindow().getDecorView();
        chat.findViewById(R.id.chat_media_btn).performClick();
        ImFlow.waitFor(() -> ImFlow.text(window).contains("拍摄"));
        ImFlow.click(window, "拍摄");
        ImFlow.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照");

        // the camera writes its photo where the chat asked
        Intent camera = nextForResult(chat, MediaStore.ACTION_IMAGE_CAPTURE);
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", new File(out.getPath()));
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);

        Intent previewRequest = nextForResult(chat, ShootImagePreviewActivity.class.getName());
        ShootImagePreviewActivity preview = ImFlow.start(ShootImagePreviewActivity.class, previewRequest);
        ImFlow.click(preview.getWindow().getDecorView(), preview.getString(R.string.common_send_btn_title));
        ImFlow.waitFor(preview::isFinishing);
        shadowOf(chat).receiveResult(previewRequest, shadowOf(preview).getResultCode(),
                shadowOf(preview).getResultIntent());
        ImFlow.waitFor(() -> Peer.media(1001, 1002) == 1);
    }

    /**
     * The album lists the photos on the phone's storage (and nothing else), the camera's folder
     * first among the folders though another has a newer photo; the one picked from the camera's
     * folder goes to the peer.
     */
    @Test
    public void pickPhotoFromAlbum() throws Exception {
        ImFlow.fresh();
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        camera.mkdirs();
        File first = new File(camera, "IMG_0001.jpg");
        File second = new File(camera, "IMG_0002.jpg");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", first);
        ImageIO.write(new BufferedImage(48, 64, BufferedImage.TYPE_INT_RGB), "jpg", second);
        File screenshots = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshots");
        screenshots.mkdirs();
        File screenshot = new File(screenshots, "Screenshot_0001.jpg");
        ImageIO.write(new BufferedImage(32, 64, BufferedImage.TYPE_INT_RGB), "jpg", screenshot);
        screenshot.setLastModified(System.currentTimeMillis() + 60000);
        File advert = new File(org.robolectric.RuntimeEnvironment.getApplication().getExternalFilesDir(null), "images/ad.jpg");
        advert.getParentFile().mkdirs(); // the app's own picture (OpenAdActivity's advert): not the user's
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", advert);
        ChatRoomActivity chat = AddressBookJobTest.chatWith(AddressBookJobTest.shell("zhangsan@example.com"), 1002);
        View window = chat.getWindow().getDecorView();
        chat.findViewById(R.id.chat_media_btn).performClick();
        ImFlow.click(window, "照片");

        AlbumsActivity albums = ImFlow.next(AlbumsActivity.class);
        ImFlow.tap(albums.getWindow().getDecorView(), "发送"); // nothing picked: nothing sent
        GridView grid = (GridView) albums.findViewById(R.id.albums_media_list);
        ImFlow.waitFor(() -> grid.getChildCount() > 0);
        assertEquals(set(first, second, screenshot), listed(grid));

        // the folders: all photos, then the camera's, then the screenshots
        ImFlow.click(albums.getWindow().getDecorView(), "所有图片");
        ListView folders = (ListView) albums.findViewById(R.id.album_listView);
        ImFlow.waitFor(() -> folders.isShown() && folders.getCount() == 3);
        java.util.List<String> names = new java.util.ArrayList<String>();
        for (int i = 0; i < folders.getCount(); i++) {
            names.add(((AlbumsMediaInfo) folders.getItemAtPosition(i)).albumsName);
        }
        assertEquals(java.util.Arrays.asList("所有图片", "Camera", "Screenshots"), names);
        MoaTests.scrollTo(folders, "Camera"); // the small screen shows one folder at a time
        ImFlow.click(folders, "Camera");
        ImFlow.waitFor(() -> set(first, second).equals(listed(grid)) && grid.getChildCount() > 0);
        grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
        ImFlow.tap(albums.getWindow().getDecorView(), "发送");
        ImFlow.waitFor(albums::isFinishing);
        Intent back = ImFlow.nextIntent(); // the album returns to the chat with the photo
        ImFlow.controller(chat).newIntent(back);
        ImFlow.waitFor(() -> Peer.media(1001, 1002) == 1);
    }

    /** A file 李四 sends: shown in the chat, listed by its plain name among the chat's documents, opened for review. */
    @Test
    public void receiveFileAndList() {
        MainActivity main = AddressBookJobTest.mainShell();
        Peer.sendFile(1002, 1001, "周报.docx", "本周完成登录页".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        ChatRoomActivity chat = AddressBookJobTest.chatWith(main, 1002);
        ImFlow.waitFor(() -> ImFlow.text(chat.getWindow().getDecorView()).contains("周报.docx"));
        com.sellelor.tasksdk.TaskTests.tapImage(chat.getWindow().getDecorView(), R.drawable.chat_project_doc);
        DocListActivity list = ImFlow.next(DocListActivity.class);
        View listWindow = list.getWindow().getDecorView();
        assertEquals("周报.docx", ImFlow.lineWith(listWindow, "周报.docx")); // not marked as minutes
        ImFlow.click(listWindow, "周报.docx");
        DocReviewActivity review = ImFlow.next(DocReviewActivity.class);
        ImFlow.waitFor(() -> ImFlow.text(review.getWindow().getDecorView()).contains("周报.docx"));
    }

    /**
     * 张三's own file in the chat with 李四 (sent from his computer), deleted from its review: the
     * chat's documents list no longer shows it, and 李四's phone gets its deletion.
     */
    @Test
    public void deleteOwnFile() {
        MainActivity main = AddressBookJobTest.mainShell();
        Peer.sendFile(1001, 1002, "旧周报.docx", "上周".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        ChatRoomActivity chat = AddressBookJobTest.chatWith(main, 1002);
        com.sellelor.tasksdk.TaskTests.tapImage(chat.getWindow().getDecorView(), R.drawable.chat_project_doc);
        View listWindow = ImFlow.next(DocListActivity.class).getWindow().getDecorView();
        ImFlow.click(listWindow, "旧周报.docx");
        ChatJobTest.deleteFromReview(ImFlow.next(DocReviewActivity.class));
        ImFlow.waitFor(() -> !ImFlow.text(listWindow).contains("旧周报.docx"));
        org.junit.Assert.assertTrue(Peer.deletedDocuments(1002).contains("旧周报.docx"));
    }

    /** A voice message from 李四: fetched from the server and played when tapped. */
    @Test
    public void receiveAndPlayVoice() {
        ImFlow.fresh();
        java.util.List<ShadowMediaPlayer> players = new java.util.concurrent.CopyOnWriteArrayList<ShadowMediaPlayer>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        MainActivity main = AddressBookJobTest.shell("zhangsan@example.com");
        byte[] sound = "#!AMR\n0123456789".getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        Peer.sendVoice(1002, 1001, sound, 3);
        ChatRoomActivity chat = AddressBookJobTest.chatWith(main, 1002);
        View[] voice = new View[1];
        ImFlow.waitFor(() -> (voice[0] = shown(chat.getWindow().getDecorView(), R.id.chat_record_msg_view)) != null);
        View area = voice[0];
        while (!area.hasOnClickListeners()) {
            area = (View) area.getParent();
        }
        area.performClick();
        // a player plays the sound that came from the server (fetched to a local file)
        ImFlow.waitFor(() -> players.stream().anyMatch(p -> p.getState() == ShadowMediaPlayer.State.STARTED
                && p.getSourceUri() != null && sameBytes(p.getSourceUri().getPath(), sound)));
    }

    private static java.util.Set<String> set(File... files) {
        java.util.Set<String> paths = new java.util.HashSet<String>();
        for (File file : files) {
            paths.add(file.getAbsolutePath());
        }
        return paths;
    }

    /** The files of the pictures the album's grid lists. */
    private static java.util.Set<String> listed(GridView grid) {
        java.util.Set<String> listed = new java.util.HashSet<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            listed.add(((MediaInfo) grid.getAdapter().getItem(i)).data);
        }
        return listed;
    }

    private static boolean sameBytes(String path, byte[] expected) {
        try {
            return java.util.Arrays.equals(java.nio.file.Files.readAllBytes(new File(path).toPath()), expected);
        } catch (java.io.IOException e) {
            return false;
        }
    }

    /** The first shown view with this id. */
    private static View shown(View view, int id) {
        if (view.getId() == id && view.isShown()) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = shown(((android.view.ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The next activity the chat started for a result with this action or class (others skipped). */
    private static Intent nextForResult(Activity chat, String actionOrClass) {
        Intent[] found = new Intent[1];
        ImFlow.waitFor(() -> {
            ShadowActivity.IntentForResult r;
            while ((r = shadowOf(chat).getNextStartedActivityForResult()) != null) {
                if (actionOrClass.equals(r.intent.getAction()) || (r.intent.getComponent() != null
                        && actionOrClass.equals(r.intent.getComponent().getClassName()))) {
                    found[0] = r.intent;
                    return true;
                }
                System.out.println("MediaJobTest: skipped " + r.intent);
            }
            return false;
        });
        return found[0];
    }
}
