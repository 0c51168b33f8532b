package com.sellelor.uc.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.LruCache;
import android.widget.ImageView;

import com.sellelor.afinal.FinalBitmap;
import com.sellelor.uc.MyApplication;
import com.sellelor.uc.activity.appcenter.BBSShootImagePreviewActivity;
import com.sellelor.uc.activity.chat.ShootImagePreviewActivity;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Configuration;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.emojis.CustomEmojiItem;
import com.sellelor.uc.thrift.ChatMediaType;
import com.sellelor.uc.thrift.MediaContent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片工具：缩略图、本地缓存路径、内存缓存、拍照/选图/裁剪、保存到相册；通用部分交给基础库的 ImageUtil
 */
public class ImageUtil {
    private static final String TAG = "ImageUtil";

    /** 拍照的请求码 */
    public static final int REQUEST_TAKE_PHOTO = 2;
    /** 裁剪（预览确认）的请求码 */
    public static final int REQUEST_CROP_PHOTO = 7;
    /** 从相册选图的请求码 */
    public static final int REQUEST_CHOOSE_PHOTO = 8;

    private static final int THUMB_MAX_PIXELS = 200 * 200;
    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public static BitmapFactory.Options getBitmapOptions(String path, int maxPixels) {
        return com.sellelor.base.util.ImageUtil.getBitmapOptions(path, maxPixels);
    }

    public static Bitmap rotaingImageView(String path, Bitmap bitmap) {
        return com.sellelor.base.util.ImageUtil.rotaingImageView(path, bitmap);
    }

    public static Bitmap generateImgThumb(String path) {
        return com.sellelor.base.util.ImageUtil.generateImgThumb(path);
    }

    public static String convertThumbToBase64Data(Bitmap thumb) {
        return com.sellelor.base.util.ImageUtil.convertThumbToBase64Data(thumb);
    }

    /**
     * JPEG压缩质量为quality（0~100）的base64文本
     */
    public static String convertThumbToBase64Data(Bitmap thumb, int quality) {
        if (thumb == null) {
            return null;
        }
        return Base64.encodeToString(convertBmpToByteArray(thumb, quality, false), Base64.NO_WRAP);
    }

    public static String convertThumbToBase64DataWithNoCompress(Bitmap thumb) {
        return convertThumbToBase64Data(thumb, 100);
    }

    public static Bitmap getThumbFromBase64Data(String data) {
        return com.sellelor.base.util.ImageUtil.getThumbFromBase64Data(data);
    }

    public static void setThumbByBase64Data(ImageView view, String data) {
        com.sellelor.base.util.ImageUtil.setThumbByBase64Data(view, data);
    }

    public static byte[] convertBmpToByteArray(Bitmap bmp, boolean needRecycle) {
        return convertBmpToByteArray(bmp, 100, needRecycle);
    }

    private static byte[] convertBmpToByteArray(Bitmap bmp, int quality, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
        if (needRecycle) {
            bmp.recycle();
        }
        return out.toByteArray();
    }

