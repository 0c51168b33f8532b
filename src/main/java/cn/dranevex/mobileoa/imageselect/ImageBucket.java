/*
 * Groups the images of one media folder: its display name, image list and count.
 */
package cn.dranevex.mobileoa.imageselect;

import java.util.List;

public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
