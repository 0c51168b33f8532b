/*
 * Loads the bitmap for one local path on a pool thread. Back on the UI thread, it hands the result
 * to every ImageView that registered for that path in LocalBitmapLoader.urlMaps and still carries
 * the path as its tag. Video paths go through a thumbnail helper, and other paths are decoded with
 * sampling options from LocalBitmapLoader. Each successful result is cached under its path before
 * it is returned.
 */
package com.sellelor.base.local;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import com.sellelor.base.util.VideoUtil;

import java.util.Set;

/**
 * @description: 用于本地的位图加载任务 <br/>
 */
/*package*/class LocalBitmapLoadTask extends AsyncTask<Integer, Void, Bitmap> {
	
  Context context;
  String path;
  ImageView imageView;
  int defaultResId;

  @Override
  protected Bitmap doInBackground(Integer... params) {
    // The execute arguments are passed through, but loadBitmap never reads them.
    return loadBitmap(params);
  }

  @Override
  protected void onPostExecute(Bitmap result) {
    showBitmap(result);
  }

  public LocalBitmapLoadTask(Context context, String path, ImageView imageView, int defaultResId) {
    this.context = context;
    this.path = path;
    this.imageView = imageView;
    this.defaultResId = defaultResId;
  }

  /**
   * Returns null for a null or empty path and when decoding yields nothing, and a null result is
   * never cached.
   */
  protected Bitmap loadBitmap(Integer... params) {
    if (!TextUtils.isEmpty(path)) {
      Bitmap bitmap = null;
      if (MediaType.isVideoFileType(path)) {
        bitmap = VideoUtil.generateVideoThumb(path);
      } else {
        BitmapFactory.Options options = LocalBitmapLoader.getOptions(context, path);
        bitmap = BitmapFactory.decodeFile(path, options);
      }
      if (bitmap != null) {
        LocalBitmapLoader.addCache(path, bitmap);
        return bitmap;
      }
    }
    return null;
  }

  protected void showBitmap(Bitmap bitmap) {
    // Runs on the UI thread via onPostExecute, so it can safely touch views.
    if (LocalBitmapLoader.urlMaps.containsKey(path)) {
      Set<ImageView> views = LocalBitmapLoader.urlMaps.get(path);
      for (ImageView image : views) {
        // A view whose tag was changed to another path after it registered is skipped, so it keeps
        // its newer request.
        if (path != null && path.equals((String) image.getTag())) {
          if (bitmap != null) {
            image.setImageBitmap(bitmap);
          } else if (defaultResId > 0) {
            image.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), defaultResId));
          }
        }
      }
      // Dropping the entry lets the next request for this path start a fresh task instead of
      // joining this finished one.
      LocalBitmapLoader.urlMaps.remove(path);
    }
  }
}
