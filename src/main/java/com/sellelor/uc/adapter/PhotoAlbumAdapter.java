/*
 * Shows photo albums, with a separate first entry placed ahead of the albums list. Each row shows
 * a thumbnail, name and item count. setData keeps the caller's list and refreshes the view only
 * once the first entry has been given through setFirstItem. Thumbnails are requested from the
 * shared ThumbnailHelper with the album's id and data. clear empties and drops the list, so the
 * adapter shows nothing afterwards.
 */
package com.sellelor.uc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.base.media.AlbumsMediaInfo;
import com.sellelor.uc.base.media.ThumbnailHelper;

import java.util.List;

public class PhotoAlbumAdapter extends BaseAdapter {
    private static final String TAG = "PhotoAlbumAdapter";
    private Context context;
    private List<AlbumsMediaInfo> albumsList;
    /**
     * Shown as row 0, ahead of every entry of albumsList.
     */
    private AlbumsMediaInfo first;
    private boolean canShowImage = true;
    private ThumbnailHelper helper;

    public PhotoAlbumAdapter(Context context, List<AlbumsMediaInfo> list, ThumbnailHelper helper) {
        this.context = context;
        this.albumsList = list;
        this.helper = helper;
    }

    /**
     * The list is kept by reference, not copied, so later edits by the caller change what getView
     * reads.
     */
    public void setData(List<AlbumsMediaInfo> list) {
        this.albumsList = list;
        if (first != null) {
            this.notifyDataSetChanged();
        }
    }

    public void setFirstItem(AlbumsMediaInfo info) {
        this.first = info;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The +1 is for the first entry. A null list or an unset first entry gives 0 rows.
        return albumsList == null || first == null ? 0 : albumsList.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Position 0 is the first entry, and the rest shift down by one. For example, position 3
        // reads albumsList index 2.
        if (position == 0) {
            return first;
        }
        return albumsList.get(position - 1);
    }

    public boolean isCanShowImage() {
        return canShowImage;
    }

    public void setCanShowImage(boolean canShowImage) {
        this.canShowImage = canShowImage;
    }

    private class ViewHolder {
        ImageView thumbnailIV;
        ImageView videoMaskIV;
        TextView albumNameTV;
        TextView albumCountTV;
    }

    /**
     * This empties the caller's own list object, then drops the reference so getCount reports 0.
     */
    public void clear() {
        if (albumsList != null) {
            this.recycle();
            albumsList.clear();
            albumsList = null;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.photo_album_item, null);
            holder = new ViewHolder();
            holder.thumbnailIV = (ImageView) convertView.findViewById(R.id.albums_item_img);
            holder.videoMaskIV = (ImageView) convertView.findViewById(R.id.albums_video_mask);
            holder.albumNameTV = (TextView) convertView.findViewById(R.id.name);
            holder.albumCountTV = (TextView) convertView.findViewById(R.id.count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final AlbumsMediaInfo info;
        if (position == 0) {
            // Rows are only counted once first has been set.
            info = first;
        } else {
            info = albumsList.get(position - 1);
        }
        // The thumbnail view is tagged with the album's data before setIcon runs, and the tag is
        // replaced on every bind.
        holder.thumbnailIV.setTag(info.data);
        holder.albumNameTV.setText(info.albumsName);
        holder.albumCountTV.setText(String.valueOf(info.count));

        // albums_default_icon is passed to the helper together with the album's id and data.
        helper.setIcon(info.id, info.data, holder.thumbnailIV, R.drawable.albums_default_icon);
        return convertView;
    }

    private void recycle() {
    }
}
