package com.sellelor.uc.activity;

import android.os.Looper;
import android.view.View;

import com.sellelor.library.VoiceRecordTest;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.chat.ChatRoomActivity;
import com.sellelor.uc.activity.contact.AddressBookJobTest;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.Duration;

import standin.Microphone;
import standin.StandInRunner;
import standin.im.ImServer;
import standin.im.ImState;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A voice message recorded in the chat (the record button held over a second) goes to the peer; a short press sends none. */
@RunWith(StandInRunner.class)
public class VoiceSendJobTest {
    static final byte[] RECORDED = Microphone.RECORDED;

    @Test
    public void recordAndSendVoice() throws Exception {
        ImFlow.fresh();
        ChatRoomActivity chat = AddressBookJobTest.chatWith(AddressBookJobTest.shell("zhangsan@example.com"), 1002);
        chat.findViewById(R.id.chat_voip_btn).performClick();
        View record = chat.findViewById(R.id.record_btn_bg_iv);

        VoiceRecordTest.hold(record, 1500);
        ImState.Msg[] sent = new ImState.Msg[1];
        ImFlow.waitFor(() -> (sent[0] = voice(1001, 1002)) != null);
        String url = sent[0].body.media.media_down_url;
        assertArrayEquals(RECORDED, ImServer.get().state().files.get(url.substring(url.indexOf("fid=") + 4)).data);

        Thread.sleep(1200); // a press right after a release is taken for a double tap
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        VoiceRecordTest.hold(record, 100); // too short: not sent
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, standin.im.screens.Peer.media(1001, 1002));
    }

    private static ImState.Msg voice(int from, int to) {
        synchronized (ImServer.get().state()) {
            for (ImState.Msg m : ImServer.get().state().messages) {
                if (m.head.fromJid.userID == from && m.head.to != null && m.head.to.userID == to && m.body != null
                        && m.body.media != null) {
                    return m;
                }
            }
        }
        return null;
    }
}
