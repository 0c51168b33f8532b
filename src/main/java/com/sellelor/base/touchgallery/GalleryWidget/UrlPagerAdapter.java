/*
 * Builds pager pages that download remote media through UrlTouchImageView, with one FSDownloader
 * shared by every page. Listeners and the downloader set on the adapter are handed to each page
 * only when it is created, so setting them later leaves existing pages unchanged. When an
 * OnGetLocalPathListener is set, it supplies each item's local save path.
 */
package com.sellelor.base.touchgallery.GalleryWidget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.sellelor.base.local.DeviceUtil;
import com.sellelor.base.local.FSBitmapDownloader;
import com.sellelor.base.local.FSDownloader;
import com.sellelor.base.touchgallery.TouchView.OnDownLoadOverListener;
import com.sellelor.base.touchgallery.TouchView.UrlTouchImageView;

import java.util.List;

public abstract class UrlPagerAdapter<T> extends BasePagerAdapter<T> {

    /**
     * 应用内存配额比例
     */
    private static final float maxSizePercentOfAppMemory = 0.125f;

    private OnDownLoadOverListener mOnDownLoadOverListener;
    private View.OnClickListener mOnClickListener;
    private View.OnLongClickListener mOnLongClickListener;
    private OnGetLocalPathListener mLocalPathListener;
    private FSDownloader downloader;

    public UrlPagerAdapter(Context context, List<T> list) {
        super(context, list);
        this.downloader = new FSBitmapDownloader();
        // The cap is computed once, here; a downloader passed to setDownloader does not get it
        // from this class.
        this.downloader.updateMaxFileSize(DeviceUtil.getMemorySizeOfApp(context, maxSizePercentOfAppMemory));
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        this.mOnClickListener = listener;
    }

    public void setOnItemLongClickListener(View.OnLongClickListener listener) {
        this.mOnLongClickListener = listener;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        ((GalleryViewPager) container).mCurrentView = ((UrlTouchImageView) object).getImageView();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        UrlTouchImageView photoView = new UrlTouchImageView(context);
        T item = items.get(position);
        photoView.setOnPlayBtnClickListener(playButtonClickListener);
        if (mOnClickListener != null) {
            photoView.setOnClickListener(mOnClickListener);
        }

        if (mOnLongClickListener != null) {
            photoView.setOnLongClickListener(mOnLongClickListener);
        }

        if (mOnDownLoadOverListener != null) {
            photoView.setDownLoadOverListener(mOnDownLoadOverListener);
        }

        // Null only after setDownloader(null); then the page is given no downloader.
        if (downloader != null) {
            photoView.setDownloader(downloader);
        }

        if (mLocalPathListener != null) {
            photoView.setLocalSavePath(mLocalPathListener.onGetLocalPath(item));
        }

        photoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Called last, after the downloader, listeners and save path are set, so the page has all
        // of them when it receives its URL.
        photoView.setUrl(getMediaPathOrUrl(item), getMediaType(item));
        container.addView(photoView, 0);
        return photoView;
    }

    public void setDownLoadOverListener(OnDownLoadOverListener listener) {
        this.mOnDownLoadOverListener = listener;
    }

    public FSDownloader getDownloader() {
        return downloader;
    }

    public void setDownloader(FSDownloader downloader) {
        // Affects only pages created after this call.
        this.downloader = downloader;
    }

    public void setLocalPathListener(OnGetLocalPathListener listener) {
        this.mLocalPathListener = listener;
    }
}
