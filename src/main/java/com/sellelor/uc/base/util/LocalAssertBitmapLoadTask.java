/*
 * Decodes one image from the app's assets on a background thread and hands it to every ImageView
 * waiting for that asset name. LocalBitmapLoader.setAssertBitmap records the waiting views in the
 * shared urlMaps and starts this task. doInBackground opens and decodes the asset and puts a
 * successful result in the shared memory cache. onPostExecute then runs on the UI thread and sets
 * the bitmap, or the placeholder on failure, on each view still tagged with the name. It then
 * drops the name from urlMaps so a later request starts a fresh load.
 */
package com.sellelor.uc.base.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import com.sellelor.uc.base.log.LogUtil;

import java.io.IOException;
import java.io.InputStream;

@SuppressLint("NewApi")
class LocalAssertBitmapLoadTask extends AsyncTask<Integer, Void, Bitmap>
{
    public static final String TAG = "LocalAssertBitmapLoadTask";
    Context context;
    String fileName;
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

    public LocalAssertBitmapLoadTask(Context context, String filename, ImageView imageView, int placeholderResId)
    {
        this.context = context;
        this.fileName = filename;
        this.imageView = imageView;
        this.placeholderResId = placeholderResId;
    }

    @SuppressLint("NewApi")
    protected Bitmap loadBitmap(Integer... params)
    {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(fileName))
        {
            VideoUtil.isVideo(fileName);
            AssetManager am = context.getAssets();
            // A null asset manager ends the load with no bitmap, which deliverBitmap turns into
            // the placeholder.
            if (am == null)
            {
                return null;
            }
            InputStream is = null;
            try
            {
                is = am.open(fileName);
                // decodeStream yields null for data it cannot decode; a failing open, such as a
                // missing asset, is logged below and also leaves bitmap null.
                bitmap = BitmapFactory.decodeStream(is);
            }
            catch (Exception e)
            {
                LogUtil.e(TAG, "decodeStream Exception:" + e.getMessage());
            }
            finally
            {
                // The stream is closed whether or not decoding succeeded; a failing close is
                // ignored because the result is already decided.
                if (is != null)
                {
                    try
                    {
                        is.close();
                    }
                    catch (IOException ignored)
                    {
                    }
                }
            }
            if (bitmap != null)
            {
                LocalBitmapLoader.addCache(fileName, bitmap);
                return bitmap;
            }
        }
        return null;
    }

    @SuppressLint("NewApi")
    protected void deliverBitmap(Bitmap result)
    {
        if (LocalBitmapLoader.urlMaps.containsKey(fileName))
        {
            for (ImageView i : LocalBitmapLoader.urlMaps.get(fileName))
            {
                // A view's tag is reset on each request, so a view reused for another name since
                // it was queued fails this check and is left alone.
                if (fileName != null && fileName.equals((String) i.getTag()))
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
            // Removing the key after delivery ends the in-flight state, so the next request for
            // this name starts a new task.
            LocalBitmapLoader.urlMaps.remove(fileName);
        }
    }
}
