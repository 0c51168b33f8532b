/*
 * Shows a local file on a touch image view: setUrl starts a background task that either grabs a
 * frame from a video or decodes an image file. Image decoding publishes its progress as a whole
 * percentage. Both tasks reuse UrlTouchImageView's image task and change only how the bitmap is
 * made from a path. mediaType is stored after the task has been started.
 */
package com.sellelor.base.touchgallery.TouchView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.util.AttributeSet;
import android.util.Log;

import com.sellelor.base.util.ImageUtil;

import java.io.File;
import java.io.FileInputStream;

public class FileTouchImageView extends UrlTouchImageView {

    public FileTouchImageView(Context ctx) {
        super(ctx);
    }

    public FileTouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setUrl(final String path, int mediaType) {
        // Media type 3 is a video: show a snapshot frame instead of decoding an image
        if (mediaType == 3) {
            VideoSnapLoadTask loadTask = new VideoSnapLoadTask();
            loadTask.execute(path);
        } else {
            ImageLoadTask loadTask = new ImageLoadTask();
            loadTask.execute(path);
        }
        this.mediaType = mediaType;
    }

    public class ImageLoadTask extends UrlTouchImageView.ImageLoadTask {
        @Override
        protected Object doInBackground(String... params) {
            // Returns loadImage's bitmap, which is null when opening or decoding failed.
            return this.loadImage(params);
        }

        @Override
        protected Bitmap loadImage(final String... params) {
            String filePath = params[0];
            Log.d(TAG, "doInBackground->loadImage: " + filePath);
            // Holds the result; it stays null if any step before decoding throws.
            final Bitmap[] bitmaps = {null};
            FileInputStream fis = null;
            try {
                // Set before the file is opened, so imagePath keeps the path even when opening or
                // decoding fails.
                imagePath = filePath;
                File file = new File(filePath);
                fis = new FileInputStream(file);
                // The file length is the total, so the wrapper's 0 to 1 fraction maps to 0 to 100;
                // for example, 4096 of 16384 bytes read publishes 25.
                InputStreamWrapper wrapper = new InputStreamWrapper(fis, 8 * 1024, file.length());
                wrapper.setProgressListener(new InputStreamWrapper.InputStreamProgressListener() {
                    @Override
                    public void onProgress(float progress, long bytesReadsFinished, long totalBytes) {
                        publishProgress((int) (progress * 100));
                    }
                });
                // The 1080 * 1920 pixel count, 2,073,600, is passed with the path to build the
                // decode options.
                BitmapFactory.Options bitmapOptions = ImageUtil.getBitmapOptions(filePath, 1080 * 1920);
                // When the file exists but its bounds came back as -1, decoding falls back to a
                // sample size of 4, a quarter of each dimension.
                if (file.exists() && (bitmapOptions.outWidth == -1 || bitmapOptions.outHeight == -1)) {
                    bitmapOptions.inSampleSize = 4;
                }
                bitmaps[0] = BitmapFactory.decodeStream(wrapper, null, bitmapOptions);
                bitmaps[0] = ImageUtil.rotaingImageView(filePath, bitmaps[0]);
                // A null bitmap here throws NullPointerException, which the catch logs; bitmaps[0]
                // is still returned afterwards.
                Log.d(TAG, "loading bitmap, bm.length = " + bitmaps[0].getByteCount() + ", bm.width = " + bitmaps[0].getWidth() + ", bm.heigth = " + bitmaps[0].getHeight());
                wrapper.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The raw stream is closed here because wrapper.close is skipped when an earlier
                // step throws.
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (Exception ex) {
                    }
                }
            }
            return bitmaps[0];
        }
    }

    public class VideoSnapLoadTask extends UrlTouchImageView.ImageLoadTask {
        @Override
        protected Object doInBackground(String... params) {
            return this.loadImage(params);
        }

        @Override
        protected Bitmap loadImage(final String... params) {
            Bitmap bitmap = null;
            String filePath = params[0];
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(filePath);
                // With no argument, getFrameAtTime picks a representative frame; bitmap stays null
                // when setDataSource or extraction throws.
                bitmap = retriever.getFrameAtTime();
            } catch (Exception e) {
                Log.e("FileTouchImageView", "exception", e);
            } finally {
                try {
                    // An exception from release is ignored so an already extracted frame is
                    // still returned.
                    retriever.release();
                } catch (Exception ex) {
                }
            }
            return bitmap;
        }
    }
}
