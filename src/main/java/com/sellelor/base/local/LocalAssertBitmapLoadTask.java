/*
 * Decodes an image from the app's assets on a background thread and delivers it to the ImageViews
 * waiting for that asset path. A decoded bitmap is put into LocalBitmapLoader's cache. Back on the
 * main thread, showBitmap reads the views registered in LocalBitmapLoader.urlMaps under the path.
 * It sets the bitmap, or a placeholder, on those whose tag still equals the path, then removes the
 * entry.
 */
package com.sellelor.base.local;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import com.sellelor.base.log.LogUtil;

import java.io.IOException;
import java.io.InputStream;

/**
 * Introduction: 本地应用assert资源Bitmap加载
 */
class LocalAssertBitmapLoadTask extends AsyncTask<Integer, Integer, Bitmap> {
	public static final String TAG = "LocalAssertBitmapLoadTask";
	Context context;
	String assetPath;
	ImageView imageView;
	int placeholderResId;

	public LocalAssertBitmapLoadTask(Context context, String assetPath, ImageView imageView, int placeholderResId) {
		this.context = context;
		this.assetPath = assetPath;
		this.imageView = imageView;
		this.placeholderResId = placeholderResId;
	}

	/**
	 * 后台线程处理，这里是加载Bitmap
	 */
	@Override
	protected Bitmap doInBackground(Integer... params) {
		return loadBitmap(params);
	}
	
	/**
	 * 后台加载完成，显示到页面上
	 */
	@Override
	protected void onPostExecute(Bitmap bitmap) {
		showBitmap(bitmap);
	}
	
	/**
	 * 加载Bitmap
	 * @param params
	 * @return
	 */
	protected Bitmap loadBitmap(Integer... params) {

		// An empty path skips decoding and returns null, which leads to the placeholder in
		// showBitmap.
		if (!TextUtils.isEmpty(assetPath)) {

			MediaType.isVideoFileType(assetPath);
			Bitmap bitmap = null;
			
			AssetManager assetManager = context.getAssets();
			if (assetManager == null) {
				return null;
			}
			
			InputStream in = null;
			try {
				in = assetManager.open(assetPath);
				bitmap = BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				LogUtil.e(TAG, "decodeStream Exception:" + e.getMessage());
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException ignored) {
					}
				}
			}

			// Only successful decodes are cached; a missing asset or a failed decode returns null.
			if (bitmap != null) {
				LocalBitmapLoader.addCache(assetPath, bitmap);
				return bitmap;
			}
		}

		return null;
	}
	
	
	protected void showBitmap(Bitmap bitmap) {
		
		if(LocalBitmapLoader.urlMaps.containsKey(assetPath)) {
			for (ImageView imageViewItem : LocalBitmapLoader.urlMaps.get(assetPath)) {
				// The tag check skips views that have since been bound to another path, such as
				// recycled list rows.
				if (assetPath != null && assetPath.equals((String) imageViewItem.getTag())) {
					if (bitmap != null) {
						imageViewItem.setImageBitmap(bitmap);
					} else {
						// A resource id of zero or less means no placeholder, so the view keeps
						// what it showed.
						if (placeholderResId > 0) {
							Bitmap placeBitmap = BitmapFactory.decodeResource(context.getResources(), placeholderResId);
							imageViewItem.setImageBitmap(placeBitmap);
						}
					}
				}
			}
			// The entry is removed after one delivery, so views registered afterwards need a new
			// load.
			LocalBitmapLoader.urlMaps.remove(assetPath);
		}
	}
}
