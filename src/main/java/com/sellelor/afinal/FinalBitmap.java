package com.sellelor.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.sellelor.afinal.bitmap.core.BitmapDisplayConfig;
import com.sellelor.afinal.bitmap.core.BitmapScaleConfig;
import com.sellelor.afinal.bitmap.download.SimpleDownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images by url into views: memory cache, then the disk cache directory, then the
 * downloader; decoded to the configured maximum size on a thread pool and set on the main thread,
 * unless the view was given another url meanwhile. Set up with the config* calls, then init().
 */
public class FinalBitmap {
    private static final String TAG = "FinalBitmap";

    /** view tag key holding the view's current load task */
    public static final int imageViewLoadAndDisplayTaskId = com.sellelor.base.R.id.afinal_load_task;

    private static FinalBitmap instance;

    private final Context context;
    private final BitmapDisplayConfig displayConfig = new BitmapDisplayConfig();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String diskCachePath;
    private long diskCacheSize = 50 * 1024 * 1024;
    private float memoryCachePercent = 0.1f;
    private int threadSize = 3;
    private boolean recycleImmediately = false;
    private int singleBitmapMaxSize = Integer.MAX_VALUE;
    private SimpleDownloader downloader;
    private LruCache<String, Bitmap> memoryCache;
    private ExecutorService executor;

