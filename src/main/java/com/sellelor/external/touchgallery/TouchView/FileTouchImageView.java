/*
 * Loads the bitmap for a local-file page in the background. For media type 3 it takes a video
 * frame with MediaMetadataRetriever, and for any other type it decodes the file as an image. Both
 * tasks extend the parent's ImageLoadTask and override only loadBitmap, so the rest of the task's
 * behaviour comes from the parent. Image decoding reads through InputStreamWrapper, whose byte
 * counts become whole-percent progress updates, and ImageUtil rotates the result before it is
 * returned.
 */
package com.sellelor.external.touchgallery.TouchView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.util.AttributeSet;
import android.util.Log;

import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.ImageUtil;

import java.io.File;
import java.io.FileInputStream;

/**
 * 本地图片/Gif/Video缩略图加载封装类<BR>
 * 
 */
public class FileTouchImageView extends UrlTouchImageView
{

    public FileTouchImageView(Context context)
    {
        super(context);
    }

    public FileTouchImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void setUrl(String pathOrUrl, int mediaType)
    {
        // 视频(类型3)取首帧作为缩略图，其余按图片加载
        if (mediaType == 3)
        {
            // Each call starts its own task, and nothing here cancels a task started earlier.
            new VideoSnapLoadTask().execute(pathOrUrl);
        }
        else
        {
            new ImageLoadTask().execute(pathOrUrl);
        }
        this.mediaType = mediaType;
    }

    public class VideoSnapLoadTask extends UrlTouchImageView.ImageLoadTask
    {
        @Override
        protected Bitmap loadBitmap(String... params)
        {
            String path = params[0];
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try
            {
                retriever.setDataSource(path);
                // Whatever getFrameAtTime returns, null included, the finally block releases the
                // retriever before the value leaves the method.
                return retriever.getFrameAtTime();
            }
            catch (Exception ex)
            {
                Log.e("FileTouchImageView", "exception", ex);
            }
            finally
            {
                try
                {
                    // Errors from release are swallowed so that they cannot replace the frame
                    // being returned.
                    retriever.release();
                }
                catch (Exception ex)
                {
                }
            }
            // Reached only when setDataSource or the frame lookup throws.
            return null;
        }
    }

    public class ImageLoadTask extends UrlTouchImageView.ImageLoadTask
    {
        @Override
        protected Bitmap loadBitmap(String... params)
        {
            String filePath = params[0];
            LogUtil.d(TAG, "doInBackground->loadImage: " + filePath);
            Bitmap bitmap = null;
            FileInputStream mFileInputStream = null;
            try
            {
                File file = new File(filePath);
                mFileInputStream = new FileInputStream(file);
                // 8192 is the buffer size, and file.length() supplies the total that progress is
                // measured against.
                InputStreamWrapper inputStream = new InputStreamWrapper(mFileInputStream, 8192, file.length());
                // 回调下下载进度给用户
                inputStream.setProgressListener(new InputStreamWrapper.InputStreamProgressListener()
                {
                    @Override
                    public void onProgress(float progress, long numBytes, long totalBytes)
                    {
                        // Converts the 0–1 fraction to whole percent; for example, 4096 of 8192
                        // bytes gives 0.5, which is published as 50.
                        publishProgress((int)(progress * 100));
                    }
                });
                // ImageUtil prepares the decode options from the file path and the value 2073600.
                BitmapFactory.Options options = ImageUtil.getBitmapOptions(filePath, 2073600);
                if (file.exists() && (options.outWidth == -1 || options.outHeight == -1))
                { // 宽高为-1时，强制按原图宽高的0.25采样加载
                    // A sample size of 4 decodes a quarter of the width and height, which is a
                    // sixteenth of the pixels.
                    options.inSampleSize = 4;
                }
                bitmap = BitmapFactory.decodeStream(inputStream, null, options);

                // The rotated result replaces the decoded bitmap, and the rotated one is what gets
                // returned.
                bitmap = ImageUtil.rotaingImageView(filePath, bitmap);

                if (bitmap != null)
                {
                    LogUtil.d(TAG,
                            "loading bitmap, bm.length = " + bitmap.getByteCount() + ", bm.width = " + bitmap.getWidth()
                                    + ", bm.heigth = " + bitmap.getHeight());
                }
                // Closing the wrapper also closes the file stream. The finally block closes that
                // stream again to cover the case where an exception skipped this line.
                inputStream.close();
            }
            catch (Exception e)
            {
                // Exceptions are only printed. bitmap is still returned, either null or the value
                // it held when the exception was thrown.
                e.printStackTrace();
            }
            finally
            {
                if (mFileInputStream != null)
                {
                    try
                    {
                        mFileInputStream.close();
                    }
                    catch (Exception e)
                    {
                    }
                }
            }
            return bitmap;
        }
    }

}
