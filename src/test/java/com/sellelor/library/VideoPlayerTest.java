package com.sellelor.library;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellelor.base.LibTestUtil;
import com.sellelor.library.im.R;
import com.sellelor.library.im.data.VideoData;
import com.sellelor.library.im.media.VideoPlayActivity;
import com.sellelor.tasksdk.TaskTests;
import com.sellelor.tasksdk.ui.task.TaskContentActivity;
import com.sellelor.uc.activity.ImFlow;
import com.sellelor.uc.activity.MainActivity;
import com.sellelor.uc.activity.chat.ChatRoomActivity;
import com.sellelor.uc.activity.contact.AddressBookJobTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.StandInRunner;
import standin.im.screens.Peer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A video that 李四 sent to the task chat opens the video player, which plays it from the file server.
 */
@RunWith(StandInRunner.class)
public class VideoPlayerTest {

    @After
    public void settle() throws Exception {
        TaskTests.settle();
    }

    @Test
    public void videoOpensThePlayer() throws Exception {
        MainActivity main = TaskChat.start();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        byte[] mp4 = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'};
        TaskChat.sendAs(TaskChat.LISI, 4, VoiceAndGalleryTest.media("c1.mp4", mp4).put("file_duration", 5));
        TaskContentActivity screen = TaskChat.open(main);

        View row = TaskChat.row(screen, data -> data instanceof VideoData && "c1.mp4".equals(((VideoData) data).mediaFileName));
        row.findViewById(R.id.im_chat_msg_content_area).performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), started.getComponent().getClassName());

        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, started).setup().get();
        final TextView remain = (TextView) player.findViewById(R.id.surplus_time_txt);
        LibTestUtil.await(() -> remain.getText().length() > 0);
        assertTrue(remain.getText().toString().matches("00:0[0-6]"));
    }

    /**
     * A video from 李四 in the IM chat whose file came through cut short: the player can't open it,
     * so the screen shows the error and closes instead of staying blank.
     */
    @Test
    public void brokenVideoShowsErrorAndCloses() throws Exception {
        ImFlow.fresh();
        ShadowMediaPlayer.setMediaInfoProvider(source -> null); // no player can make sense of the cut file
        MainActivity main = AddressBookJobTest.shell("zhangsan@example.com");
        byte[] cut = {0, 0, 0, 24, 'f', 't', 'y', 'p'}; // the first bytes of an mp4, the rest missing
        Peer.sendVideo(1002, 1001, "c2.mp4", cut, 5);
        ChatRoomActivity chat = AddressBookJobTest.chatWith(main, 1002);
        View[] play = new View[1];
        ImFlow.waitFor(() -> (play[0] = shown(chat.getWindow().getDecorView(), com.sellelor.uc.R.id.chat_msg_play_btn)) != null);
        View area = play[0];
        while (!area.hasOnClickListeners()) {
            area = (View) area.getParent();
        }
        area.performClick();

        com.sellelor.uc.activity.chat.VideoPlayActivity player = ImFlow.next(com.sellelor.uc.activity.chat.VideoPlayActivity.class);
        String error = player.getString(com.sellelor.uc.R.string.chat_mediaview_notfound_msg);
        ImFlow.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ImFlow.text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(error));
        ImFlow.waitFor(player::isFinishing);
    }

    /** The first shown view with this id. */
    private static View shown(View view, int id) {
        if (view.getId() == id && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
