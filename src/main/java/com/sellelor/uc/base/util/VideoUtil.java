/*
 * Helpers for chat video files: copying, deleting and locating videos in the user's video
 * directory, making thumbnails, and filling a MediaContent for sending. A remote video's cached
 * copy is named from the MD5 of its URL plus ".mp4", so delVideoFile and getVideoLocalPath resolve
 * the same file for the same URL. Thumbnails come from the platform first, with a decoded frame
 * from MediaMetadataRetriever as the fallback. getMediaInfoOfVideo copies the source under a new
 * random name, then reads the thumbnail, duration and size from the original path rather than the
 * copy.
 */
package com.sellelor.uc.base.util;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.common.Configuration;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.thrift.ChatMediaType;
import com.sellelor.uc.thrift.MediaContent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class VideoUtil {

    private static final String TAG = "VideoUtil";

    private VideoUtil() {}
    /**
     * 保存视频文件
     * 
     * @param sourceFilePath
     * @param destFilePath
     */
    public static void saveVideoFile(String sourceFilePath, String destFilePath) {
        LogUtil.i(TAG, "saveVideo destPath: " + destFilePath);
        FileUtil.copyFile(sourceFilePath, destFilePath, false);
    }

    /**
     * 删除本地指定视频文件
     * 
     * @param fileUrl 文件完整路径或url
     */
    public static void delVideoFile(String fileUrl) {
        // A null argument deletes nothing.
        if (fileUrl == null) {
            return;
        }

        String filepath = fileUrl;
        // A leading "/" means an absolute local path, which is deleted as given. Any other string
        // is treated as a download URL and mapped to <video dir> + MD5(url) + ".mp4", the same
        // name getVideoLocalPath builds.
        if (fileUrl.startsWith("/")) {
            FileUtil.deleteFile(fileUrl);
            return;
        }
        filepath = Configuration.getUserVideoDirectoryPath() + UniqueKeyUtil.generateMD5(fileUrl) + ".mp4";
        FileUtil.deleteFile(filepath);
    }

    /**
     * 判断文件是否为视频
     * 
     * @param filePath --文件的完整路径或者url
     * @return true/false
     */
    public static boolean isVideo(String filePath) {
        return MediaType.isVideoFileType(filePath);
    }

    /**
     * generate snapshot of video
     * 
     * @param videoPath
     * @return
     */
    public static Bitmap generateVideoThumb(String videoPath) {
        LogUtil.d(TAG, "videoPath: " + videoPath);
        // The platform returns null when it cannot decode the file, and that null is what triggers
        // the frame-decoding fallback below.
        Bitmap bmp = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
        if (bmp == null) {
            Bitmap snapshot = generateVideoSnapShot(videoPath);
            if (snapshot != null) {
                // extractThumbnail returns a separate 100x100 bitmap, so the full-size frame can
                // be recycled once it has been scaled.
                bmp = ThumbnailUtils.extractThumbnail(snapshot, 100, 100);
                snapshot.recycle();
            }
        }
        return bmp;
    }

    /**
     * getFrameAtTime() with no time argument lets the retriever pick a representative frame.
     * Returns null when the source cannot be opened or decoded; errors are logged, not thrown.
     */
    private static Bitmap generateVideoSnapShot(String videoPath) {
        Bitmap bmp = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            bmp = retriever.getFrameAtTime();
        } catch (Exception ex) {
            LogUtil.e(TAG, "exception", ex);
        } finally {
            try {
                // Releasing in finally frees the retriever's native resources on both the success
                // and the failure path. An error during release is swallowed so it cannot replace
                // the result.
                retriever.release();
            } catch (Exception ex) {
                // Ignore failures while cleaning up.
            }
        }
        return bmp;
    }

    /**
     * Grabs the sync frame nearest to 1,000,000 microseconds (one second) and writes it as JPEG at
     * quality 80. Write errors, including a frame that could not be read, are caught and printed.
     * The path is returned either way.
     */
    public String getBitmapsFromVideo(String videoPath, String bitmapParentPath) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);

            // frame closest to the first second
            bitmap = retriever.getFrameAtTime(1000000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (Exception ex) {
            LogUtil.e(TAG, "exception", ex);
        } finally {
            try {
                retriever.release();
            } catch (Exception ex) {
                // Ignore failures while cleaning up.
            }
        }
        // For example, a bitmapParentPath of "thumbs/v1" gives <external storage>/thumbs/v1.jpg;
        // no parent directories are created here.
        String path = Environment.getExternalStorageDirectory() + File.separator + bitmapParentPath + ".jpg";
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return path;

    }

    /**
     * Retrieve Thumbnails from a given video id.
     * 
     * @param ctx
     * @param imageId
     * @return
     */
    public static Bitmap getResolverVideoThumbInfo(Context ctx, int imageId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 takes 2 bytes per pixel instead of 4, which halves the memory of the returned
        // thumbnail.
        options.inDither = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // imageId is a MediaStore video row id; the call yields null when no thumbnail can be
        // produced for it.
        Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(ctx.getContentResolver(), imageId,
                MediaStore.Video.Thumbnails.MINI_KIND, options);
        return bitmap;
    }

    public static String convertBitmapToFile(Bitmap bmp, String name) {
        // The file is named <user image dir> + name + ".jpg" and written at JPEG quality 100. I/O
        // errors are only printed, so the absolute path is returned even if nothing was written.
        File f = new File(Configuration.getUserImageDirectoryPath() + name + ".jpg");
        FileOutputStream fos;
        try {
            f.createNewFile();
            fos = new FileOutputStream(f);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        LogUtil.i(TAG, "saved bitmap: " + f.getAbsolutePath());
        return f.getAbsolutePath();
    }

    public static void copyVideoToClipboard(String videoPath) {
        // The application context is used so this works without an Activity; setText stores the
        // path as plain text.
        ClipboardManager cmb = (ClipboardManager) MyApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(videoPath);
    }

    public static MediaContent getMediaInfoOfVideo(String videoPath) {
        MediaContent mediaContent = new MediaContent();
        // A random UUID gives every call its own copy, even when the same source video is sent
        // twice.
        String uniqId = UniqueKeyUtil.generateRandomUUID();
        String destPath = Configuration.getUserVideoDirectoryPath() + uniqId + ".mp4";
        VideoUtil.saveVideoFile(videoPath, destPath);
        LogUtil.i(TAG, "videoPath: " + videoPath + ", destFile: " + destPath);

        mediaContent.media_type = ChatMediaType.MediaTypeVideo;
        mediaContent.media_down_url = destPath;
        Bitmap thumb = VideoUtil.generateVideoThumb(videoPath);
        mediaContent.media_thumb = ImageUtil.convertThumbToBase64Data(thumb, 10);
        // These fields are assigned directly rather than through setters, so their set flags are
        // raised by hand. Duration and file name are flagged here even though they are filled in
        // below.
        mediaContent.setMedia_thumbIsSet(true);

        mediaContent.setMedia_durationIsSet(true);
        mediaContent.setMedia_filenameIsSet(true);

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // There is no catch here: if the source cannot be opened, the exception reaches the caller
        // after the copy above has already been made. The retriever is still released.
        try {
            retriever.setDataSource(videoPath);
            mediaContent.media_filename = destPath.substring(destPath.lastIndexOf("/") + 1);
            // Duration metadata is in milliseconds and integer division drops the remainder, so
            // "61500" becomes 61 seconds. The file name is the last segment of destPath, that is
            // the UUID plus ".mp4".
            mediaContent.media_duration = StringUtil.parseStringToInt(retriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
        } finally {
            try {
                retriever.release();
            } catch (Exception ex) {
                // Ignore failures while cleaning up.
            }
        }
        // The size is read from the original file, which has the same content as the copy.
        mediaContent.media_filesize = (int) FileUtil.getFileSize(videoPath);

        return mediaContent;
    }

    public static String saveToDCIM(Context context, String filePath) {

        // The source file name is kept, and ".mp4" is appended when it does not already end that
        // way in any letter case: "/x/clip.MP4" stays "clip.MP4", while "/x/clip" becomes
        // "clip.mp4".
        String fileName = filePath.substring(filePath.lastIndexOf(File.separatorChar) + 1);
        if (!fileName.toLowerCase().endsWith(".mp4".toLowerCase())) {
            fileName += ".mp4";
        }
        String destFilePath = Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera/" + fileName;
        // A destination that exists with the same size as the source counts as already saved, so
        // the copy and the gallery registration are skipped. The destination path is returned in
        // both cases.
        if (!(FileUtil.fileExists(destFilePath) && (FileUtil.getFileSize(destFilePath) == FileUtil.getFileSize(filePath)))) {

            FileUtil.copyFile(filePath, destFilePath, false);
            DeviceUtil.galleryAddMedia(context, destFilePath);
        }
        return destFilePath;
    }
    
    /**
     * 获取关联视频本地存储路径
     * 
     * @param downUrl
     * @return
     */
    public static String getVideoLocalPath(String downUrl) {
    	String videoFileName = UniqueKeyUtil.generateMD5(downUrl);
        // An empty hash yields null instead of a path, and the condition is logged.
        if (!TextUtils.isEmpty(videoFileName)) {
            return Configuration.getUserVideoDirectoryPath() + videoFileName + ".mp4";
        } else {
            LogUtil.w(TAG, "getVideoLocalPath->invalid param of downUrl is null");
            return null;
        }
    }

}
