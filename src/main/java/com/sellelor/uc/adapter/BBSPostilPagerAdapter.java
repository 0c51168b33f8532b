/*
 * Pages through a list of board images, each page a PostilLayout loaded from a second URL without
 * annotation dots, or else from the main URL or local path with its dots. One bitmap downloader,
 * capped by app memory, is shared by every page. instantiateItem adds each page to the container
 * and returns the page view as its key; destroyItem removes it. Taps report the page position to
 * an optional listener.
 */
package com.sellelor.uc.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sellelor.external.common.FSBitmapDownloader;
import com.sellelor.external.common.FSDownloader;
import com.sellelor.uc.R;
import com.sellelor.uc.base.util.DeviceUtil;
import com.sellelor.uc.biz.appcenter.BBSImage;
import com.sellelor.uc.biz.appcenter.PostilDot;
import com.sellelor.uc.view.PostilLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 公告照片浏览适配器
 *
 */
public class BBSPostilPagerAdapter extends PagerAdapter {

    private Context context;
    private List<BBSImage> attaches;
    private OnContentClickListener onContentClickListener;
    private FSDownloader downloader;

    /**最大内存使用限制百分比值**/
    private static final float maxSizePercentOfAppMemory = 0.125F;

    /**
     * 构造函数
     *
     * @param context
     * @param attaches
     */
    public BBSPostilPagerAdapter(Context context, List<BBSImage> attaches) {
        this.context = context;
        this.attaches = attaches;

        downloader = new FSBitmapDownloader();
        // 根据设备分配的应用内存大小，限定固定的最大加载图片的空间，防止OutOfMemory异常的发生
        downloader.updateMaxFileSize(DeviceUtil.getMemorySizeOfApp(context, maxSizePercentOfAppMemory));
    }

    @Override
    public int getCount() {
        // attaches is held by reference and must not be null.
        return attaches.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // The page view itself is the key object returned by instantiateItem.
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        LinearLayout ll = (LinearLayout) LayoutInflater.from(this.context).inflate(R.layout.bbs_image_layout, null);
        PostilLayout contentLayout = (PostilLayout) ll.findViewById(R.id.layoutContent);
        BBSImage feedImage = attaches.get(position);
        // A non-empty fileUrl2 wins and is shown without dots; otherwise a non-empty fileUrl is
        // used, and failing that filePath, each with its dots.
        if (TextUtils.isEmpty(feedImage.fileUrl2)) {
            ArrayList<PostilDot> postilDots = feedImage.postilDots;
            if (!TextUtils.isEmpty(feedImage.fileUrl)) {
                contentLayout.setData(feedImage.fileUrl, postilDots);
            } else {
                contentLayout.setData(feedImage.filePath, postilDots);
            }
        } else {
            contentLayout.setData(feedImage.fileUrl2, null);
        }

        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at click time, so it may be set after the pages are built.
                if (onContentClickListener != null)
                    onContentClickListener.onImageClick(position);
            }
        });
        // Every page gets the shared downloader set in the constructor.
        if (null != downloader)
            contentLayout.setDownloader(downloader);
        container.addView(ll);
        return ll;
    }

    public interface OnContentClickListener {
        void onImageClick(int position);
    }

    public void setOnContentClickListener(OnContentClickListener listener) {
        onContentClickListener = listener;
    }
}
