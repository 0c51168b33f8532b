package com.sellelor.library;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.base.LibTestUtil;
import com.sellelor.base.local.ContextHolder;
import com.sellelor.base.touchgallery.GalleryWidget.GalleryViewPager;
import com.sellelor.library.im.R;
import com.sellelor.library.im.data.BaseData;
import com.sellelor.library.im.data.ImageData;
import com.sellelor.library.im.data.VideoData;
import com.sellelor.library.im.data.VoiceData;
import com.sellelor.library.im.media.VideoPlayActivity;
import com.sellelor.library.im.media.ViewImageActivity;
import com.sellelor.library.im.ui.ChatBaseAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import standin.StandInRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.im.ImServer;
import standin.im.ImState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Received media in the chat kit: a voice message is fetched from the file server (through the
 * file-transfer library) and played; an image opens in the zoomable gallery, which fetches it.
 */
@RunWith(StandInRunner.class)
public class VoiceAndGalleryTest {
    private Activity activity;
    private TestChatFragment chat;

    @Before
    public void openChat() {
        // as the task SDK's start does (TaskAPI.initApplication)
        ContextHolder.init(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        chat = new TestChatFragment();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, chat).commitNow();
    }

    private String upload(String name, byte[] data) {
        ImServer server = ImServer.get();
        ImState.StoredFile file = server.state().putFile(2, name, data);
        return server.baseUrl() + "/ucfserver/hddown?fid=" + file.fid;
    }

    private View showAndFindRow(BaseData data) throws Exception {
        ((ChatBaseAdapter) chat.getDataCache()).add(data);
        final ListView list = (ListView) chat.getView().findViewById(R.id.chat_room_list_view);
        LibTestUtil.await(() -> list.findViewWithTag(chat.getDataCache().getViewHolder(data.localId)) != null);
        return list.findViewWithTag(chat.getDataCache().getViewHolder(data.localId));
    }

    @Test
    public void receivedVoiceIsDownloadedAndPlayed() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        VoiceData voice = new VoiceData();
        voice.localId = "v1";
        voice.fromUserId = 2;
        voice.fromName = "韩梅梅";
        voice.timestamp = System.currentTimeMillis();
        voice.mediaFileName = "v1.amr";
        voice.mediaDuration = 3;
        voice.mediaDownUrl = upload("v1.amr", new byte[]{'#', '!', 'A', 'M', 'R', '\n', 1, 2, 3});

        View row = showAndFindRow(voice);
        row.findViewById(R.id.im_chat_msg_content_area).performClick();
        LibTestUtil.await(() -> !chat.played.isEmpty());

        assertEquals("v1", chat.played.get(0).localId);
        assertTrue(chat.getVoicePlayer().isPlaying());
        assertEquals(View.GONE, row.findViewById(R.id.chat_msg_state_iv).getVisibility());
    }

    @Test
    public void receivedVideoIsDownloadedAndPlayed() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        VideoData video = new VideoData();
        video.localId = "c1";
        video.fromUserId = 2;
        video.timestamp = System.currentTimeMillis();
        video.mediaFileName = "c1.mp4";
        video.mediaDuration = 5;
        byte[] bytes = new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'};
        video.mediaSize = bytes.length;
        video.mediaDownUrl = upload("c1.mp4", bytes);

        View row = showAndFindRow(video);
        row.findViewById(R.id.im_chat_msg_content_area).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), started.getComponent().getClassName());

        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, started).setup().get();
        final TextView remain = (TextView) player.findViewById(R.id.surplus_time_txt);
        LibTestUtil.await(() -> remain.getText().length() > 0);
        assertTrue(remain.getText().toString().matches("00:0[0-6]"));
    }

    @Test
    public void imageOpensInGalleryFromFileServer() throws Exception {
        ImageData image = new ImageData();
        image.localId = "i1";
        image.fromUserId = 2;
        image.timestamp = System.currentTimeMillis();
        image.mediaFileName = "plan.png";
        image.mediaDownUrl = upload("plan.png", LibTestUtil.png(64, 48, 0xcc3333));

        View row = showAndFindRow(image);
        row.findViewById(R.id.im_chat_msg_content_area).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewImageActivity.class.getName(), started.getComponent().getClassName());

        ViewImageActivity gallery = Robolectric.buildActivity(ViewImageActivity.class, started).setup().get();
        final GalleryViewPager pager = (GalleryViewPager) gallery.findViewById(R.id.albums_gallery_view);
        LibTestUtil.await(() -> pager.mCurrentView != null && pager.mCurrentView.getDrawable() instanceof BitmapDrawable);
        assertEquals(64, ((BitmapDrawable) pager.mCurrentView.getDrawable()).getBitmap().getWidth());
    }
}