    protected FinalBitmap(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized FinalBitmap create(Context context) {
        if (instance == null) {
            instance = new FinalBitmap(context);
        }
        return instance;
    }

    public FinalBitmap configLoadingImage(int resId) {
        displayConfig.loadingBitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        return this;
    }

    public FinalBitmap configLoadfailImage(int resId) {
        displayConfig.loadFailBitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        return this;
    }

    public FinalBitmap configBitmapMaxWidth(int width) {
        displayConfig.bitmapWidth = width;
        return this;
    }

    public FinalBitmap configBitmapMaxHeight(int height) {
        displayConfig.bitmapHeight = height;
        return this;
    }

    public FinalBitmap configDiskCachePath(String path) {
        this.diskCachePath = path;
        return this;
    }

    public FinalBitmap configDiskCacheSize(int size) {
        this.diskCacheSize = size;
        return this;
    }

    public FinalBitmap configMemoryCachePercent(float percent) {
        this.memoryCachePercent = percent;
        return this;
    }

    public FinalBitmap configBitmapLoadThreadSize(int size) {
        this.threadSize = Math.max(1, size);
        return this;
    }

    /**
     * @param recycle true: a bitmap leaving the memory cache is recycled at once, though a view may
     *                still show it (off by default)
     */
    public FinalBitmap configRecycleImmediately(boolean recycle) {
        this.recycleImmediately = recycle;
        return this;
    }

    /**
     * Files larger than this are not fetched (the downloader's limit) and not cached.
     */
    public FinalBitmap configSingleBitmapMaxSize(int size) {
        this.singleBitmapMaxSize = size;
        return this;
    }

    public FinalBitmap configDownloader(SimpleDownloader downloader) {
        this.downloader = downloader;
        return this;
    }

    public synchronized FinalBitmap init() {
        if (downloader == null) {
            downloader = new SimpleDownloader();
        }
        downloader.updateMaxFileSize(singleBitmapMaxSize);
        if (TextUtils.isEmpty(diskCachePath)) {
            diskCachePath = new File(context.getCacheDir(), "afinal").getAbsolutePath();
        }
        new File(diskCachePath).mkdirs();
        if (memoryCache == null) {
            int cacheSize = (int) Math.max(1024 * 1024, Runtime.getRuntime().maxMemory() * memoryCachePercent);
            memoryCache = new LruCache<String, Bitmap>(cacheSize) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }

                @Override
                protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                    if (evicted && recycleImmediately) {
                        oldValue.recycle();
                    }
                }
            };
        }
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newFixedThreadPool(threadSize);
        }
        return this;
    }

    private void checkInit() {
        if (memoryCache == null || executor == null || executor.isShutdown()) {
            init();
        }
    }

    public void display(View view, String url, Bitmap loadingBitmap, Bitmap loadFailBitmap) {
        display(view, url, loadingBitmap, loadFailBitmap, null);
    }

    public void display(View view, String url, Bitmap loadingBitmap, Bitmap loadFailBitmap,
                        BitmapScaleConfig scaleConfig) {
        checkInit();
        final Bitmap failBitmap = loadFailBitmap != null ? loadFailBitmap : displayConfig.loadFailBitmap;
        if (TextUtils.isEmpty(url)) {
            view.setTag(imageViewLoadAndDisplayTaskId, null);
            setBitmap(view, failBitmap, scaleConfig);
            return;
        }
        Bitmap cached = memoryCache.get(url);
        if (cached != null && !cached.isRecycled()) {
            view.setTag(imageViewLoadAndDisplayTaskId, null);
            setBitmap(view, cached, scaleConfig);
            return;
        }
        Object current = view.getTag(imageViewLoadAndDisplayTaskId);
        if (current instanceof LoadTask && url.equals(((LoadTask) current).url)) {
            return;
        }
        setBitmap(view, loadingBitmap != null ? loadingBitmap : displayConfig.loadingBitmap, scaleConfig);
        LoadTask task = new LoadTask(view, url, failBitmap, scaleConfig);
        view.setTag(imageViewLoadAndDisplayTaskId, task);
        executor.execute(task);
    }

    public void addToMemoryCache(String key, Bitmap bitmap) {
        checkInit();
        if (key != null && bitmap != null) {
            memoryCache.put(key, bitmap);
        }
    }

    public Bitmap getBitmapFromMemoryCache(String key) {
        checkInit();
        return key == null ? null : memoryCache.get(key);
    }

    public void clearMemoryCache() {
        if (memoryCache != null) {
            memoryCache.evictAll();
        }
    }

    public void onDestroy() {
        clearMemoryCache();
        if (executor != null) {
            executor.shutdownNow();
        }
    }

    private static void setBitmap(View view, Bitmap bitmap, BitmapScaleConfig scaleConfig) {
        if (bitmap == null) {
            return;
        }
        if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            if (scaleConfig != null && scaleConfig.alignType != null) {
                switch (scaleConfig.alignType) {
                    case LEFT:
                        imageView.setScaleType(ImageView.ScaleType.FIT_START);
                        break;
                    case RIGHT:
                        imageView.setScaleType(ImageView.ScaleType.FIT_END);
                        break;
                    default:
                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        break;
                }
            }
            imageView.setImageBitmap(bitmap);
        } else {
            view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
        }
    }

    private File getDiskCacheFile(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            return new File(diskCachePath, String.format("%032x", new BigInteger(1, digest)));
        } catch (NoSuchAlgorithmException | IOException e) {
            return new File(diskCachePath, String.valueOf(url.hashCode()));
        }
    }

    private Bitmap loadBitmap(String url, BitmapScaleConfig scaleConfig) {
        File file = getDiskCacheFile(url);
        byte[] data = null;
        if (!file.exists()) {
            data = downloader.download(url);
            if (data == null) {
                return null;
            }
            if (data.length <= singleBitmapMaxSize) {
                saveToDisk(file, data);
            }
        }
        int maxWidth = scaleConfig != null && scaleConfig.maxWidth > 0 ? scaleConfig.maxWidth : displayConfig.bitmapWidth;
        int maxHeight = scaleConfig != null && scaleConfig.maxHeight > 0 ? scaleConfig.maxHeight : displayConfig.bitmapHeight;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(file, data, options);
        options.inSampleSize = 1;
        if (maxWidth > 0 && maxHeight > 0 && options.outWidth > 0 && options.outHeight > 0) {
            while (options.outWidth / (options.inSampleSize * 2) >= maxWidth
                    && options.outHeight / (options.inSampleSize * 2) >= maxHeight) {
                options.inSampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = decode(file, data, options);
        if (bitmap != null && scaleConfig != null) {
            bitmap = scale(bitmap, scaleConfig);
        }
        return bitmap;
    }

    private static Bitmap decode(File file, byte[] data, BitmapFactory.Options options) {
        return data != null ? BitmapFactory.decodeByteArray(data, 0, data.length, options)
                : BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    /**
     * WIDTH/HEIGHT: to the config's max width/height, keeping the ratio; ORIGINAL: unchanged;
     * otherwise shrunk to fit inside the max size.
     */
    private static Bitmap scale(Bitmap bitmap, BitmapScaleConfig config) {
        float ratio;
        BitmapScaleConfig.ScaleType type = config.scaleType != null ? config.scaleType : BitmapScaleConfig.ScaleType.AUTO;
        switch (type) {
            case ORIGINAL:
                return bitmap;
            case WIDTH:
                ratio = config.maxWidth > 0 ? (float) config.maxWidth / bitmap.getWidth() : 1f;
                break;
            case HEIGHT:
                ratio = config.maxHeight > 0 ? (float) config.maxHeight / bitmap.getHeight() : 1f;
                break;
            default:
                ratio = 1f;
                if (config.maxWidth > 0) {
                    ratio = Math.min(ratio, (float) config.maxWidth / bitmap.getWidth());
                }
                if (config.maxHeight > 0) {
                    ratio = Math.min(ratio, (float) config.maxHeight / bitmap.getHeight());
                }
                break;
        }
        if (ratio == 1f) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(ratio, ratio);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private void saveToDisk(File file, byte[] data) {
        File tmp = new File(file.getPath() + ".tmp");
        try {
            FileOutputStream out = new FileOutputStream(tmp);
            out.write(data);
            out.close();
            tmp.renameTo(file);
        } catch (IOException e) {
            Log.w(TAG, "saveToDisk->" + e.getMessage());
            tmp.delete();
            return;
        }
        trimDiskCache();
    }

    private void trimDiskCache() {
        File[] files = new File(diskCachePath).listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        if (total <= diskCacheSize) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (int i = 0; i < files.length && total > diskCacheSize; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }

    private class LoadTask implements Runnable {
        final View view;
        final String url;
        final Bitmap failBitmap;
        final BitmapScaleConfig scaleConfig;

        LoadTask(View view, String url, Bitmap failBitmap, BitmapScaleConfig scaleConfig) {
            this.view = view;
            this.url = url;
            this.failBitmap = failBitmap;
            this.scaleConfig = scaleConfig;
        }

        @Override
        public void run() {
            final Bitmap bitmap = loadBitmap(url, scaleConfig);
            if (bitmap != null) {
                memoryCache.put(url, bitmap);
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (view.getTag(imageViewLoadAndDisplayTaskId) != LoadTask.this) {
                        return;
                    }
                    view.setTag(imageViewLoadAndDisplayTaskId, null);
                    setBitmap(view, bitmap != null ? bitmap : failBitmap, scaleConfig);
                }
            });
        }
    }
}