    /**
     * 读取图片并限制像素数，按照EXIF方向旋转
     */
    public static Bitmap getImgThumb(String path, int maxPixels) {
        if (!FileUtil.fileExists(path)) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, getBitmapOptions(path, maxPixels));
        return bitmap == null ? null : rotaingImageView(path, bitmap);
    }

    public static Bitmap getImgThumb(String path) {
        return getImgThumb(path, THUMB_MAX_PIXELS);
    }

    public static boolean isImg(String path) {
        if (!FileUtil.fileExists(path)) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth > 0 && options.outHeight > 0;
    }

    /**
     * 下载的图片在本地的保存路径；本地路径原样返回
     */
    public static String getImageLocalPath(String url) {
        return getImageLocalPath(url, ".jpg");
    }

    public static String getImageLocalPath(String url, String suffix) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (url.startsWith("/")) {
            return url;
        }
        if (TextUtils.isEmpty(suffix)) {
            suffix = ".jpg";
        } else if (!suffix.startsWith(".")) {
            suffix = "." + suffix;
        }
        return Configuration.getUserImageDirectoryPath() + UniqueKeyUtil.generateMD5(url) + suffix;
    }

    /**
     * 删除图片及其下载缓存
     */
    public static void delImgFile(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        CACHE.remove(url);
        FileUtil.deleteFile(getImageLocalPath(url));
    }

    /**
     * 上传成功的图片：本地文件复制为该地址的下载缓存，免得再下载
     */
    public static void addImageToCache(String url, String localFile) {
        if (TextUtils.isEmpty(url) || !FileUtil.fileExists(localFile)) {
            return;
        }
        String target = getImageLocalPath(url);
        if (!localFile.equals(target)) {
            FileUtil.copyFile(localFile, target, false);
        }
    }

    public static void addImageToCache(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            CACHE.put(key, bitmap);
        }
    }

    /**
     * 内存缓存中的图片；loadLocal为true时缓存未命中会读取该地址的下载缓存
     */
    public static Bitmap getBitmapFromCache(String key, boolean loadLocal) {
        if (key == null) {
            return null;
        }
        Bitmap bitmap = CACHE.get(key);
        if (bitmap == null && loadLocal) {
            bitmap = getImgThumb(getImageLocalPath(key));
            addImageToCache(key, bitmap);
        }
        return bitmap;
    }

    public static void displayImage(ImageView view, String url, Bitmap loading, Bitmap failed) {
        Bitmap bitmap = getBitmapFromCache(url, true);
        if (bitmap != null) {
            view.setTag(FinalBitmap.imageViewLoadAndDisplayTaskId, null);
            view.setImageBitmap(bitmap);
        } else {
            AppFactory.getFinalBitmap().display(view, url, loading, failed);
        }
    }

    public static Bitmap downloadBitmap(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (url.startsWith("/")) {
            return getImgThumb(url);
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            InputStream in = conn.getInputStream();
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            LogUtil.w(TAG, "downloadBitmap->exception: %s", e.getMessage());
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public static boolean saveImgFile(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return false;
        }
        FileUtil.mkdirs(new File(path).getParent());
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            LogUtil.e(TAG, "saveImgFile->exception: %s", e.getMessage());
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    /**
     * 把原图压缩（限制像素、按EXIF方向旋转）后保存到path
     */
    public static boolean saveImgFile(String srcPath, String path) {
        return saveImgFile(getImgThumb(srcPath, 1920 * 1080), path);
    }

    public static boolean saveAvatarToLocalPath(Bitmap bitmap, String path) {
        return saveImgFile(bitmap, path);
    }

    /**
     * 压缩图片文件，构建发送用的图片消息内容
     */
    public static MediaContent getMediaInfoOfImage(String path) {
        MediaContent content = new MediaContent();
        content.media_type = ChatMediaType.MediaTypeImage;
        String imgPath = Configuration.getUserImageDirectoryPath() + UniqueKeyUtil.generateRandomUUID() + ".jpg";
        if (!saveImgFile(path, imgPath)) {
            imgPath = path;
        }
        content.media_down_url = imgPath;
        content.media_filename = new File(path).getName();
        content.setMedia_filenameIsSet(true);
        content.media_filesize = (int) FileUtil.getFileSize(imgPath);
        content.setMedia_filesizeIsSet(true);
        content.media_thumb = convertThumbToBase64Data(generateImgThumb(imgPath));
        content.setMedia_thumbIsSet(true);
        return content;
    }

    /**
     * 自定义表情作为图片发送：地址为表情原图地址
     */
    public static MediaContent getMediaInfoOfImage(CustomEmojiItem item) {
        MediaContent content = new MediaContent();
        content.media_type = ChatMediaType.MediaTypeImage;
        content.media_down_url = item.url;
        content.media_filename = item.name;
        content.setMedia_filenameIsSet(true);
        content.media_thumb = item.thumbnail;
        content.setMedia_thumbIsSet(true);
        return content;
    }

    /**
     * 图片是否为GIF（看文件头）
     */
    public static boolean isGifImage(MediaContent content) {
        if (content == null) {
            return false;
        }
        String path = getImageLocalPath(content.media_down_url);
        byte[] head = FileUtil.fileToBytes(path);
        return head != null && head.length >= 3 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F';
    }

    /**
     * 复制到相册目录；errorCode 0 成功（body为保存路径），-1 失败，202 无存储卡，203 源文件不存在
     */
    public static ReturnMessage saveToDCIM(Context context, String path) {
        ReturnMessage ret = new ReturnMessage();
        if (!FileUtil.fileExists(path)) {
            ret.errorCode = 203;
            return ret;
        }
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            ret.errorCode = 202;
            return ret;
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File target = new File(dir, new File(path).getName());
        FileUtil.mkdirs(dir.getAbsolutePath());
        if (FileUtil.copyFile(path, target.getAbsolutePath(), false)) {
            DeviceUtil.galleryAddMedia(context, target.getAbsolutePath());
            ret.errorCode = 0;
            ret.body = target.getAbsolutePath();
        } else {
            ret.errorCode = -1;
        }
        return ret;
    }

    // ---------------------------------------------------------------- camera and albums

    /**
     * 拍照保存到path，结果回到 REQUEST_TAKE_PHOTO
     */
    public static void takePhoto(Activity activity, String path) {
        FileUtil.mkdirs(new File(path).getParent());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
        try {
            activity.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
        } catch (Exception e) {
            LogUtil.w(TAG, "takePhoto->no camera: %s", e.getMessage());
        }
    }

    /**
     * 从相册选一张图片，结果回到 REQUEST_CHOOSE_PHOTO
     */
    public static void choosePhoto(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        try {
            activity.startActivityForResult(intent, REQUEST_CHOOSE_PHOTO);
        } catch (Exception e) {
            LogUtil.w(TAG, "choosePhoto->no album: %s", e.getMessage());
        }
    }

    /**
     * 头像图片的确认：截成正方形保存到头像目录，在预览界面确认（结果回到 REQUEST_CROP_PHOTO，
     * extra_media_content 为保存的文件路径，结果码1为重拍）
     */
    public static void doCropPhoto(Activity activity, Bitmap photo) {
        if (photo == null) {
            return;
        }
        int size = Math.min(photo.getWidth(), photo.getHeight());
        Bitmap square = Bitmap.createBitmap(photo, (photo.getWidth() - size) / 2, (photo.getHeight() - size) / 2, size, size);
        String path = Configuration.getPortraitDirectoryPath() + UniqueKeyUtil.generateRandomUUID() + ".jpg";
        saveImgFile(square, path);
        // the confirmed square picture goes back as its path in extra_media_content
        Intent intent = new Intent(activity, BBSShootImagePreviewActivity.class);
        intent.putExtra("extra_file_path", path);
        activity.startActivityForResult(intent, REQUEST_CROP_PHOTO);
    }

    public static void doCropPhoto(Activity activity, String path) {
        doCropPhoto(activity, getImgThumb(path, 1024 * 1024));
    }

    public static void doCropPhoto(Activity activity, MediaContent content) {
        if (content != null) {
            doCropPhoto(activity, getImageLocalPath(content.media_down_url));
        }
    }

    /**
     * 拍照后的预览确认，结果回到 REQUEST_CROP_PHOTO
     */
    public static void doPreviewPhone(Activity activity, String path) {
        Intent intent = new Intent(activity, ShootImagePreviewActivity.class);
        intent.putExtra("extra_file_path", path);
        activity.startActivityForResult(intent, REQUEST_CROP_PHOTO);
    }
}
