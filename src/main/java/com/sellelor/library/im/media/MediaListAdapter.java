/*
 * Grid adapter that shows MediaInfo items from a list it keeps itself rather than from
 * ArrayAdapter's storage: count, item and position lookups all read mediaList. setDataSet replaces
 * that list and notifies the view. Each row is inflated once and reused through an AlbumsItem tag.
 * getView fills the row with a cached thumbnail, or a default icon plus a load. It shows duration
 * and size only for videos, and asks the IMediaSelectedListener whether to show the check box and
 * mask.
 */
package com.sellelor.library.im.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.base.local.LocalBitmapLoader;
import com.sellelor.base.util.DateUtil;
import com.sellelor.base.util.TxtUtil;
import com.sellelor.library.im.R;

import java.util.List;

public class MediaListAdapter extends ArrayAdapter<MediaInfo> {
    private static final String TAG = "MediaListAdapter";
    private int resourceId;
    private boolean canShowImage = true;
    private List<MediaInfo> mediaList;
    private int bucketId = -100;
    private Context context;
    private boolean checkBoxVisible;
    private ThumbnailHelper helper;
    private IMediaSelectedListener selectListener;

    /**
     * Queried by getView for every row; it must be non-null while check boxes are visible.
     */
    public interface IMediaSelectedListener {
        boolean isItemSelected(MediaInfo mediaInfo);
    }

    public MediaListAdapter(Context context, int resourceId, ThumbnailHelper helper, IMediaSelectedListener selectListener) {
        // Passes 0 as the resource because getView inflates resourceId itself, and the base class
        // storage stays empty since the data lives in mediaList.
        super(context, 0);
        this.context = context;
        this.resourceId = resourceId;
        checkBoxVisible = true;
        this.helper = helper;
        this.selectListener = selectListener;
    }

    public boolean isCanShowImage() {
        return canShowImage;
    }

    public void setCanShowImage(boolean canShowImage) {
        this.canShowImage = canShowImage;
    }

    public void setCheckBoxVisible(boolean checkBoxVisible) {
        this.checkBoxVisible = checkBoxVisible;
    }

    @Override
    public int getCount() {
        return mediaList != null ? mediaList.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public MediaInfo getItem(int position) {
        // Positions outside 0 to getCount minus 1 return null rather than throwing.
        if (position >= 0 && position < getCount()) {
            return mediaList.get(position);
        }

        return null;
    }

    @Override
    public int getPosition(MediaInfo item) {
        // Relies on MediaInfo.equals, so it returns the first item with the same id, or -1 when no
        // list is set.
        return mediaList != null ? mediaList.indexOf(item) : -1;
    }

    /**
     * Keeps the given list itself, not a copy, so later changes to it appear after the next
     * notifyDataSetChanged.
     */
    public void setDataSet(List<MediaInfo> items, int bucketId) {
        this.mediaList = items;
        this.bucketId = bucketId;
        notifyDataSetChanged();
    }

    public List<MediaInfo> getDataSet() {
        return mediaList;
    }

    @Override
    public void clear() {
        // Clearing the held list also empties the list the caller passed to setDataSet, since it
        // is the same object. super.clear then empties the base adapter's own storage.
        if (mediaList != null) {
            recycle();
            mediaList.clear();
            mediaList = null;
        }
        super.clear();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MediaInfo mediaInfo = getItem(position);
        AlbumsItem item;
        if (convertView == null) {
            // Caches the child views in an AlbumsItem tag so that reused rows skip findViewById.
            convertView = LayoutInflater.from(context).inflate(resourceId, null);
            item = new AlbumsItem();
            item.contentIV = (ImageView) convertView.findViewById(R.id.albums_media_thumb);
            item.videoInfoLy = (RelativeLayout) convertView.findViewById(R.id.video_info_panel_layout);
            item.timeDurationTv = (TextView) convertView.findViewById(R.id.video_time_duration_tv);
            item.sizeInfoTv = (TextView) convertView.findViewById(R.id.video_size_tv);
            item.selectBox = (CheckBox) convertView.findViewById(R.id.albums_media_box);
            item.selectedMask = convertView.findViewById(R.id.albums_selected_mask);
            convertView.setTag(item);
        } else {
            item = (AlbumsItem) convertView.getTag();
        }

        // media type 3: video
        int visibility = (mediaInfo.mediaType == 3 ? View.VISIBLE : View.GONE);
        // The video panel and size text share one visibility: shown for video items and set back
        // to GONE otherwise, because a reused row may still show them from a video.
        item.videoInfoLy.setVisibility(visibility);
        item.sizeInfoTv.setVisibility(visibility);

        if (mediaInfo.data != null) {
            String path = mediaInfo.data;
            if (mediaInfo.mediaType == 3) {
                item.timeDurationTv.setText(DateUtil.getDurationTime(mediaInfo.duration, false));
                item.sizeInfoTv.setText(TxtUtil.getFileLength(mediaInfo.size));
            }

            if (path != null) {
                // A cache hit shows the bitmap at once. On a miss the default icon is set first,
                // so a reused row does not keep showing the previous thumbnail while
                // LocalBitmapLoader loads the path into the view.
                Bitmap image = LocalBitmapLoader.getBitmapFromCache(path);
                if (image != null) {
                    item.contentIV.setImageBitmap(image);
                    item.contentIV.setTag(mediaInfo.data);
                } else {
                    item.contentIV.setImageResource(R.mipmap.albums_default_icon);
                    LocalBitmapLoader.setBitmap(getContext(), path, item.contentIV, R.mipmap.albums_default_icon);
                }
            }
        } else {
            item.contentIV.setImageResource(R.mipmap.albums_default_icon);
        }

        // Box and mask become visible only for a selected item while check boxes are enabled;
        // every other case sets both to GONE.
        if (checkBoxVisible) {
            if (selectListener.isItemSelected(mediaInfo)) {
                item.selectBox.setChecked(true);
                item.selectBox.setVisibility(View.VISIBLE);
                item.selectedMask.setVisibility(View.VISIBLE);
            } else {
                item.selectBox.setVisibility(View.GONE);
                item.selectedMask.setVisibility(View.GONE);
            }
        } else {
            item.selectBox.setVisibility(View.GONE);
            item.selectedMask.setVisibility(View.GONE);
        }
        return convertView;
    }

    private void recycle() {
    }

    class AlbumsItem {
        private ImageView contentIV;
        private RelativeLayout videoInfoLy;
        private TextView sizeInfoTv;
        private TextView timeDurationTv;
        private CheckBox selectBox;
        private View selectedMask;
    }
}
