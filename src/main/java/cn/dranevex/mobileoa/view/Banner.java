/*
 * Auto-scrolling image carousel built from a ViewPager and a row of indicator dots. A caller first
 * passes a HomeModel to setData, which copies each banner's picture address into mBannerimgs. It
 * then calls display, which builds the pager adapter, draws one dot per image and starts the
 * timer. The handler advances currentItem every five seconds and wraps to zero, and onPageSelected
 * moves the dot highlight for timer steps and swipes alike.
 */
package cn.dranevex.mobileoa.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.dranevex.mobileoa.R;
import cn.dranevex.mobileoa.adapter.HomepageAdapter;
import cn.dranevex.mobileoa.model.BannerModel;
import cn.dranevex.mobileoa.model.HomeModel;
import cn.dranevex.mobileoa.protocol.IProcotolCallback;
import cn.dranevex.mobileoa.protocol.MobileOAProtocol;
import cn.dranevex.mobileoa.support.ActSkip;
import cn.dranevex.mobileoa.util.AppUtil;
import cn.dranevex.mobileoa.util.MultiClickUtils;

import com.dranevex.android.LogAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述bannerview
 *
 */
public class Banner extends FrameLayout implements ViewPager.OnPageChangeListener {


    private Context context;
    /**
     * Read in init from styleable index 1, with a default of 12 pixels.
     */
    private int size;//正方形的宽和高
    /**
     * Left and right margin of each dot, from styleable index 0 with a default of 15 pixels, so
     * neighbouring dots sit 30 pixels apart.
     */
    private int margin;
    private ViewPager mViewPager;
    private LinearLayout mDotlayout;
    private HomeModel mModel;
    private List<ImageView> mDotImageviews;
    private HomepageAdapter mPagerAdapter;
    private final int DELAY_TIME = 5000;
    /**
     * Shared by the timer, onPageSelected and display, so a new display call reopens the page that
     * was last shown.
     */
    private int currentItem = 0;
    /**
     * Each message moves one page and then re-posts itself, forming an endless chain. With three
     * images, currentItem 2 becomes 3, which is not below the size, so it wraps to 0.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            currentItem++;
            if (currentItem >= mBannerimgs.size()) {
                currentItem = 0;
            }
            mViewPager.setCurrentItem(currentItem);
            handler.sendEmptyMessageDelayed(0, DELAY_TIME);//轮播发消息

        }
    };

    /**
     * Exposes the auto-scroll handler, so outside code can post to or clear the same message
     * chain.
     */
    @Override
    public Handler getHandler() {

        return handler;
    }

    private List<String> mBannerimgs = new ArrayList<>();

    /**
     * Passed to saveRecord when a banner is opened. All three callbacks are empty, so the outcome
     * of saving the record is ignored.
     */
    private IProcotolCallback recordCallBack = new IProcotolCallback() {
        @Override
        public void onBegin() {

        }

        @Override
        public void onResult(Object obj) {

        }

        @Override
        public void onEnd() {

        }
    };


    public Banner(@NonNull Context context) {
        super(context);
        init(context, null);

    }

