/*
 * Builds local-file gallery pages as FileTouchImageView instances and forces every page to be
 * rebuilt after a data change. notifyDataSetChanged sets a countdown equal to the item count. Each
 * following getItemPosition query uses up one step and answers POSITION_NONE, so the pager
 * destroys and re-instantiates those pages; once the countdown reaches zero, queries fall back to
 * the default answer.
 */
package com.sellelor.external.touchgallery.GalleryWidget;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.sellelor.external.touchgallery.TouchView.FileTouchImageView;

import java.util.List;

/**
 * 本地文件 Image/Gif/Video PagerAdapter实现.
 */
public abstract class FilePagerAdapter<T> extends BasePagerAdapter<T>
{
    private final static String TAG = "FilePagerAdapter";
    /**
     * Number of getItemPosition calls that must still report POSITION_NONE.
     */
    int pendingRefreshCount = 0;

    public FilePagerAdapter(Context context, List<T> dataSet)
    {
        super(context, dataSet);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object)
    {
        super.setPrimaryItem(container, position, object);

        GalleryViewPager galleryViewPager = (GalleryViewPager)container;
        // Runs after the base call has reset the previous view, then points mCurrentView at the
        // new page's image so that the next page change resets this one. The object must be a
        // FileTouchImageView.
        galleryViewPager.mCurrentView = ((FileTouchImageView)object).getImageView();
        if (contentViewClickListener != null)
        {
            if (galleryViewPager.mCurrentView != null)
            {
                galleryViewPager.mCurrentView.setOnClickListener(contentViewClickListener);
            }
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        Log.d(TAG, "position = " + position);
        FileTouchImageView imageView = new FileTouchImageView(context);

        T t = dataSet.get(position);
        imageView.setUrl(getMediaPathOrUrl(t), getMediaType(t));
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setOnPlayBtnClickListener(playBtnClickListener);

        // Added at index 0 of the container. The same view is returned as the page key, which is
        // what isViewFromObject expects.
        container.addView(imageView, 0);
        return imageView;
    }

    /**
     * 1、当notifyDataSetChanged时，getCount()返回大于1，那么getItemPosition就会被调用，
     * 默认调用这个方法可以在界面刷新时，根据当前position和数据适配器中的数据来判断哪些View要进行反复重刷，如果
     * 判断后发现这个View有变化了那么就会调用instantiateItem（Postion），否则就不会调用这个方法。
     * 2、源文件:返回的POSITION_UNCHANGED表示不发生变化,返回的POSITION_NONE表示dataset已经改变，导致之前调用instantiateItem的返回值不能继续使用
     * ，因此必须从新调用instantiateItem进行初始化，在继承PagerAdapter时，进行初始化处理时，这个要理解正确。
     * 所以这里必须根据pagerAdapter的机制进行改进
     */
    @Override
    public int getItemPosition(Object object)
    {
        // Example: with 3 items the countdown is 3, so the first three queries return
        // POSITION_NONE and the fourth gets the default answer.
        if (pendingRefreshCount > 0)
        {
            pendingRefreshCount--;
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    @Override
    public void notifyDataSetChanged()
    {
        // The count is taken after any removal, so removeItem on a list of 4 sets the countdown to
        // 3.
        pendingRefreshCount = getCount();
        super.notifyDataSetChanged();
    }

    public void removeItem(int position)
    {
        // The index must be within the list, and the list must support remove.
        dataSet.remove(position);
        notifyDataSetChanged();
    }

}
