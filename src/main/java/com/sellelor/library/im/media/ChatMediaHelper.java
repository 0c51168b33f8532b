package com.sellelor.library.im.media;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.sellelor.base.local.FileUtil;
import com.sellelor.base.local.LocalFileHelper;
import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.DialogUtil;
import com.sellelor.base.util.ImageUtil;
import com.sellelor.base.util.VideoUtil;
import com.sellelor.base.widget.DialogMenuAdapter;
import com.sellelor.library.im.R;
import com.sellelor.library.im.data.BaseData;
import com.sellelor.library.im.data.ImageData;
import com.sellelor.library.im.data.VideoData;
import com.sellelor.library.im.data.VoiceData;
import com.sellelor.library.im.listener.OnCaptureMenuClickListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Chat media: starts the pickers and capture screens, and turns picked or captured files into
 * message data. Images and videos are copied (images compressed) into the temporary directory,
 * which becomes the message's local download url until the upload replaces it; thumbnails go
 * with the message as base64 text.
 */
public class ChatMediaHelper {
    private static final String TAG = "ChatMediaHelper";

    /** an image sent is decoded to at most this many pixels */
    private static final int IMAGE_MAX_PIXELS = 1920 * 1080;
    private static final int IMAGE_QUALITY = 85;

    /**
     * Opens the album picker; without a SelectForWhat in the extras, the picked media come back as
     * the activity result.
     */
    public static void chooseImageForResult(Activity activity, int requestCode, Bundle extras) {
        Intent intent = new Intent(activity, AlbumsActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (!intent.hasExtra("extra_select_for_what")) {
            SelectForWhat forResult = new SelectForWhat();
            forResult.setReturnAction(MediaConstants.MEDIA_SELECT_RETURN_ACTION_SET_RESULT);
            intent.putExtra("extra_select_for_what", forResult);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Starts the camera app; the photo is written to a new temporary file.
     *
     * @return the path of that file
     */
    public static String startCaptureImage(Activity activity, int requestCode, Bundle extras) {
        String filePath = LocalFileHelper.getTempFilePathWithSuffix("jpg");
        Uri output = FileProvider.getUriForFile(activity, activity.getPackageName() + ".im.fileprovider",
                new File(filePath));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
        return filePath;
    }

    public static void startCaptureVideo(Activity activity, int requestCode, Bundle extras) {
        Intent intent = new Intent(activity, VideoCaptureActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Menu of the available capture kinds: photo, video. A choice closes the menu.
     */
    public static Dialog showCaptureMenuDialog(Activity activity, boolean imageAvailable, boolean videoAvailable,
                                               final OnCaptureMenuClickListener listener) {
        List<Integer> menuIds = new ArrayList<Integer>();
        if (imageAvailable) {
            menuIds.add(R.string.im_chat_capture_image_title);
        }
        if (videoAvailable) {
            menuIds.add(R.string.im_chat_capture_video_title);
        }
        return DialogUtil.showMenuDialog(null, menuIds, activity, new DialogMenuAdapter.OnMenuClickListener() {
            @Override
            public void onClick(Dialog dialog, int menuId) {
                dialog.dismiss();
                if (menuId == R.string.im_chat_capture_image_title) {
                    listener.onImageMenuClick(dialog);
                } else if (menuId == R.string.im_chat_capture_video_title) {
                    listener.onVideoMenuClick(dialog);
                }
            }
        });
    }

    public static long getSpaceNeed(List<MediaInfo> mediaList) {
        long sum = 0;
        if (mediaList == null) {
            return sum;
        }
        for (MediaInfo info : mediaList) {
            sum += FileUtil.getFileSize(info.data);
        }
        return sum;
    }

    public static long getSpaceNeed(String filePath) {
        return FileUtil.getFileSize(filePath);
    }

    /**
     * @return the messages of the picked media, or null when one of them can't be read
     */
    public static List<BaseData> convertMediaInfoToData(List<MediaInfo> mediaList) {
        List<BaseData> dataList = new ArrayList<BaseData>(mediaList.size());
        for (MediaInfo info : mediaList) {
            BaseData data = info.mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                    ? genVideoData(info.data) : genImageData(info.data);
            if (data == null) {
                return null;
            }
            dataList.add(data);
        }
        return dataList;
    }

    /**
     * Image message of a picture file: a compressed JPEG copy (a GIF is copied as it is).
     */
    public static ImageData genImageData(String imagePath) {
        if (!FileUtil.fileExists(imagePath)) {
            LogUtil.w(TAG, "genImageData->file not exist: %s", imagePath);
            return null;
        }
        boolean isGif = imagePath.toLowerCase().endsWith(".gif");
        String destPath = LocalFileHelper.getTempFilePathWithSuffix(isGif ? "gif" : "jpg");
        if (isGif) {
            if (!FileUtil.copyFile(imagePath, destPath, false)) {
                return null;
            }
        } else {
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath, ImageUtil.getBitmapOptions(imagePath, IMAGE_MAX_PIXELS));
            bitmap = ImageUtil.rotaingImageView(imagePath, bitmap);
            if (bitmap == null || !saveJpeg(bitmap, destPath)) {
                LogUtil.w(TAG, "genImageData->can't convert: %s", imagePath);
                return null;
            }
        }
        ImageData data = new ImageData();
        data.mediaFileName = FileUtil.getFullFileName(destPath);
        data.mediaDownUrl = destPath;
        data.mediaSize = (int) FileUtil.getFileSize(destPath);
        data.mediaThumbType = MediaConstants.MEDIA_THUMB_TYPE_BASE64;
        data.mediaThumb = ImageUtil.convertThumbToBase64Data(ImageUtil.generateImgThumb(destPath));
        return data;
    }

    /**
     * Video message of a video file (copied), with its duration in seconds and a snapshot thumb.
     */
    public static VideoData genVideoData(String videoPath) {
        if (!FileUtil.fileExists(videoPath)) {
            LogUtil.w(TAG, "genVideoData->file not exist: %s", videoPath);
            return null;
        }
        String destPath = LocalFileHelper.getTempFilePathWithSuffix("mp4");
        if (!FileUtil.copyFile(videoPath, destPath, false)) {
            return null;
        }
        VideoData data = new VideoData();
        data.mediaFileName = FileUtil.getFullFileName(destPath);
        data.mediaDownUrl = destPath;
        data.mediaSize = (int) FileUtil.getFileSize(destPath);
        data.mediaDuration = getDurationSeconds(destPath);
        data.mediaThumbType = MediaConstants.MEDIA_THUMB_TYPE_BASE64;
        data.mediaThumb = ImageUtil.convertThumbToBase64Data(VideoUtil.generateVideoThumb(destPath));
        return data;
    }

    /**
     * Voice message of a recorded file; null when there is no recording.
     */
    public static VoiceData genVoiceData(String voicePath) {
        if (voicePath == null || FileUtil.getFileSize(voicePath) <= 0) {
            LogUtil.w(TAG, "genVoiceData->no record file: %s", voicePath);
            return null;
        }
        VoiceData data = new VoiceData();
        data.mediaFileName = FileUtil.getFullFileName(voicePath);
        data.mediaDownUrl = voicePath;
        data.mediaSize = (int) FileUtil.getFileSize(voicePath);
        data.mediaDuration = Math.max(1, getDurationSeconds(voicePath));
        return data;
    }

    private static int getDurationSeconds(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : (int) (Long.parseLong(duration) / 1000);
        } catch (RuntimeException e) {
            LogUtil.w(TAG, "getDurationSeconds->%s", e.getMessage());
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                LogUtil.w(TAG, "getDurationSeconds->release: %s", e.getMessage());
            }
        }
    }

    private static boolean saveJpeg(Bitmap bitmap, String path) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, IMAGE_QUALITY, out);
        } catch (IOException e) {
            LogUtil.w(TAG, "saveJpeg->%s", e.getMessage());
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    LogUtil.w(TAG, "saveJpeg->close: %s", e.getMessage());
                }
            }
        }
    }
}
