/*
 * Produces preview bitmaps for videos, either from a file path or from a media store video id. The
 * path-based routine first asks the platform for a mini thumbnail. When that returns null, it
 * grabs a frame with MediaMetadataRetriever and scales it to the requested size. Callers must
 * handle a null bitmap, since each public method can return one.
 */
package com.sellelor.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.Log;

public class VideoUtil {

    private static final String TAG = VideoUtil.class.getSimpleName();

    /**
     * 
     * 生成视频的预览小图
     * 
     * @param videoPath 视频路径
     * @return
     */
    public static Bitmap generateVideoThumb(String videoPath) {
        // Defaults to 100 by 100, which matters only when the fallback path runs.
        return generateVideoThumb(videoPath, 100, 100);
    }

    /**
     * 
     * 生成视频的预览小图
     * 
     * @param videoPath 视频路径
     * @param width 视频缩略图宽度
     * @param height 视频缩略图高度
     * @return
     */
    public static Bitmap generateVideoThumb(String videoPath, int width, int height) {
        Log.d(TAG, "videoPath: " + videoPath);
        Bitmap thumb = null;

        // 从视频文件中创建视频缩略图
        thumb = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);

        // The requested width and height apply only on this path; the first attempt returns the
        // platform's mini-kind size.
        if (thumb == null) {
            // 如果视频文件创建缩略图失败，则使用其他方式生成
            Bitmap snapShotBitmap = generateVideoSnapShot(videoPath);
            if (snapShotBitmap != null) {
                // 调用系统工具类，生成指定尺寸缩略图
                thumb = ThumbnailUtils.extractThumbnail(snapShotBitmap, width, height);
                snapShotBitmap.recycle();
            }
        }

        return thumb;
    }

    /**
     * 采用 MediaMetadataRetriever 生成视频截屏
     * @param videoPath
     * @return
     */
    private static Bitmap generateVideoSnapShot(String videoPath) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // 设置数据源
            retriever.setDataSource(videoPath);
            // 取一帧作为截图
            bitmap = retriever.getFrameAtTime();
        } catch (Exception ex) {
            Log.e(TAG, "exception", ex);
        } finally {
            try {
                // Release runs in finally so the retriever is freed even when setDataSource or
                // frame extraction fails; errors from release itself are ignored.
                retriever.release();
            } catch (Exception ex) {}
        }
        return bitmap;
    }

    /**
    * 获取Video预览图（注意这里第二个参数一定传的是video表中的_id字段值，而不是Thumbnails表中的video_id）
    * @param image_id
    * @return
    */
    public static Bitmap getResolverVideoThumbInfo(Context context, int image_id) {

         Bitmap bitmap = null;
         BitmapFactory.Options options=new BitmapFactory.Options();
         options.inDither=false;
         // RGB_565 stores two bytes per pixel instead of four and has no alpha channel, halving
         // the decoded thumbnail's memory.
         options.inPreferredConfig= Bitmap.Config.RGB_565;
         bitmap = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), image_id,
                           MediaStore.Video.Thumbnails.MINI_KIND, options);

        return bitmap;
    }
}
