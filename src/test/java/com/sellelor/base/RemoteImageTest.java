package com.sellelor.base;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.sellelor.afinal.FinalBitmap;
import com.sellelor.tasksdk.common.config.FileConfig;
import com.sellelor.tasksdk.util.AvatarUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import standin.StandInRunner;
import standin.im.ImServer;
import standin.im.ImState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Remote images of the task SDK (its avatars): FinalBitmap, as the start sets it up with the file
 * server downloader, shows an image from the IM stand-in's file server and keeps it in its disk
 * and memory caches; a missing one shows the default picture and is not asked for again.
 */
@RunWith(StandInRunner.class)
public class RemoteImageTest {

    private static Bitmap shown(ImageView view) throws Exception {
        LibTestUtil.await(() -> view.getTag(FinalBitmap.imageViewLoadAndDisplayTaskId) == null);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void avatarIsFetchedAndCached() throws Exception {
        ImServer server = ImServer.get();
        byte[] png = LibTestUtil.png(40, 30, 0x3366cc);
        ImState.StoredFile file = server.state().putFile(1, "a.png", png);
        String url = server.baseUrl() + "/ucfserver/hddown?fid=" + file.fid;

        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        AvatarUtil.setAvatar(view, url);
        Bitmap bitmap = shown(view);

        assertEquals(40, bitmap.getWidth());
        assertSame(bitmap, FinalBitmap.create(RuntimeEnvironment.getApplication()).getBitmapFromMemoryCache(url));
        boolean onDisk = false;
        for (File cached : new File(FileConfig.getCachePath()).listFiles()) {
            onDisk |= cached.length() == png.length;
        }
        assertTrue(onDisk);
    }

    @Test
    public void missingAvatarShowsDefaultAndIsNotFetchedAgain() throws Exception {
        ImServer server = ImServer.get();
        final AtomicInteger hits = new AtomicInteger();
        server.route("/ucfserver/fs/gone", r -> {
            hits.incrementAndGet();
            ImServer.Reply reply = new ImServer.Reply();
            reply.status = 404;
            return reply;
        });
        String url = server.baseUrl() + "/ucfserver/fs/gone";

        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        AvatarUtil.setAvatar(view, url);
        Bitmap fallback = shown(view);
        assertNull(FinalBitmap.create(RuntimeEnvironment.getApplication()).getBitmapFromMemoryCache(url));

        // the 404 is remembered: showing it again doesn't ask the server
        ImageView again = new ImageView(RuntimeEnvironment.getApplication());
        AvatarUtil.setAvatar(again, url);
        assertSame(fallback, shown(again));
        assertEquals(1, hits.get());
    }
}
