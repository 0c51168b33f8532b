/*
 * Supplies the home screen's top banner pages to a ViewPager, one page per image address.
 * instantiateItem inflates a page, starts a Picasso load into its image, adds the page to the
 * container and returns the view itself as the page key. isViewFromObject compares that key by
 * identity, and destroyItem removes the view.
 */
package cn.dranevex.mobileoa.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.dranevex.mobileoa.R;
import cn.dranevex.mobileoa.view.Banner;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 首页: 顶部轮播图的适配器
 */

public class HomepageAdapter extends PagerAdapter {
    private Context context;
    private List<String> ulrList;

    private LayoutInflater mLayoutInflater;
    private Banner.BannerClicklistener mBannerClicklistener;

    public HomepageAdapter(List<String> ulrList, Context context, Banner.BannerClicklistener bannerClicklistener) {
        super();
        this.ulrList = ulrList;
        this.context = context;
        this.mBannerClicklistener = bannerClicklistener;
        mLayoutInflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        // The list must be non-null; its size is the page count.
        return ulrList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View v = mLayoutInflater.inflate(R.layout.home_viewpager_layout, container, false);
        final ImageView iv = (ImageView) v.findViewById(R.id.iv);
        // The image's current drawable from the layout serves as both placeholder and error image,
        // so a failed load leaves the page showing it.
        Picasso.with(context).load(ulrList.get(position)).placeholder(iv.getDrawable()).error(iv
                .getDrawable()).into(iv);
        container.addView(v);

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the page position captured at creation; the listener given to the
                // constructor must be non-null.
                mBannerClicklistener.onClickListener(position);
            }
        });
        return v;
    }
}
