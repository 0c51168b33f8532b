/*
 * Builds pager pages that show local files through FileTouchImageView, each loading its media from
 * the path or URL and media type the subclass returns for the item. After any data change,
 * getItemPosition reports POSITION_NONE once per item, counting down forceRefreshCount, so the
 * pager rebuilds its pages instead of keeping the old ones.
 */
package com.sellelor.base.touchgallery.GalleryWidget;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.sellelor.base.touchgallery.TouchView.FileTouchImageView;

import java.util.List;

public abstract class FilePagerAdapter<T> extends BasePagerAdapter<T> {

    /**
     * Number of getItemPosition calls still to answer with POSITION_NONE; notifyDataSetChanged
     * resets it to the current item count.
     */
    int forceRefreshCount = 0;

    public FilePagerAdapter(Context context, List<T> list) {
        super(context, list);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        GalleryViewPager pager = ((GalleryViewPager) container);
        // The pager's current view is the page's inner image view, and the click listener, when
        // one is set, goes on that same inner view.
        pager.mCurrentView = ((FileTouchImageView) object).getImageView();
        if ((itemClickListener != null) && (pager.mCurrentView != null)) {
            pager.mCurrentView.setOnClickListener(itemClickListener);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Log.d("FilePagerAdapter", "position = " + position);
        FileTouchImageView photoView = new FileTouchImageView(context);
        T item = items.get(position);
        photoView.setUrl(getMediaPathOrUrl(item), getMediaType(item));
        photoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        photoView.setOnPlayBtnClickListener(playButtonClickListener);
        // Index 0 inserts the new page at the front of the container's children.
        container.addView(photoView, 0);
        return photoView;
    }

    @Override
    public void notifyDataSetChanged() {
        // Example: with 5 items, the next 5 getItemPosition calls return POSITION_NONE and later
        // calls fall back to the superclass.
        forceRefreshCount = getCount();
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // Force every page to be recreated once after a data change
        if (forceRefreshCount > 0) {
            forceRefreshCount--;
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    public void removeItem(int position) {
        // An invalid index throws here, before any refresh is triggered.
        items.remove(position);
        notifyDataSetChanged();
    }
}
