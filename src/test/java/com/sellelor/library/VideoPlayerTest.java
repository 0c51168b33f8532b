package com.sellelor.library;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.sellelor.base.LibTestUtil;
import com.sellelor.library.im.R;
import com.sellelor.library.im.data.VideoData;
import com.sellelor.library.im.media.VideoPlayActivity;
import com.sellelor.tasksdk.TaskTests;
import com.sellelor.tasksdk.ui.task.TaskContentActivity;
import com.sellelor.uc.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.StandInRunner;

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
}
