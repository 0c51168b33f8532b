/*
 * List adapter that shows one row per image bucket, with the bucket's first image as cover, its
 * name, its image count, and a marker when any image in ImageSelectHelper.selectedPicture belongs
 * to it. Rows are reused through a ViewHolder stored in the view tag.
 */
package cn.dranevex.mobileoa.imageselect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dranevex.mobileoa.R;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.List;

public class SelectPicDirAdapter extends BaseAdapter {

	private List<ImageBucket> itemList;
	private LayoutInflater inflater;

	public ImageLoader loader;
	
	public SelectPicDirAdapter(Context mContext, List<ImageBucket> mlist) {
		inflater = LayoutInflater.from(mContext);
		itemList = mlist;
		
		loader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, so callers must read buckets from the list they passed
		// in.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_select_pic_dri, null);
            viewHolder = new ViewHolder();
			
			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.select_pic_dri_item_img);
			viewHolder.nameView = (TextView) convertView
					.findViewById(R.id.select_pic_dri_name);
			viewHolder.countView = (TextView) convertView
					.findViewById(R.id.select_pic_dri_num);
			viewHolder.iconView = (ImageView) convertView
					.findViewById(R.id.select_pic_dri_item_icon);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ImageBucket item = itemList.get(position);
		
		// 目录中有已选图片时显示标记
		viewHolder.iconView.setVisibility(View.GONE);
		for(ImageItem i : ImageSelectHelper.selectedPicture){
			// contains relies on ImageItem.equals, so whether a match needs the same object
			// depends on that class.
			if(!item.imageList.contains(i)){
				continue;
			}
			viewHolder.iconView.setVisibility(View.VISIBLE);
			break;
		}
		// The cover is the first image in the list, wrapped as a file URI and loaded with
		// memory-only caching.
		loader.displayImage(ImageDownloader.Scheme.FILE.wrap(item.imageList.get(0).imagePath), viewHolder.imageView, ImageLoaderHelper.getOptions(false));
		viewHolder.nameView.setText(item.bucketName);
		// Concatenated into a String so that setText gets text; an int would be taken as a
		// resource id.
		viewHolder.countView.setText(""+item.count);

		return convertView;
	}

	class ViewHolder {
		ImageView imageView;
		TextView nameView;
		TextView countView;
		ImageView iconView;
	}

}
