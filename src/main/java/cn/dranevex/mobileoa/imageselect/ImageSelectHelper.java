/*
 * Static lists shared across classes: all buckets, the selected images and the images of the
 * current folder. cleanAll empties all three in place.
 */
package cn.dranevex.mobileoa.imageselect;

import java.util.ArrayList;
import java.util.List;

public class ImageSelectHelper {
	static public List<ImageBucket> contentList = new ArrayList<ImageBucket>();
	public static ArrayList<ImageItem> selectedPicture = new ArrayList<ImageItem>();
	public static ArrayList<ImageItem> currentContentPics = new ArrayList<ImageItem>();
	public static void cleanAll(){
		contentList.clear();
		selectedPicture.clear();
		currentContentPics.clear();
	}
}
