/*
 * Coordinates background image loads from files and assets so each key is loaded by one task at a
 * time, however many ImageViews ask for it. urlMaps maps a key to the views waiting on it. The
 * first request for a key creates the set and starts a task, and later requests join the set until
 * the task delivers and removes the key. Loaded bitmaps go into a lazily built LRU memory cache
 * that getBitmapFromCache reads. addCache is called from the tasks' background threads and is
 * synchronized. release shuts down the pool and drops the waiting map and the cache.
 */
package com.sellelor.uc.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.view.WindowManager;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class LocalBitmapLoader
{
    private static LruCache<String, Bitmap> mMemoryCache = null;
    /**
     * File paths and asset names share this one map, so an asset name equal to a file path would
     * join the same waiting set.
     */
    public static Map<String, Set<ImageView>> urlMaps = new HashMap<>();
    private static ExecutorService THREAD_POOL;
    private static int maxPixels = 0;

    public static void setBitmap(Context context, String path, ImageView imageView, int placeHolderResId)
    {
        if (THREAD_POOL == null || THREAD_POOL.isShutdown())
        {
            // The pool has 5 core and at most 10 threads, and threads above the core count end
            // after 10 idle seconds; it is rebuilt here after release has shut it down.
            THREAD_POOL = new ThreadPoolExecutor(5, 10, 10L, TimeUnit.SECONDS, new BlockingLifoQueue<Runnable>(
                    Integer.MAX_VALUE));
        }
        // A load for this key is already running: the view joins its set, and its tag records the
        // key it now expects.
        if (urlMaps.containsKey(path))
        {
            Set<ImageView> set = urlMaps.get(path);
            imageView.setTag(path);
            set.add(imageView);
            return;
        }

        Set<ImageView> set = new HashSet<>();
        set.add(imageView);
        urlMaps.put(path, set);
        // A view that earlier waited on another key stays in that key's set, but its new tag makes
        // that delivery skip it.
        imageView.setTag(path);

        // The empty Integer array is only the varargs parameter; loadBitmap does not read it.
        new LocalBitmapLoadTask(context, path, imageView, placeHolderResId)
                .executeOnExecutor(THREAD_POOL, new Integer[0]);
    }

    public static void setAssertBitmap(Context context, String fileName, ImageView imageView, int placeHolderResId)
    {
        if (THREAD_POOL == null || THREAD_POOL.isShutdown())
        {
            THREAD_POOL = new ThreadPoolExecutor(5, 10, 10L, TimeUnit.SECONDS, new BlockingLifoQueue<Runnable>(
                    Integer.MAX_VALUE));
        }

        if (urlMaps.containsKey(fileName))
        {
            Set<ImageView> set = urlMaps.get(fileName);
            imageView.setTag(fileName);
            set.add(imageView);
            return;
        }

        Set<ImageView> set = new HashSet<>();
        set.add(imageView);
        urlMaps.put(fileName, set);
        imageView.setTag(fileName);

        new LocalAssertBitmapLoadTask(context, fileName, imageView, placeHolderResId).executeOnExecutor(THREAD_POOL,
                new Integer[0]);
    }

    /**
     * Tasks still running after release find no entry in urlMaps, so they deliver nothing, and the
     * next addCache builds a new cache.
     */
    public static void release()
    {
        if(THREAD_POOL != null){
            THREAD_POOL.shutdown();
            THREAD_POOL = null;
        }

        urlMaps.clear();
        mMemoryCache = null;
    }

    public synchronized static void addCache(String path, Bitmap bitmap)
    {
        if (mMemoryCache == null)
        {
            // The cache holds an eighth of the heap limit in bytes, e.g. 32 MB for a 256 MB limit.
            final int maxMemory = (int) Runtime.getRuntime().maxMemory();
            final int cacheSize = maxMemory / 8;
            mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap)
                {
                    return getBitmapSize(key, bitmap);
                }

                protected int getBitmapSize(String key, Bitmap bitmap)
                {
                    // Size in bytes is bytes per row × rows, e.g. a 1080 × 1920 ARGB_8888 bitmap
                    // is 4320 × 1920 = 8,294,400 bytes.
                    return bitmap.getRowBytes() * bitmap.getHeight();
                }
            };
        }
        mMemoryCache.put(path, bitmap);
    }

    public static Bitmap getBitmapFromCache(String path)
    {
        // This returns null before the first addCache and after release.
        if (mMemoryCache != null) { return mMemoryCache.get(path); }
        return null;
    }

    public static BitmapFactory.Options getOptions(Context context, String path)
    {
        // The budget is computed once and kept, since release does not reset it; e.g. a display
        // 1080 px wide gives 360 × 360 = 129,600 pixels.
        if (maxPixels <= 0)
        {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth() / 3;
            maxPixels = width*width;
        }

        return ImageUtil.getBitmapOptions(path, maxPixels);
    }
}
