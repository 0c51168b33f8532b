/*
 * Builds a top navigation bar by inflating a layout into this LinearLayout and caching its back,
 * close, title, loading and right-side approve and search views. All constructors lead to the
 * three-argument one, which inflates and looks up the children first, then reads the styled
 * attributes to set the background, title and visibility. Callers then attach click listeners,
 * change the title, switch between the title and the spinning loading row, and reach several child
 * views through public fields or getters. beginLoad and endload share the single animation loaded
 * during construction.
 */
package cn.dranevex.mobileoa.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dranevex.mobileoa.R;

/**
 * 顶部导航栏
 */
public class TabBarView extends LinearLayout {
    private static final String TAG = TabBarView.class.getSimpleName();

    private Context mContext;

    private String mOrigin;
    private String mTitle;
    private boolean mCloseable;

    public RelativeLayout mRlRoot;

    private LinearLayout mLlLeftRoot;
    private LinearLayout mLlLeftBackRoot;
    private ImageView mIvLeftBack;
    public TextView mTvLeftClose;
    public TextView mTvTitle;
    public LinearLayout mLlLoadRoot;
    public ImageView mIvLoadIcon;
    public TextView mTvLoadTitle;
    private Animation mAnimation;
    private RelativeLayout mRightView;
    private TextView mTvApprove;
    private ImageView mIvCommonSearch;
    private ImageView mIvSearch;

    public ImageView getmIvSearch() {
        return mIvSearch;
    }

    public void setmIvSearch(ImageView mIvSearch) {
        this.mIvSearch = mIvSearch;
    }

    /**
     * Passes null attributes, so every styled attribute falls back to its default.
     */
    public TabBarView(Context context) {
        this(context, null);
    }

    /**
     * Uses 0 as the default style attribute.
     */
    public TabBarView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initView must come before loadDataAndShowUi, because the latter writes into the child views
     * that initView finds.
     */
    public TabBarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;

        initView();
        loadDataAndShowUi(attrs);
        registerListener();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) mContext.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout's views to this bar, so the findViewById
        // calls below search those children.
        inflater.inflate(R.layout.view_tab_bar, this);

        mRlRoot = (RelativeLayout) findViewById(R.id.rl_view_tab_bar_root);

        mLlLeftRoot = (LinearLayout) findViewById(R.id.ll_view_tab_bar_left_root);
        mLlLeftBackRoot = (LinearLayout) findViewById(R.id.ll_view_tab_bar_left_back_root);
        mIvLeftBack = (ImageView) findViewById(R.id.iv_view_tab_bar_left_back);
        mTvLeftClose = (TextView) findViewById(R.id.tv_view_tab_bar_left_close);

        mTvTitle = (TextView) findViewById(R.id.tv_view_tab_bar_title);

        mLlLoadRoot = (LinearLayout) findViewById(R.id.ll_view_tab_bar_load_root);
        mIvLoadIcon = (ImageView) findViewById(R.id.iv_view_tab_bar_load_icon);
        mIvSearch = (ImageView) findViewById(R.id.iv_search);
        mTvLoadTitle = (TextView) findViewById(R.id.tv_view_tab_bar_load_title);
        mRightView = (RelativeLayout) findViewById(R.id.ll_right_text);
        mTvApprove = (TextView) findViewById(R.id.tv_approve);
        mIvCommonSearch = (ImageView) findViewById(R.id.iv_search_common);


    }

    /**
     * Reads attributes by their index in the TabBarView styleable array; the closeable,
     * approveable and backable flags default to true and the background to white.
     */
    private void loadDataAndShowUi(AttributeSet attrs) {
        TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.TabBarView);
        mTitle = typedArray.getString(5);
        mOrigin = typedArray.getString(1);
        mCloseable = typedArray.getBoolean(0, true);
        boolean approveable = typedArray.getBoolean(3, true);
        boolean backable = typedArray.getBoolean(2, true);
        int rootColor = typedArray.getColor(
                4, ContextCompat.getColor(mContext, R.color.white));
        // The TypedArray is returned to the system here and must not be read afterwards, so all
        // values are copied into locals first.
        typedArray.recycle();

        mRlRoot.setBackgroundColor(rootColor);
        setOrigin(mOrigin);
        // A true closeable flag, the default, gives GONE and false gives VISIBLE.
        mTvLeftClose.setVisibility(mCloseable ? GONE : VISIBLE);
        setTitle(mTitle);
        mIvLeftBack.setVisibility(backable ? VISIBLE : GONE);

        // The same Animation instance is started by beginLoad and cancelled by endload.
        mAnimation = AnimationUtils.loadAnimation(mContext, R.anim.refresh_progress_anim);
        mIvLoadIcon.setAnimation(mAnimation);
    }

    public String getmTvLeftCloseText() {
        return this.mTvLeftClose.getText().toString();
    }

    public void setmTvLeftCloseText(String txt) {
        this.mTvLeftClose.setText(txt);
    }

    private void registerListener() {
    }

    public void setBackListener(View.OnClickListener l) {
        // The listener goes on the back container rather than the icon, so taps anywhere in the
        // left back area reach it.
        mLlLeftBackRoot.setOnClickListener(l);
    }

    public void setCloseListener(View.OnClickListener l) {
        mTvLeftClose.setOnClickListener(l);
    }

    public void setOrigin(String origin) {
        mOrigin = origin;
    }

    public void setTitle(String title) {
        mTitle = title;
        // A null title is shown as empty text, while getTitle still returns null.
        mTvTitle.setText(mTitle == null ? "" : mTitle);
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Swaps the title for the loading row and starts the shared animation; endload reverses each
     * step.
     */
    public void beginLoad() {
        mTvTitle.setVisibility(GONE);
        mLlLoadRoot.setVisibility(VISIBLE);
        mAnimation.start();
    }

    public void endload() {
        mTvTitle.setVisibility(VISIBLE);
        mLlLoadRoot.setVisibility(GONE);
        mAnimation.cancel();
    }

    public void changedClose(boolean isUse) {

        // Visibility is only set when it differs: true shows the close label, false hides it with
        // GONE so it takes no space.
        if (isUse && mTvLeftClose.getVisibility() != VISIBLE) {
            mTvLeftClose.setVisibility(VISIBLE);
        }
        if (!isUse && mTvLeftClose.getVisibility() != GONE) {
            mTvLeftClose.setVisibility(GONE);
        }

    }

    /**
     * These getters hand out the live child views, so changes callers make appear directly in the
     * bar.
     */
    public RelativeLayout getmRightView() {
        return mRightView;
    }


    public ImageView getCommonSearch() {
        return mIvCommonSearch;
    }

    public TextView getmTvApprove() {
        return mTvApprove;
    }
}
