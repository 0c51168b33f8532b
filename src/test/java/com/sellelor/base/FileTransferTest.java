package com.sellelor.base;

import com.sellelor.base.data.UrlPathHelper;
import com.sellelor.base.file.DownloadCallBack;
import com.sellelor.base.file.FTConfig;
import com.sellelor.base.file.FileTransportManager;
import com.sellelor.base.file.UploadCallBack;
import com.sellelor.base.local.ContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import standin.StandInRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import standin.im.ImServer;


import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * File transfer of the task SDK (FileTransportManager over the fs library): an upload gives the
 * file's download url, remembered for its local copy; a download by that url gives the bytes back.
 */
@RunWith(StandInRunner.class)
public class FileTransferTest {
    private final String[] uploaded = new String[1];
    private final String[] downloaded = new String[1];

    @Test
    public void uploadThenDownload() throws Exception {
        // as the task SDK's start does (TaskAPI.initApplication)
        ContextHolder.init(RuntimeEnvironment.getApplication());
        FTConfig.configServerUrl(ImServer.start() + "/ucfserver");
        FTConfig.configUserId(7);
        FTConfig.configLoginSessionId("session-7");
        FTConfig.initFT();
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File report = new File(dir, "report.pdf");
        byte[] bytes = "%PDF-1.4 quarterly report".getBytes("UTF-8");
        Files.write(report.toPath(), bytes);

        int started = FileTransportManager.instance().fsUpload(report.getAbsolutePath(), 5L, new UploadCallBack() {
            @Override
            public void onPercentCallBack(Object uploadKey, int percent) {
            }

            @Override
            public void onResultCallBack(Object uploadKey, String localPath, int result, String downUrl,
                                         String thumbUrl, String signInfo) {
                uploaded[0] = result + " " + downUrl;
            }
        });
        assertEquals(0, started);
        LibTestUtil.await(() -> uploaded[0] != null);
        assertTrue(uploaded[0].startsWith("0 http"));
        String url = uploaded[0].substring(2);
        assertEquals(report.getAbsolutePath(), UrlPathHelper.getUrlPath("report.pdf", url));

        final File copy = new File(dir, "copy.pdf");
        FileTransportManager.instance().fsDownload(url, null, copy.getAbsolutePath(), "d1", new DownloadCallBack() {
            @Override
            public void onPercentCallBack(Object localKey, int percent) {
            }

            @Override
            public void onResultCallBack(Object localKey, String downUrl, String localSavePath, int errorCode) {
                downloaded[0] = localKey + " " + errorCode;
            }
        });
        LibTestUtil.await(() -> downloaded[0] != null);
        assertEquals("d1 0", downloaded[0]);
        assertArrayEquals(bytes, Files.readAllBytes(copy.toPath()));
    }
}