    public Banner(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public Banner(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Keeps currentItem in step with swipes, so the next timer tick continues from the page the
     * user chose.
     */
    @Override
    public void onPageSelected(int position) {
        currentItem = position;
        updateDots(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    /**
     * 初始化畫點，init
     * 按钮大小
     * 间距
     *
     * @param context
     */
    private void init(Context context, AttributeSet attrs) {


        this.context = context;
        mDotImageviews = new ArrayList<>();
        // Indices 1 and 0 are read as pixel dimensions. The defaults apply when attrs is null, as
        // with the one-argument constructor.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Banner);
        size = typedArray.getDimensionPixelSize(1, 12);
        margin = typedArray.getDimensionPixelSize(0, 15);
        typedArray.recycle();
        // With attachToRoot set to true the layout becomes a child of this FrameLayout, so lookups
        // on the returned view find the pager and the dot row.
        View view = LayoutInflater.from(context).inflate(R.layout.banner_layout, this, true);//view显示要被附加的组
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        mDotlayout = (LinearLayout) view.findViewById(R.id.layout_dot);//generate get the layout
        mViewPager.addOnPageChangeListener(this);

    }

    /**
     * Must follow setData. With an empty image list it builds an empty pager, draws no dots and
     * still starts the timer.
     */
    public void display() {
        drawViewpager();
        drawDots(currentItem);
        setAuto();

    }

    private void drawViewpager() {
        mPagerAdapter = new HomepageAdapter(mBannerimgs, context, new BannerClicklistener() {

            @Override
            public void onClickListener(int position) {
                // The position indexes the model's banner list, which lines up with mBannerimgs
                // because setData filled that list in the same order.
                if (mModel != null && mModel.getBannerList() != null && !mModel.getBannerList().isEmpty()) {
                    if (position < 0 || position > mModel.getBannerList().size()) {
                        return;
                    }
                    BannerModel bannerModel = mModel.getBannerList().get(position);
                    if (TextUtils.isEmpty(bannerModel.getBannerUrl())) {
                        return;
                    }
                    if (!bannerModel.isClickable()) {
                        return;
                    }
                    // Only a tap that isFastClick does not flag logs the event, opens the web page
                    // and saves the record.
                    if (!MultiClickUtils.isFastClick()) {
                        Map<String, String> bannerMap = new HashMap<String, String>();

                        bannerMap.put("bannername", bannerModel.getBannerName());

                        LogAgent.onEvent("查看banner", bannerMap);

                        //有banner并且有banner_url值
                        ActSkip.toWebView(context,
                                context.getString(R.string.home),
                                bannerModel.getBannerName(),
                                AppUtil.getUrl(context, bannerModel.getBannerUrl()));

                        // Saved after the web view is launched, with an empty first argument and
                        // the type "banner".
                        MobileOAProtocol.getInstance().saveRecord("", bannerModel.getBannerName(), "banner", recordCallBack);
                    }
                }
            }
        });

        mViewPager.setAdapter(mPagerAdapter);

        mViewPager.setCurrentItem(currentItem);

    }

    /**
     * Rebuilds every dot, so the dot count matches the current image count. The dot at selector
     * gets the selected drawable.
     */
    private void drawDots(int selector) {
        mDotImageviews.clear();
        mDotlayout.removeAllViews();//首先清空再添加new的

        for (int i = 0; i < mBannerimgs.size(); i++) {
            ImageView pointIv = new ImageView(context);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(size, size);
            param.leftMargin = margin;
            param.rightMargin = margin;
            pointIv.setLayoutParams(param);
            mDotImageviews.add(pointIv);
            if (i == selector) {
                pointIv.setImageResource(R.drawable.home_circle_bg_selected);//画圆
            } else {
                pointIv.setImageResource(R.drawable.home_circle_bg);
            }
            mDotlayout.addView(pointIv);
        }

    }

    /**
     * Every call restarts the self-reposting message chain, so only one chain runs.
     */
    private void setAuto() {
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, DELAY_TIME);
    }


    /**
     * Only copies data; nothing is redrawn until display runs. The model and its banner list are
     * read without checks, so both must be non-null. Returns this so the call can be chained with
     * display.
     */
    public Banner setData(HomeModel homeModel) {
        mModel = homeModel;
        mBannerimgs.clear();
        for (int i = 0; i < mModel.getBannerList().size(); i++) {
            BannerModel bannerModel = mModel.getBannerList().get(i);
            mBannerimgs.add(bannerModel.getBannerPicAddr());
        }

        return this;
    }

    /**
     * Indexes mDotImageviews by image position, so it relies on drawDots having run for the
     * current list. The guards return early before any dots have been drawn.
     */
    private void updateDots(int position) {
        if (mBannerimgs == null || mBannerimgs.size() <= 0) {
            return;
        }
        if (mDotImageviews == null || mDotImageviews.size() <= 0) {
            return;
        }
        for (int i = 0; i < mBannerimgs.size(); i++) {
            if (i == position) {

                mDotImageviews.get(i).setImageResource(R.drawable.home_circle_bg_selected);

            } else {

                mDotImageviews.get(i).setImageResource(R.drawable.home_circle_bg);

            }
        }
    }

    /**
     * Implemented inside drawViewpager and handed to HomepageAdapter. The position it receives is
     * used as an index into the banner list.
     */
    public interface BannerClicklistener {
        void onClickListener(int position);
    }
}
