package com.sellelor.base;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.sellelor.afinal.FinalBitmap;
import com.sellelor.base.local.FSBitmapDownloader;

import org.junit.Test;
import org.junit.runner.RunWith;
import standin.StandInRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import standin.im.ImServer;
import standin.im.ImState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/**
 * Remote images: FinalBitmap with the file server downloader (as the task SDK's SystemInit sets it
 * up) shows an image from the IM stand-in's file server and keeps it in its disk and memory caches.
 */
@RunWith(StandInRunner.class)
public class RemoteImageTest {

    private FinalBitmap bitmapLoader(File cacheDir) {
        FinalBitmap bitmap = FinalBitmap.create(RuntimeEnvironment.getApplication());
        bitmap.configDiskCachePath(cacheDir.getAbsolutePath());
        bitmap.configDownloader(new FSBitmapDownloader());
        bitmap.init();
        return bitmap;
    }

    @Test
    public void remoteImageIsShownAndCached() throws Exception {
        ImServer server = ImServer.get();
        byte[] png = LibTestUtil.png(40, 30, 0x3366cc);
        ImState.StoredFile file = server.state().putFile(1, "a.png", png);
        String url = server.baseUrl() + "/ucfserver/hddown?fid=" + file.fid;
        File cacheDir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "remote-image");
        FinalBitmap bitmap = bitmapLoader(cacheDir);

        final ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        bitmap.display(view, url, null, null);
        LibTestUtil.await(() -> view.getDrawable() instanceof BitmapDrawable);

        assertEquals(40, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
        File[] cached = cacheDir.listFiles();
        assertEquals(1, cached.length);
        assertEquals(png.length, cached[0].length());
        assertSame(((BitmapDrawable) view.getDrawable()).getBitmap(), bitmap.getBitmapFromMemoryCache(url));
    }

    @Test
    public void missingImageShowsFailImageAndIsNotFetchedAgain() throws Exception {
        ImServer server = ImServer.get();
        final AtomicInteger hits = new AtomicInteger();
        server.route("/ucfserver/fs/gone", r -> {
            hits.incrementAndGet();
            ImServer.Reply reply = new ImServer.Reply();
            reply.status = 404;
            return reply;
        });
        String url = server.baseUrl() + "/ucfserver/fs/gone";
        File cacheDir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing-image");
        FinalBitmap bitmap = bitmapLoader(cacheDir);
        Bitmap fail = Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888);

        final ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        bitmap.display(view, url, null, fail);
        LibTestUtil.await(() -> view.getDrawable() instanceof BitmapDrawable);
        assertSame(fail, ((BitmapDrawable) view.getDrawable()).getBitmap());
        assertEquals(0, cacheDir.listFiles().length);

        // the 404 is remembered: showing it again doesn't ask the server
        final ImageView again = new ImageView(RuntimeEnvironment.getApplication());
        bitmap.display(again, url, null, fail);
        LibTestUtil.await(() -> again.getDrawable() instanceof BitmapDrawable);
        assertEquals(1, hits.get());
    }
}
