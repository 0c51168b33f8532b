/*
 * Shows a GIF from a URL in an ImageView, using the default resource image while nothing is ready.
 * A cached file is decoded directly; otherwise the view is registered in the static urlMaps and a
 * RemoteFileLoadTask runs on a static pool. release() shuts the pool down and empties the map, and
 * the next setBitmap call then builds a new pool.
 */
package com.sellelor.uc.base.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.sellelor.uc.base.common.Configuration;
import com.sellelor.uc.base.log.LogUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifIOException;

/**
 * gif图片加载器
 *
 */
public class RemoteGifLoader {
    public static final String Tag = "RemoteGifLoader";

    /**
     * Maps each URL whose download was started here to the views waiting for it; while an entry
     * exists, later requests for that URL only join its set.
     */
    public static Map<String, Set<ImageView>> urlMaps = new HashMap<String, Set<ImageView>>();

    private static ExecutorService THREAD_POOL;

    public static void setBitmap(Context context, final String url, ImageView imageView, int defaultResId) {
        if (StringUtil.isEmpty(url)) {
            imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), defaultResId));
            return;
        }

        if (THREAD_POOL == null || THREAD_POOL.isShutdown()) {
            // The pool is created lazily and recreated after release(); ThreadPoolExecutor adds
            // threads beyond the five core ones only when the queue refuses a task.
            THREAD_POOL = new ThreadPoolExecutor(5, 10, 10, TimeUnit.SECONDS, new BlockingLifoQueue<Runnable>(
                    Integer.MAX_VALUE));
        }

        if (RemoteGifLoader.urlMaps.containsKey(url)) {
            imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), defaultResId));
            Set<ImageView> views = RemoteGifLoader.urlMaps.get(url);
            imageView.setTag(url);
            views.add(imageView);
            return;
        }

        // The cache name is the MD5 of the URL plus .jpg, so the same URL always maps to the same
        // file whatever its image format.
        final String cacheFile = Configuration.getUserImageDirectoryPath() + UniqueKeyUtil.generateMD5(url)
                + ".jpg";
        if (FileUtil.fileExists(cacheFile)) {
            imageView.setTag(url);
            try {
                GifDrawable gifFromFile = new GifDrawable(cacheFile);
                imageView.setImageDrawable(gifFromFile);
            } catch (GifIOException ioe) {
                // A cached file that is not a valid GIF is handed to LocalBitmapLoader instead;
                // any other exception is only logged and leaves the view showing what it had
                // before.
                LocalBitmapLoader.setBitmap(context, cacheFile, imageView, defaultResId);
            } catch (Exception e) {
                LogUtil.e(Tag, "setBitmap exception: " + e.getMessage());
            }
            return;
        }

        imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), defaultResId));

        Set<ImageView> views = new HashSet<ImageView>();
        views.add(imageView);
        RemoteGifLoader.urlMaps.put(url, views);
        imageView.setTag(url);

        new RemoteFileLoadTask(context, url, cacheFile, imageView, defaultResId)
                .executeOnExecutor(THREAD_POOL,new Integer[0]);

    }
    
    // 释放资源
    public static void release() {
        if (THREAD_POOL != null) {
            THREAD_POOL.shutdown();
            THREAD_POOL = null;
        }
        RemoteGifLoader.urlMaps.clear();
    }

}
