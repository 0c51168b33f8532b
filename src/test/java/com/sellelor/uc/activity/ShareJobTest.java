package com.sellelor.uc.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.sellelor.uc.activity.login.SplashActivity;
import com.sellelor.uc.activity.select.SelectContacterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.StandInRunner;
import standin.im.ImServer;
import standin.im.ImState;
import standin.im.screens.Peer;

import static org.junit.Assert.assertArrayEquals;

/** A file shared from another app into the IM (signed in): the chat picked, the file uploaded and sent to it. */
@RunWith(StandInRunner.class)
public class ShareJobTest {

    @Test
    public void shareFileIntoChat() throws Exception {
        ImFlow.fresh();
        ImFlow.signIn("zhangsan@example.com");
        Peer.sendText(1002, 1001, false, "把周报发我"); // 李四: a recent chat
        File file = new File(Environment.getExternalStorageDirectory(), "周报.txt");
        file.getParentFile().mkdirs();
        byte[] data = "本周完成三项".getBytes(StandardCharsets.UTF_8);
        Files.write(file.toPath(), data);

        Intent share = new Intent(Intent.ACTION_SEND).setType("application/octet-stream")
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        ImFlow.start(SplashActivity.class, share);
        GroupManageJobTest.pick(ImFlow.next(SelectContacterActivity.class), "李四");

        ImState.Msg[] sent = new ImState.Msg[1];
        ImFlow.waitFor(() -> (sent[0] = document(1001, 1002)) != null);
        org.junit.Assert.assertEquals("周报.txt", sent[0].body.docSend.doc_name);
        String url = sent[0].body.docSend.down_url; // the file uploaded to the file server
        ImState.StoredFile stored = ImServer.get().state().files.get(url.substring(url.indexOf("fid=") + 4));
        assertArrayEquals(data, stored.data);
    }

    /** An empty file shared: nothing can be sent, and the picker says the share failed. */
    @Test
    public void emptyFileShareFails() throws Exception {
        ImFlow.fresh();
        ImFlow.signIn("zhangsan@example.com");
        Peer.sendText(1002, 1001, false, "把周报发我");
        File file = new File(Environment.getExternalStorageDirectory(), "空.txt");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[0]);

        Intent share = new Intent(Intent.ACTION_SEND).setType("application/octet-stream")
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        ImFlow.start(SplashActivity.class, share);
        GroupManageJobTest.pick(ImFlow.next(SelectContacterActivity.class), "李四");
        ImFlow.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ImFlow.text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("分享"));
        org.junit.Assert.assertTrue(ImFlow.text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("分享失败"));
    }

    private static ImState.Msg document(int from, int to) {
        synchronized (ImServer.get().state()) {
            for (ImState.Msg m : ImServer.get().state().messages) {
                if (m.head.fromJid.userID == from && m.head.to != null && m.head.to.userID == to && m.body != null
                        && m.body.docSend != null) {
                    return m;
                }
            }
        }
        return null;
    }
}
