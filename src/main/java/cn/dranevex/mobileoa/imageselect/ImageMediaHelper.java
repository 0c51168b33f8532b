/*
 * Reads the device's external image store through MediaStore and groups the images into per-folder
 * buckets. The shared instance must get init with a Context before any query. getImagesBucketList
 * first loads thumbnail paths into a map keyed by image id, then scans jpg, jpeg and png rows into
 * bucketMap, linking each image to its thumbnail. It returns the non-empty buckets with the camera
 * folder first. The maps are rebuilt when refresh is true or loaded is false.
 */
package cn.dranevex.mobileoa.imageselect;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Images.Thumbnails;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

public class ImageMediaHelper {

	Context context;
	ContentResolver contentResolver;
	boolean loaded = false;
	/**
	 * Maps an image id, as a decimal string, to its thumbnail file path.
	 */
	HashMap<String, String> thumbnailPaths = new HashMap<String, String>();
	/**
	 * Buckets keyed by MediaStore bucket id; each one is created when its first image is scanned.
	 */
	HashMap<String, ImageBucket> bucketMap = new HashMap<String, ImageBucket>();
	/**
	 * Bucket id of the first scanned image whose path contains the DCIM Camera path.
	 */
	String cameraBucketId = null;

	/**
	 * 保证只有一个ImageMediaHelper实例
	 */
	private ImageMediaHelper(){
	}
	private static ImageMediaHelper instance;
	/**
	 * Creates the shared instance on the first call; later calls return the same object.
	 */
	public static ImageMediaHelper getHelper(){
		if (instance == null){
			instance = new ImageMediaHelper();
		}
		return instance;
	}

	final String logTag = this.getClass().getSimpleName();

	public void init(Context context){
		// Only the first Context is stored, and later init calls leave the context and resolver
		// unchanged.
		if(this.context == null){
			this.context = context;
			this.contentResolver = context.getContentResolver();
		}
	}

	private void getThumbnail() {
		String[] projection = { Thumbnails._ID, Thumbnails.IMAGE_ID,
				Thumbnails.DATA };
		Cursor cursor = contentResolver.query(Thumbnails.EXTERNAL_CONTENT_URI, projection, null,
				null, null);
		getThumbnailColumnData(cursor);
	}

	private void getThumbnailColumnData(Cursor cur) {
		// An empty cursor skips the loop but is still closed below.
		if (cur.moveToFirst()) {
			int image_id;
			String image_path;
			int image_idColumn = cur.getColumnIndex(Thumbnails.IMAGE_ID);
			int dataColumn = cur.getColumnIndex(Thumbnails.DATA);
			do {
				// Get the field values
				image_id = cur.getInt(image_idColumn);
				image_path = cur.getString(dataColumn);
				// A later row with the same image id replaces the earlier one. The key is text so
				// that it matches the string ids read in loadImageBuckets.
				thumbnailPaths.put("" + image_id, image_path);
			} while (cur.moveToNext());
		}
		cur.close();
	}

