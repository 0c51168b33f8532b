package com.sellelor.uc.base.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.LruCache;
import android.widget.ImageView;

import com.sellelor.uc.base.util.MediaType;
import com.sellelor.uc.base.util.ThreadPool;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 在后台解码文件的缩略图并显示到ImageView；视图被复用时取消旧的请求
 */
public class ThumbnailLoader {
    private static final int THUMB_SIZE = 200;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<ImageView, String> requests = new WeakHashMap<ImageView, String>();
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public ThumbnailLoader(Context context) {
    }

    public void cancelRequest(ImageView view) {
        synchronized (requests) {
            requests.remove(view);
        }
    }

    /**
     * @return true：缩略图已显示或正在加载；false：无法加载
     */
    public boolean loadIcon(final ImageView view, final String path, long id) {
        if (path == null) {
            return false;
        }
        Bitmap cached = cache.get(path);
        if (cached != null) {
            view.setImageBitmap(cached);
            return true;
        }
        synchronized (requests) {
            requests.put(view, path);
        }
        ThreadPool.executeAsyncTask(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(path);
                if (bitmap == null) {
                    return;
                }
                cache.put(path, bitmap);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (requests) {
                            if (path.equals(requests.get(view))) {
                                requests.remove(view);
                                view.setImageBitmap(bitmap);
                            }
                        }
                    }
                });
            }
        });
        return true;
    }

    private static Bitmap decode(String path) {
        if (MediaType.isVideoFileType(path)) {
            return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= THUMB_SIZE && options.outHeight / (sample * 2) >= THUMB_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        return bitmap == null ? null : ThumbnailUtils.extractThumbnail(bitmap, THUMB_SIZE, THUMB_SIZE);
    }
}
