/*
 * Loads a bitmap for a local file path on a background thread and delivers it to every ImageView
 * still waiting for that path. When VideoUtil reports the path as a video, a generated thumbnail
 * replaces the file decode. LocalBitmapLoader.setBitmap registers the waiting views in urlMaps and
 * starts the task. A successful result goes into the shared memory cache, and onPostExecute sets
 * it, or the placeholder, on the UI thread.
 */
package com.sellelor.uc.base.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

@SuppressLint("NewApi")
class LocalBitmapLoadTask extends AsyncTask<Integer, Void, Bitmap>
{
    Context context;
    String path;
    ImageView imageView;
    int placeholderResId;

    @Override
    protected Bitmap doInBackground(Integer... params)
    {
        return loadBitmap(params);
    }

    @Override
    protected void onPostExecute(Bitmap result)
    {
        deliverBitmap(result);
    }

    public LocalBitmapLoadTask(Context context, String path, ImageView imageView, int placeholderResId)
    {
        this.context = context;
        this.path = path;
        this.imageView = imageView;
        this.placeholderResId = placeholderResId;
    }

    @SuppressLint("NewApi")
    protected Bitmap loadBitmap(Integer... params)
    {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(path))
        {
            if (VideoUtil.isVideo(path))
            {
                bitmap = VideoUtil.generateVideoThumb(path);
            }
            else
            {
                // getOptions supplies decode options built from a pixel budget of a third of the
                // screen width squared, so the file is decoded with ImageUtil's settings for that
                // budget rather than at full size.
                bitmap = BitmapFactory.decodeFile(path, LocalBitmapLoader.getOptions(context, path));
            }
            // A null result from either branch skips the cache and leads to the placeholder in
            // deliverBitmap.
            if (bitmap != null)
            {
                LocalBitmapLoader.addCache(path, bitmap);
                return bitmap;
            }
        }
        return null;
    }

    @SuppressLint("NewApi")
    protected void deliverBitmap(Bitmap result)
    {
        if (LocalBitmapLoader.urlMaps.containsKey(path))
        {
            for (ImageView i : LocalBitmapLoader.urlMaps.get(path))
            {
                // Views whose tag changed to another path since they were queued, such as reused
                // list rows, are skipped.
                if (path != null && path.equals((String) i.getTag()))
                {
                    if (result != null)
                    {
                        i.setImageBitmap(result);
                    }
                    else if (this.placeholderResId > 0)
                    {
                        Bitmap ph = BitmapFactory.decodeResource(context.getResources(), this.placeholderResId);
                        i.setImageBitmap(ph);
                    }
                }
            }
            // Dropping the key lets the next request for this path start a fresh load.
            LocalBitmapLoader.urlMaps.remove(path);
        }
    }
}
