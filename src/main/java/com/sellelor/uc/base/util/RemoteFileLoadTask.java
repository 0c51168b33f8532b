/*
 * Downloads one remote file on a background thread, then on the UI thread shows it as an animated
 * GIF in each ImageView queued in RemoteGifLoader.urlMaps under the same URL. doInBackground
 * returns the local path only when the download succeeds. onPostExecute passes that path to
 * showGifImage, which drops the URL's entry from the shared map afterwards.
 */
package com.sellelor.uc.base.util;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.rest.UCClient;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifIOException;

class RemoteFileLoadTask extends AsyncTask<Integer, Integer, String> {

    public static final String Tag = "RemoteFileLoadTask";
    String url;
    ImageView imageView;
    int defaultResId;
    String filePath;
    Context context;

    @Override
    protected String doInBackground(Integer... params) {
        return downloadFile(params);
    }

    @Override
    protected void onPostExecute(String s) {
        showGifImage(s);
    }

    public RemoteFileLoadTask(Context context, String url, String filePath, ImageView imageView, int defaultResId) {
        this.context = context;
        this.url = url;
        this.filePath = filePath;
        this.imageView = imageView;
        this.defaultResId = defaultResId;
    }

    protected String downloadFile(Integer... params) {
        String result = null;
        // An empty URL skips the download and yields null, so showGifImage sets nothing.
        if (!TextUtils.isEmpty(url)) {
            if (UCClient.getInstance().downloadFile(url, filePath).isSuccessFul()) {
                result = filePath;
            }
        }
        return result;
    }

    // 显示gif图片
    protected void showGifImage(final String filePath) {
        if (RemoteGifLoader.urlMaps.containsKey(url) && !StringUtil.isEmpty(filePath)) {
            for (ImageView iv : RemoteGifLoader.urlMaps.get(url)) {
                // A view that was given another URL since it joined keeps what it shows now.
                if (!url.equals(iv.getTag())) {
                    continue;
                }
                try {
                    // A file that cannot be decoded as a GIF falls back to a static bitmap load,
                    // which also receives the default resource.
                    GifDrawable gifFromFile = new GifDrawable(filePath);
                    iv.setImageDrawable(gifFromFile);
                } catch (GifIOException e) {
                    LocalBitmapLoader.setBitmap(context, filePath, iv, defaultResId);
                } catch (Exception e) {
                    LogUtil.e(Tag, "setBitmap exception: " + e.getMessage());
                }
            }
        }
        // Removed even when the download failed or no views were queued, so the URL's entry never
        // outlives this task.
        RemoteGifLoader.urlMaps.remove(url);
    }
}
