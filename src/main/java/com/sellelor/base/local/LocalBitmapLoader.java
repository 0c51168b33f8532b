/*
 * Starts at most one load per path at a time. Views asking for a path already in flight join its
 * set in urlMaps, and the single running task fills them all. Tasks run on a lazily created pool,
 * and release shuts that pool down and drops the map and cache. The next setBitmap or
 * setAssertBitmap then rebuilds the pool, and the next addCache rebuilds the cache.
 */
package com.sellelor.base.local;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.view.WindowManager;
import android.widget.ImageView;

import com.sellelor.base.util.ImageUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * @description: 提供支持本地图片路径加载的位图加载类 <br/>
 */
public class LocalBitmapLoader {

  /**
   * Null until the first addCache and again after release, so reads must allow for null.
   */
  private static LruCache<String, Bitmap> mMemoryCache;
  private static ExecutorService THREAD_POOL;

  /**
   * Maps a path to the views waiting for it; an entry lives from the first request until the
   * task's showBitmap removes it.
   */
  public static Map<String, Set<ImageView>> urlMaps = new HashMap<String, Set<ImageView>>();
  /**
   * 0 means not yet computed; after the first getOptions it holds a pixel budget fixed for the
   * process.
   */
  private static int maxPixels=0;

  /**
   * 设置图片显示
   * @param context     - 应用上下文
   * @param path        - 图片地址
   * @param imageView   - 图片控件
   * @param defaultId   - 默认图片ID
   */
  public static void setBitmap(Context context, String path, ImageView imageView, int defaultId) {
    // Rebuilt here after release, with 5 core threads, up to 10 threads, a 10-second keep-alive
    // and a LIFO queue of capacity Integer.MAX_VALUE.
    if (null == THREAD_POOL || THREAD_POOL.isShutdown()) {
      THREAD_POOL = new ThreadPoolExecutor(5, 10, 10, TimeUnit.SECONDS, new BlockingLifoQueue(
          Integer.MAX_VALUE));
    }
    // For a duplicate request no new task starts; the view gets the tag so the running task's tag
    // check accepts it.
    if (urlMaps.containsKey(path)) {
      Set<ImageView> views = urlMaps.get(path);
      imageView.setTag(path);
      views.add(imageView);
      return;
    }
    Set<ImageView> views = new HashSet<ImageView>();
    views.add(imageView);

    urlMaps.put(path, views);
    // The tag must be set before the task runs, or showBitmap's equality check would skip this
    // view.
    imageView.setTag(path);
    new LocalBitmapLoadTask(context, path, imageView, defaultId).executeOnExecutor(THREAD_POOL);
  }

  /**
   * 设置资源图片显示
   * @param context     - 应用上下文
   * @param path        - 图片地址
   * @param imageView   - 图片控件
   * @param defaultId   - 默认图片ID
   */
  public static void setAssertBitmap(Context context, String path, ImageView imageView, int defaultId) {
    if (null == THREAD_POOL || THREAD_POOL.isShutdown()) {
      THREAD_POOL = new ThreadPoolExecutor(5, 10, 10, TimeUnit.SECONDS, new BlockingLifoQueue(
          Integer.MAX_VALUE));
    }
    // Shares urlMaps and THREAD_POOL with setBitmap, so a path already in flight from either
    // method is served by the task that started first.
    if (urlMaps.containsKey(path)) {
      Set<ImageView> views = urlMaps.get(path);
      imageView.setTag(path);
      views.add(imageView);
      return;
    }
    Set<ImageView> views = new HashSet<ImageView>();
    views.add(imageView);

    urlMaps.put(path, views);
    imageView.setTag(path);
    new LocalAssertBitmapLoadTask(context, path, imageView, defaultId).executeOnExecutor(THREAD_POOL);
  }

  /**
   * 释放此BitmapLoader类中相关引用
   */
  public static synchronized void release() {
    // Tasks still pending when shutdown is called find urlMaps empty in showBitmap, so they update
    // no views.
    if (null != THREAD_POOL) {
      THREAD_POOL.shutdown();
      THREAD_POOL = null;
    }
    urlMaps.clear();
    mMemoryCache = null;
  }

  public static synchronized void addCache(String key, Bitmap bitmap) {
    if (mMemoryCache == null) {
      // The limit is in bytes because sizeOf returns bytes; for example, a 256 MB heap gives a 32
      // MB cache.
      final int maxMemory = (int) (Runtime.getRuntime().maxMemory());
      final int cacheSize = maxMemory / 8;
      mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
          return getBitmapSize(key, value);
        }

        protected int getBitmapSize(String key, Bitmap value) {
          // For example, an ARGB_8888 bitmap 1080 wide has 4320 bytes per row, and with a height
          // of 1920 it is counted as 8,294,400 bytes.
          return value.getRowBytes() * value.getHeight();
        }
      };
    }
    mMemoryCache.put(key, bitmap);
  }

  /**
   * Returns null before the first addCache, after release, or when the entry was evicted.
   */
  public static Bitmap getBitmapFromCache(String key) {
    if (mMemoryCache != null) {
      return mMemoryCache.get(key);
    }
    return null;
  }


  public static BitmapFactory.Options getOptions(Context context, String imagePath) {
    if (maxPixels <= 0) {
      WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
      // For example, a 1080-pixel-wide display gives maxWidth 360 and maxPixels 129,600, which is
      // passed to ImageUtil.getBitmapOptions as the pixel budget.
      int maxWidth = wm.getDefaultDisplay().getWidth()/3;
      maxPixels = maxWidth * maxWidth;
    }
    return ImageUtil.getBitmapOptions(imagePath, maxPixels);
  }

}
