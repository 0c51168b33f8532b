package com.sellelor.base.touchgallery.GalleryWidget;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.sellelor.base.touchgallery.TouchView.UrlTouchImageView;

import java.util.List;

/**
 * Pager adapter of media pages; subclasses say how a page is shown and loaded. Each page object
 * is its view.
 */
public abstract class BasePagerAdapter<T> extends PagerAdapter {

    /** 当前指示位置 */
    protected int currentPosition = -1;

    protected OnItemChangeListener itemChangeListener;

    protected OnClickListener playButtonClickListener;

    protected OnClickListener itemClickListener;

    protected List<T> items;

    protected Context context;

    public BasePagerAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * 返回媒体播放路径或Url
     */
    public abstract String getMediaPathOrUrl(T item);

    /**
     * 返回媒体类型
     */
    public abstract int getMediaType(T item);

    /**
     * The page that was current goes back to unzoomed, and the listener hears of the new position
     * once per change.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (currentPosition == position) {
            return;
        }
        GalleryViewPager galleryViewPager = (GalleryViewPager) container;
        if (galleryViewPager.mCurrentView != null) {
            galleryViewPager.mCurrentView.resetScale();
        }
        currentPosition = position;
        if (itemChangeListener != null) {
            itemChangeListener.onItemChange(currentPosition);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        if (object instanceof UrlTouchImageView) {
            ((UrlTouchImageView) object).recycle();
        }
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setOnItemChangeListener(OnItemChangeListener listener) {
        itemChangeListener = listener;
    }

    public void setOnPlayBtnClickListener(OnClickListener listener) {
        playButtonClickListener = listener;
    }

    public void setContentViewClickListener(OnClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Pager 位置重定位回调
     */
    public interface OnItemChangeListener {
        void onItemChange(int currentPosition);
    }

    /**
     * Local path where a page's remote file is kept.
     */
    public interface OnGetLocalPathListener<T> {
        String onGetLocalPath(T item);
    }
}
