/*
 * Supplies the shared ViewPager plumbing for a gallery whose pages come from a generic data list,
 * leaving subclasses to map each item to a media path, media type and GIF flag and to build the
 * page views. When the pager reports a new primary page, the adapter calls resetScale on the view
 * the GalleryViewPager still holds, records the position and notifies the item-change listener.
 * The click listener fields are only stored here, for subclasses to attach to the views they
 * create.
 */
package com.sellelor.external.touchgallery.GalleryWidget;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.sellelor.external.touchgallery.TouchView.UrlTouchImageView;

import java.util.List;

/**
 * 通用Pager Adapter能力封装.
 * 委托各子类实现具体显示和加载方式
 */
public abstract class BasePagerAdapter<T> extends PagerAdapter
{

    /** 当前指示位置 */
    protected int currentPosition = -1;

    protected OnItemChangeListener itemChangeListener;

    protected OnClickListener playBtnClickListener;

    protected OnClickListener contentViewClickListener;

    /** 数据集合 */
    protected List<T> dataSet = null;

    protected Context context = null;

    public BasePagerAdapter()
    {

    }

    public BasePagerAdapter(Context context, List<T> dataSet)
    {
        this.dataSet = dataSet;
        this.context = context;
    }

    /**
     * 返回媒体播放路径或Url
     */
    public abstract String getMediaPathOrUrl(T item);

    /**
     * 返回媒体类型
     */
    public abstract int getMediaType(T item);

    public abstract boolean isGifMedia(T item);

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object)
    {
        super.setPrimaryItem(container, position, object);

        // The pager calls this repeatedly for the same page, and this return keeps the scale reset
        // and the listener from running again. Because currentPosition starts at -1, the first
        // call at any valid position, such as 0, passes this check.
        if (currentPosition == position)
        {
            return;
        }

        // The container must be a GalleryViewPager, or this cast throws ClassCastException.
        // mCurrentView still refers to the page being left, because subclasses replace it only
        // after this super call returns.
        GalleryViewPager galleryViewPager = (GalleryViewPager)container;
        if (galleryViewPager.mCurrentView != null)
        {
            galleryViewPager.mCurrentView.resetScale();
        }

        currentPosition = position;
        if (itemChangeListener != null)
        {
            itemChangeListener.onItemChange(currentPosition);
        }
    }

    @Override
    public void startUpdate(ViewGroup container)
    {

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        Log.i("BasePagerAdapter", "destroyItem->position = " + position);
        // The view is removed first and then recycled. Only UrlTouchImageView pages are recycled,
        // and FileTouchImageView pages count because they extend it.
        container.removeView((View)object);
        if (object instanceof UrlTouchImageView)
        {
            ((UrlTouchImageView)object).recycle();
        }
    }

    @Override
    public void finishUpdate(ViewGroup container)
    {

    }

    @Override
    public int getCount()
    {
        // Throws NullPointerException when the data set is null, for example after clear(), until
        // setDataSet supplies a list.
        return dataSet.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        // Each page view is also the key object returned by instantiateItem, so comparing the view
        // with the key is enough.
        return view.equals(object);
    }

    @Override
    public Parcelable saveState()
    {
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader)
    {

    }

    /**
     * 返回当前所在位置
     */
    public int getCurrentPosition()
    {
        return currentPosition;
    }

    /**
     * Pager 位置重定位回调
     */
    public static interface OnItemChangeListener
    {
        public void onItemChange(int currentPosition);
    }

    public void setOnItemChangeListener(OnItemChangeListener listener)
    {
        itemChangeListener = listener;
    }

    public void setOnPlayBtnClickListener(OnClickListener listener)
    {
        playBtnClickListener = listener;
    }

    public void setContentViewClickListener(OnClickListener listener)
    {
        contentViewClickListener = listener;
    }

    public List<T> getDataSet()
    {
        return dataSet;
    }

    public void setDataSet(List<T> dataSet)
    {
        this.dataSet = dataSet;
    }

    public void clear()
    {
        if (dataSet != null)
        {
            // Nothing notifies the pager here, so a later getCount call fails unless a new list is
            // set first.
            dataSet = null;
        }
    }

}