	void loadImageBuckets(){
		getThumbnail();
		String columns[] = new String[] {
				Media._ID, 
				Media.BUCKET_ID,
				Media.PICASA_ID, 
				Media.DATA, 
				Media.DISPLAY_NAME, 
				Media.TITLE,
				Media.SIZE, 
				Media.BUCKET_DISPLAY_NAME 
		};
		// 只查询 jpg、jpeg、png
		String where = Media.DISPLAY_NAME + " like ? or " + Media.DISPLAY_NAME + " like ? or "+ Media.DISPLAY_NAME + " like ?";
		String whereArgs[] = new String[]{"%.jpg", "%.jpeg", "%.png"};
		
		Cursor cur = contentResolver.query(Media.EXTERNAL_CONTENT_URI,
				columns, where, whereArgs, null);
		if (cur.moveToFirst()) {
			String bucketId;
			String bucketName;
			String data;
			String imageId;
			String title;
			String size;
			String displayName;
			String picasaId;
			int imageIdColumn = cur.getColumnIndexOrThrow(Media._ID);
			int dataColumn = cur.getColumnIndexOrThrow(Media.DATA);
			int displayNameColumn = cur.getColumnIndexOrThrow(Media.DISPLAY_NAME);
			int titleColumn = cur.getColumnIndexOrThrow(Media.TITLE);
			int sizeColumn = cur.getColumnIndexOrThrow(Media.SIZE);
			int bucketNameColumn = cur.getColumnIndexOrThrow(Media.BUCKET_DISPLAY_NAME);
			int bucketIdColumn = cur.getColumnIndexOrThrow(Media.BUCKET_ID);
			int picasaIdColumn = cur.getColumnIndexOrThrow(Media.PICASA_ID);
			// --------------------------------------------------
			// Get the cameraBucketId
			// --------------------------------------------------
			File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
			// Camera folder path: a DCIM at /sdcard/DCIM gives /sdcard/DCIM/Camera. The contains
			// check below matches this path anywhere in an image path, including subfolders.
			String cameraPath = dcim.getPath() + "/Camera";
			// --------------------------------------------------
			do {
				// Get the field values

				imageId = cur.getString(imageIdColumn);
				displayName = cur.getString(displayNameColumn);
				data = cur.getString(dataColumn);
				title = cur.getString(titleColumn);
				size = cur.getString(sizeColumn);
				bucketName = cur.getString(bucketNameColumn);
				bucketId = cur.getString(bucketIdColumn);
				picasaId = cur.getString(picasaIdColumn);

				// --------------------------------------------------
				// Get the cameraBucketId
				// --------------------------------------------------
				if(data.contains(cameraPath) && cameraBucketId == null){
					cameraBucketId = bucketId;
				}

				// debug
				StringBuilder sb = new StringBuilder();
				sb.append(imageId);
				sb.append(", bucketId: ");
				sb.append(bucketId);
				sb.append(", picasaId: ");
				sb.append(picasaId);
				sb.append(" name:");
				sb.append(displayName);
				sb.append(" path:");
				sb.append(data);
				sb.append(" title: ");
				sb.append(title);
				sb.append(" size: ");
				sb.append(size);
				sb.append(" bucket: ");
				sb.append(bucketName);
				sb.append("---");
				Log.i(logTag, sb.toString());

				// The first image of a bucket creates it and supplies its name. count then grows
				// by one per image, so it equals the size of imageList.
				ImageBucket bucket = bucketMap.get(bucketId);
				if (bucket == null) {
					bucket = new ImageBucket();
					bucketMap.put(bucketId, bucket);
					bucket.imageList = new ArrayList<ImageItem>();
					bucket.bucketName = bucketName;
				}
				bucket.count++;
				ImageItem imageItem = new ImageItem();
				imageItem.imageId = imageId;
				imageItem.imagePath = data;
				// Null when the image has no thumbnail row.
				imageItem.thumbnailPath = thumbnailPaths.get(imageId);
				imageItem.size = size;
				imageItem.fileName = displayName;
				bucket.imageList.add(imageItem);
			} while (cur.moveToNext());
		}
		cur.close();
	}
	public List<ImageBucket> getImagesBucketList(boolean refresh){
		// Reset so that the scan records the camera bucket again.
		cameraBucketId = null;
		// A reload clears both maps first, so buckets and thumbnails from an earlier scan don't
		// remain.
		if(refresh || (!refresh && !loaded)){
			bucketMap.clear();
			thumbnailPaths.clear();
			loadImageBuckets();
		}
		List<ImageBucket> tmpList = new ArrayList<ImageBucket>();
		Iterator<Entry<String, ImageBucket>> itr = bucketMap.entrySet().iterator();
		while (itr.hasNext()){
			Entry<String, ImageBucket> entry = itr.next();
			// Reverses the shared list in place, so the rows scanned last come first.
			Collections.reverse(entry.getValue().imageList);
			if(entry.getValue().count != 0){
				// 相机目录排在最前
				if(entry.getKey().equals(cameraBucketId)){
					tmpList.add(0, entry.getValue());
				}
				else {
					tmpList.add(entry.getValue());
				}
			}
		}
		return tmpList;
	}

}
