/*
 * Builds gallery pages that load media from URLs. Each page is a UrlTouchImageView that receives
 * the item's path, media type and GIF flag, plus whichever click, long-click and download-finished
 * listeners and downloader are set at that moment. One downloader is shared by all pages, and the
 * constructor sets its maximum file size from an eighth of the app memory reported by DeviceUtil.
 * Listeners set after a page is created never reach that page, because they are applied only in
 * instantiateItem.
 */
package com.sellelor.external.touchgallery.GalleryWidget;

import android.content.Context;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;

import com.sellelor.external.common.FSBitmapDownloader;
import com.sellelor.external.common.FSDownloader;
import com.sellelor.external.touchgallery.TouchView.OnDownLoadOverListener;
import com.sellelor.external.touchgallery.TouchView.UrlTouchImageView;
import com.sellelor.uc.base.util.DeviceUtil;

import java.util.List;

/**
 * URL Image/Gif/Video PagerAdapter实现.
 */
public abstract class UrlPagerAdapter<T> extends BasePagerAdapter<T>
{
    /**
     * Created once per adapter and handed to every page created afterwards.
     */
    private FSDownloader downloader = new FSBitmapDownloader();

    /**
     * One eighth of the app's memory, passed as the fraction to DeviceUtil.getMemorySizeOfApp.
     */
    private static final float maxSizePercentOfAppMemory = 0.125F;

    private OnClickListener mOnClickListener;

    private OnLongClickListener mOnLongClickListener;

    private OnDownLoadOverListener mOnDownLoadOverListener;

    public UrlPagerAdapter(Context context, List<T> dataSet)
    {
        super(context, dataSet);
        // The size limit is applied only to this default downloader, and setDownloader does not
        // apply it to the downloader it receives.
        downloader.updateMaxFileSize(DeviceUtil.getMemorySizeOfApp(context, maxSizePercentOfAppMemory));
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object)
    {
        super.setPrimaryItem(container, position, object);
        GalleryViewPager galleryViewPager = (GalleryViewPager)container;
        // As in the base class, the object must be a UrlTouchImageView or the cast fails.
        galleryViewPager.mCurrentView = ((UrlTouchImageView)object).getImageView();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        UrlTouchImageView imageView = new UrlTouchImageView(context);

        T t = dataSet.get(position);
        imageView.setUrl(getMediaPathOrUrl(t), getMediaType(t), isGifMedia(t));
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        imageView.setOnPlayBtnClickListener(playBtnClickListener);

        if (null != mOnClickListener)
        {
            imageView.setOnClickListener(mOnClickListener);
        }
        if (null != mOnLongClickListener)
        {
            imageView.setOnLongClickListener(mOnLongClickListener);
        }

        if (null != mOnDownLoadOverListener)
        {
            imageView.setDownLoadOverListener(mOnDownLoadOverListener);
        }

        // If setDownloader was given null, no downloader is set on the page here.
        if (null != downloader)
        {
            imageView.setDownloader(downloader);
        }

        container.addView(imageView, 0);
        return imageView;
    }

    public void setOnItemClickListener(OnClickListener listener)
    {
        mOnClickListener = listener;
    }

    public void setOnItemLongClickListener(OnLongClickListener listener)
    {
        mOnLongClickListener = listener;
    }

    public void setDownLoadOverListener(OnDownLoadOverListener listener)
    {
        mOnDownLoadOverListener = listener;
    }

    public FSDownloader getDownloader()
    {
        return downloader;
    }

    /**
     * Only pages instantiated after this call receive the new downloader.
     */
    public void setDownloader(FSDownloader downloader)
    {
        this.downloader = downloader;
    }

}
