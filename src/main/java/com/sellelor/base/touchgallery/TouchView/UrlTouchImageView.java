package com.sellelor.base.touchgallery.TouchView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.sellelor.base.local.FSDownloader;
import com.sellelor.base.local.FileUtil;
import com.sellelor.base.local.LocalFileHelper;
import com.sellelor.base.util.ImageUtil;

import java.io.File;

/**
 * One gallery page: a zoomable image loaded from a url or local path, a progress bar while it
 * loads, and a play button over video snapshots (media type 3). A remote image is downloaded
 * with the downloader to the local save path (or a temporary file) and shown from there.
 */
public class UrlTouchImageView extends RelativeLayout {
    protected static final String TAG = "UrlTouchImageView";
    /** media type of a video */
    protected static final int MEDIA_TYPE_VIDEO = 3;

    protected TouchImageView mImageView;
    protected ProgressBar mProgressBar;
    protected ImageView mPlayBtn;
    protected Context mContext;
    protected int mediaType;
    protected String imagePath;
    private String localSavePath;
    private FSDownloader downloader;
    private OnDownLoadOverListener downLoadOverListener;

    public UrlTouchImageView(Context context) {
        super(context);
        init(context);
    }

    public UrlTouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        mImageView = new TouchImageView(context);
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setMax(100);
        LayoutParams progressParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        progressParams.addRule(CENTER_VERTICAL);
        int margin = (int) (30 * context.getResources().getDisplayMetrics().density);
        progressParams.setMargins(margin, 0, margin, 0);
        addView(mProgressBar, progressParams);

        mPlayBtn = new ImageView(context);
        mPlayBtn.setImageResource(android.R.drawable.ic_media_play);
        mPlayBtn.setVisibility(GONE);
        LayoutParams playParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        playParams.addRule(CENTER_IN_PARENT);
        addView(mPlayBtn, playParams);
        setGravity(Gravity.CENTER);
    }

    public TouchImageView getImageView() {
        return mImageView;
    }

    /**
     * The load starts from the message queue (or when the page is attached), so a downloader or
     * listener that the caller sets right after this call is used.
     */
    public void setUrl(final String url, int mediaType) {
        this.mediaType = mediaType;
        post(new Runnable() {
            @Override
            public void run() {
                new ImageLoadTask().execute(url);
            }
        });
    }

    public void setLocalSavePath(String localSavePath) {
        this.localSavePath = localSavePath;
    }

    public void setDownloader(FSDownloader downloader) {
        this.downloader = downloader;
    }

    public void setDownLoadOverListener(OnDownLoadOverListener listener) {
        this.downLoadOverListener = listener;
    }

    public void setOnPlayBtnClickListener(OnClickListener listener) {
        mPlayBtn.setOnClickListener(listener);
    }

    /**
     * Frees the shown bitmap.
     */
    public void recycle() {
        Drawable drawable = mImageView.getDrawable();
        mImageView.setImageDrawable(null);
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    public class ImageLoadTask extends AsyncTask<String, Integer, Object> {
        private String downloadedUrl;
        private String downloadedPath;

        @Override
        protected Object doInBackground(String... params) {
            return loadImage(params);
        }

        /**
         * A local file is decoded as it is; a url is fetched to the local save path first
         * (unless that file is already there).
         */
        protected Bitmap loadImage(String... params) {
            String url = params[0];
            if (TextUtils.isEmpty(url)) {
                return null;
            }
            String path = url;
            if (!FileUtil.fileExists(url)) {
                path = !TextUtils.isEmpty(localSavePath) ? localSavePath
                        : LocalFileHelper.getTempFilePath(String.valueOf(url.hashCode()));
                if (!FileUtil.fileExists(path)) {
                    if (downloader == null || downloader.download(url, path) != 0) {
                        Log.w(TAG, "loadImage->download failed: " + url);
                        return null;
                    }
                    publishProgress(100);
                    downloadedUrl = url;
                    downloadedPath = path;
                }
            }
            imagePath = path;
            Bitmap bitmap = BitmapFactory.decodeFile(path, ImageUtil.getBitmapOptions(path, 1080 * 1920));
            return ImageUtil.rotaingImageView(path, bitmap);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            mProgressBar.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Object result) {
            mProgressBar.setVisibility(GONE);
            if (result instanceof Bitmap) {
                mImageView.setImageBitmap((Bitmap) result);
            }
            mPlayBtn.setVisibility(mediaType == MEDIA_TYPE_VIDEO ? VISIBLE : GONE);
            if (downloadedPath != null && downLoadOverListener != null) {
                downLoadOverListener.notifyDownLoadOver(downloadedUrl, downloadedPath);
            }
        }
    }
}
