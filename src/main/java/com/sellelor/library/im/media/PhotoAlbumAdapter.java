/*
 * Album list adapter whose row 0 is the separately set first item and whose later rows are
 * albumsList shifted by one. Nothing is listed until both the list and first are set. Each row
 * shows the album name, its count and an icon that ThumbnailHelper loads from the album id and
 * data path.
 */
package com.sellelor.library.im.media;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.library.im.R;

import java.util.List;

public class PhotoAlbumAdapter extends BaseAdapter {
	private static final String TAG = "PhotoAlbumAdapter";
	private Context context;
	private List<AlbumsMediaInfo> albumsList;
	private boolean canShowImage = true;
	private ThumbnailHelper helper;
	private AlbumsMediaInfo first;

	public PhotoAlbumAdapter(Context context, List<AlbumsMediaInfo> itemList, ThumbnailHelper helper) {
		this.context = context;
		this.albumsList = itemList;
		this.helper = helper;
	}

	/**
	 * Notifies only once first is set; before that getCount is 0, so there is nothing to refresh.
	 */
	public void setData(List<AlbumsMediaInfo> list) {
		this.albumsList = list;
		if (first != null) {
			notifyDataSetChanged();
		}
	}
	
	public void setFirstItem(AlbumsMediaInfo item) {
		this.first = item;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Adds one row for the first item. For example, 4 albums give 5 rows, and a null list
		// or an unset first item gives 0.
		return albumsList == null || first == null ? 0 : albumsList.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		if (position == 0) {
			return first;
		}
		// For example, position 3 returns albumsList.get(2).
		return albumsList.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public boolean isCanShowImage() {
		return canShowImage;
	}

	public void setCanShowImage(boolean canShowImage) {
		this.canShowImage = canShowImage;
	}

	public void clear() {
		// Clears the list in place, which also empties the list the caller passed in, and does not
		// notify the view.
		if (albumsList != null) {
			recycle();
			albumsList.clear();

			albumsList = null;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.im_album_photo_item, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.albums_item_img);
			holder.videoMask = (ImageView) convertView.findViewById(R.id.albums_video_mask);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.count = (TextView) convertView.findViewById(R.id.count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		AlbumsMediaInfo item = null;
		if (position == 0) {
			// Rows are only counted once first has been set.
			item = this.first;
		} else {
			item = this.albumsList.get(position - 1);
		}
		// Tags the image with the album's data path before helper.setIcon loads the icon into that
		// view.
		holder.image.setTag(item.data);
		holder.name.setText(item.albumsName);
		holder.count.setText(String.valueOf(item.count));
		helper.setIcon(item.id, item.data, holder.image, R.mipmap.albums_default_icon);
		
		return convertView;
	}

	private void recycle() {
	}

	private class ViewHolder {
		ImageView image;
		ImageView videoMask;
		TextView name;
		TextView count;
	}
}
