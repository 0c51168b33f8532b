/*
 * Builds Universal Image Loader settings: a global configuration with an unlimited disk cache in a
 * given directory, and DisplayImageOptions presets. The presets differ in placeholder image,
 * memory and disk caching, EXIF orientation handling and scale type. All of them decode to
 * RGB_565, which uses two bytes per pixel and has no alpha. The static final presets are built
 * once when the class loads, while each getOptions overload builds a new object on every call.
 */
package cn.dranevex.mobileoa.imageselect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import cn.dranevex.mobileoa.R;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;

public class ImageLoaderHelper {
	/**
	 * @param context
	 * @param imgCache
	 * @return
	 */
	public static ImageLoaderConfiguration getConfig(Context context, File imgCache) {
		// Decoded images held in memory are limited to 400 by 800 pixels. Files go to imgCache
		// through UnlimitedDiskCache, and writeDebugLogs makes the library log its work.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.memoryCacheExtraOptions(400, 800)
				.diskCache(new UnlimitedDiskCache(imgCache))
				.diskCacheFileCount(100)
				.writeDebugLogs()
				.build();
		return config;
	}
	/**
	 * 无内存缓存
	 */
	public final static DisplayImageOptions exactly_options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.rc_loading_default)
            .showImageForEmptyUri(R.drawable.rc_loading_default)
            .showImageOnFail(R.drawable.rc_loading_default)
            .cacheInMemory(false).cacheOnDisk(true).considerExifParams(false)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565).build();
    /**
     * Same as the preset above, except that bitmaps are also kept in memory and the module type
     * icon is the placeholder for loading, empty and failed loads.
     */
    public final static DisplayImageOptions MODULE_OPTIONS = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.modules_def_typeicon)
            .showImageForEmptyUri(R.drawable.modules_def_typeicon)
            .showImageOnFail(R.drawable.modules_def_typeicon)
            .cacheInMemory(true).cacheOnDisk(true).considerExifParams(false)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565).build();


    /**
	 * 使用带缓存的options对象
	 */
	public static DisplayImageOptions getOptions(boolean cacheOnDisk, int resId){
		// resId is the loading, empty-URI and failure placeholder. Memory caching is always on and
		// EXIF orientation is applied; only disk caching is left to the caller.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(resId)
				.showImageForEmptyUri(resId)
				.showImageOnFail(resId)
				.cacheInMemory(true)
				.cacheOnDisk(cacheOnDisk)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		return options;
	}
	public static DisplayImageOptions getOptions(boolean cacheOnDisk){
		// Passing an ImageScaleType selects the scale-type overload, not the resource-id one, so
		// the default loading placeholder is used.
		return getOptions(cacheOnDisk, ImageScaleType.EXACTLY);
	}
	/**
	 * 使用带缓存的options对象
	 */
    public static DisplayImageOptions getOptions(boolean cacheOnDisk, ImageScaleType scaleType){
        // Like the resource-id overload, but it uses the default placeholder and lets the caller
        // choose the scale type.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.rc_loading_default)
                .showImageForEmptyUri(R.drawable.rc_loading_default)
                .showImageOnFail(R.drawable.rc_loading_default)
                .cacheInMemory(true)
                .cacheOnDisk(cacheOnDisk)
                .considerExifParams(true)
                .imageScaleType(scaleType)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        return options;
	}
	
	public static DisplayImageOptions getOptions(Bitmap bitmap){
	    // With no bitmap, this returns the default disk-and-memory preset; otherwise the bitmap is
	    // shown only when a load fails.
	    if(bitmap==null){
	        return new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.rc_loading_default)
            .showImageForEmptyUri(R.drawable.rc_loading_default)
            .showImageOnFail(R.drawable.rc_loading_default)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();
	    }
		BitmapDrawable drawable = new BitmapDrawable(bitmap);
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.rc_loading_default)
				.showImageForEmptyUri(R.drawable.rc_loading_default)
				.showImageOnFail(drawable)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

    public static DisplayImageOptions getOptions(){
        // Memory-only preset: nothing is written to disk, and EXIF orientation is ignored.
        return new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.rc_loading_default)
            .showImageForEmptyUri(R.drawable.rc_loading_default)
            .showImageOnFail(R.drawable.rc_loading_default)
            .cacheInMemory(true)
            .cacheOnDisk(false)
            .considerExifParams(false)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();
    }
	

}
