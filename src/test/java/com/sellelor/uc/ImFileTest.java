package com.sellelor.uc;

import com.sellelor.uc.activity.chat.ChatSession;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.file.DefaultFSUploadCallBack;
import com.sellelor.uc.base.file.FileTransportManager;
import com.sellelor.uc.biz.contact.ContacterMgr;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.mq.msgsender.MessageBuilder;
import com.sellelor.uc.thrift.ChatMediaType;
import com.sellelor.uc.thrift.MediaContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import standin.im.ImServer;
import standin.im.ImState;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import standin.StandInRunner;

/**
 * A picture user 1001 sends goes up through the file-transfer layer (native stand-in) to
 * the stand-in's file server and its message carries the download url that user 1002 fetches; a
 * file user 1002 put on the file server comes down to 1001's device.
 */
@RunWith(StandInRunner.class)
public class ImFileTest {
    @Test
    public void uploadAndDownload() throws Exception {
        ImKit.fresh();
        assertEquals("ok", ImKit.login("1001"));
        ImKit.startChannel();
        ImKit.await("session sync", () -> ImServer.get().hits("/uccserver/uccapi/message/sessions") > 0);

        // upload: a picture message to 1002
        byte[] picture = "\u0089PNG stand-in picture bytes".getBytes(StandardCharsets.ISO_8859_1);
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        Files.write(photo.toPath(), picture);
        MediaContent media = new MediaContent();
        media.media_type = ChatMediaType.MediaTypeImage;
        media.media_down_url = photo.getPath();
        media.media_filename = "photo.png";
        media.media_filesize = picture.length;
        media.setMedia_filesizeIsSet(true);
        Message msg = MessageBuilder.buildChatMessage(ChatSession.fromContacter(ContacterMgr.getInstance().getContacter(1002)), media);
        AppFactory.getMessageDAO().saveOrUpdateTempMsg(msg);
        DefaultFSUploadCallBack callBack = new DefaultFSUploadCallBack(msg);
        ReturnMessage up = FileTransportManager.instance().fsUpload(photo.getPath(), msg.getLocalKey(), 8, callBack);
        assertTrue(up.isSuccessFul());
        callBack.setTaskId((Long) up.body);
        ImKit.await("picture message at the server", () -> !ImKit.serverMessages(1001, 1002).isEmpty());
        List<ImState.Msg> sent = ImKit.serverMessages(1001, 1002);
        MediaContent arrived = sent.get(sent.size() - 1).body.media;
        assertNotNull(arrived);
        try (InputStream in = new URL(arrived.media_down_url).openStream()) {
            assertArrayEquals(picture, in.readAllBytes());
        }

        // download: a file of user 1002 on the file server
        byte[] notes = "会议纪要：周五前提交".getBytes(StandardCharsets.UTF_8);
        ImState.StoredFile file = ImServer.get().state().putFile(1002, "notes.txt", notes);
        String url = ImServer.get().baseUrl() + "/ucfserver/hddown?fid=" + file.fid;
        File dest = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
        AtomicInteger result = new AtomicInteger(-1);
        ReturnMessage down = FileTransportManager.instance().fsDownload(url, null, dest.getPath(), 77L,
                (taskId, downUrl, localPath, code, percent) -> {
                    if (code != 0 || percent >= 100) {
                        result.set(code);
                    }
                });
        assertTrue(down.isSuccessFul());
        ImKit.await("download", () -> result.get() >= 0);
        assertEquals(0, result.get());
        assertArrayEquals(notes, Files.readAllBytes(dest.toPath()));
    }
}
