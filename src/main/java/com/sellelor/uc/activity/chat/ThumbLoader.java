/*
 * Background task that loads a small MediaStore thumbnail for either a single media item or an
 * album and shows it in an ImageView. The constructor chosen sets exactly one of media or albums,
 * and every later step reads from media when it is non-null and otherwise from albums.
 * doInBackground fetches the bitmap off the main thread. onPostExecute caches it through a
 * WeakReference on the source object, sets it on the view, and then drops all held references.
 */
package com.sellelor.uc.activity.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.ImageUtil;

import java.lang.ref.WeakReference;

/**
 * 加载媒体资料本地缩略图的后台任务
 * 
 * 
 */
class ThumbLoader extends AsyncTask<Void, Void, Bitmap>
{
    private static final String TAG = "ThumbLoader";
    private Context context;
    private MediaInfo media;
    private AlbumsInfo albums;
    private ImageView thumbIV; // 缩略图视图

    /**
     * media缩略图加载器
     */
    public ThumbLoader(Context context, MediaInfo mediaInfo, ImageView imageView)
    {
        this.context = context;
        this.media = mediaInfo;
        this.thumbIV = imageView;
    }

    /**
     * albums缩略图加载器
     */
    public ThumbLoader(Context context, AlbumsInfo albumsInfo, ImageView imageView)
    {
        this.context = context;
        this.albums = albumsInfo;
        this.thumbIV = imageView;
    }

    @Override
    public Bitmap doInBackground(Void... params) {

        // Type, id and path come from media if set, else from albums, so a task built with a null
        // info object throws NullPointerException here.
        int mediaType = (media == null ? albums.albumsType : media.mediaType);
        int mediaId = (media == null ? albums.id : media.id);
        String dataPath = (media == null ? albums.data : media.data);
        LogUtil.d(TAG, "run->start load media thumb, mediaId = %d", mediaId);
        return getThumbnail(mediaType, mediaId, dataPath);
    }

    private Bitmap getThumbnail(int mediaType, int mediaId, String data)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        options.inJustDecodeBounds = true;
        int size = options.outHeight * options.outWidth * 3 / 2000000;
        options.inSampleSize = (size > 0) ? size : 1;
        options.inJustDecodeBounds = false;

        Bitmap thumb = null;
        try {
            // Type 3 is queried as a video thumbnail and any other value as an image thumbnail;
            // only image thumbnails are rotated using the file at data.
            if (mediaType == 3) {
                thumb = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(),
                    mediaId, MediaStore.Video.Thumbnails.MICRO_KIND,
                    options);
            } else {
                thumb = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(),
                    mediaId, MediaStore.Images.Thumbnails.MICRO_KIND,
                    options);
                // 按照方向旋转图片
                Bitmap bitmap = ImageUtil.rotaingImageView(data, thumb);
                thumb = bitmap;
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return thumb;
    }

    /**
     * 生成缩略图之后应用到显示缩略图的view上面
     */
    @Override
    protected void onPostExecute(Bitmap bitmap)
    {
        LogUtil.d(TAG, "onPostExecute");
        if (bitmap != null) {
            if(media != null){
                // Only a WeakReference is kept, so this cache does not by itself keep the bitmap
                // alive.
                media.thumbRef = new WeakReference<Bitmap>(bitmap);
            }else {
                albums.thumbRef = new WeakReference<Bitmap>(bitmap);
            }
            thumbIV.setImageBitmap(bitmap);
        } else {
            int mediaType = (media == null ? albums.albumsType : media.mediaType);
            int mediaId = (media == null ? albums.id : media.id);
            LogUtil.w(TAG,
                "run->load thumb failure, mediaId = %d, MediaType = %d",
                mediaId,
                mediaType);
        }
        // clear runs on both outcomes, so the finished task holds no Context, info object or view.
        clear();
        super.onPostExecute(bitmap);
    }

    private void clear()
    {
        this.context = null;
        this.media = null;
        this.albums = null;
        this.thumbIV = null;
    }
}
