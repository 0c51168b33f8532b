/*
 * Shows one page of a guide sequence from a GuideModel: an icon, a title and info text, plus
 * either a row of page dots or an enter button. The constructor runs initView, loadDataAndShowUi
 * and then registerListener in that order, since loading needs the views found by initView. The
 * model's id is the page index and its count is the last index. On the last page the dots are
 * hidden and the enter button is shown, and that button's click is supplied from outside through
 * setOnClick.
 */
package cn.dranevex.mobileoa.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dranevex.mobileoa.R;
import cn.dranevex.mobileoa.model.GuideModel;
import cn.dranevex.mobileoa.support.IInterfaceEvent;
import cn.dranevex.mobileoa.util.DensityUtil;

/**
 * GuideView
 */
public class GuideView extends LinearLayout implements IInterfaceEvent {
    private static final String TAG = GuideView.class.getSimpleName();
    public static final float radio = 1.5f;

    private ImageView mIvIcon;
    private TextView mTvTitle;
    private TextView mTvInfo;
    private LinearLayout mLlIndicate;
    private TextView mBtnEnter;

    private Context mContext;
    private GuideModel mModel;

    public GuideView(Context context, GuideModel model) {
        super(context);
        mContext = context;
        mModel = model;

        initView();
        loadDataAndShowUi();
        registerListener();
    }

    @Override
    public void initView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_guide_layout, this, true);
        mIvIcon = (ImageView) this.findViewById(R.id.iv_view_guide_icon);
        mTvTitle = (TextView) this.findViewById(R.id.tv_view_guide_title);
        mTvInfo = (TextView) this.findViewById(R.id.tv_view_guide_info);
        mLlIndicate = (LinearLayout) findViewById(R.id.ll_view_guide_indicate_root);
        mBtnEnter = (TextView) findViewById(R.id.btn_view_guide_enter);
    }

    @Override
    public void loadDataAndShowUi() {
        // The icon is set as the background, not the image source.
        mIvIcon.setBackgroundResource(mModel.getIcon());
        String title = mModel.getTitle();
        mTvTitle.setText(TextUtils.isEmpty(title) ? "" : title);
        String info = mModel.getInfo();
        mTvInfo.setText(TextUtils.isEmpty(info) ? "" : info);
        // Any page whose id differs from count shows dots, and the page whose id equals count
        // shows the button. Example: count 2 gives pages 0, 1 and 2, and only page 2 shows the
        // button.
        if (mModel.getId() != mModel.getCount()) {
            addIndicator();
            mLlIndicate.setVisibility(View.VISIBLE);
            mBtnEnter.setVisibility(View.GONE);
        } else {
            mLlIndicate.setVisibility(View.GONE);
            mBtnEnter.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void registerListener() {

    }

    /**
     * Builds count + 1 plain views because the loop runs from 0 through count inclusive; the dot
     * whose index equals the model id is drawn as the selected one.
     */
    private void addIndicator() {
        int margin = DensityUtil.dip2px(mContext, 3.5f);
        int selectedSize = DensityUtil.dip2px(mContext, 20f);
        int unSelectedSize = DensityUtil.dip2px(mContext, 8f);

        for (int i = 0; i <= mModel.getCount(); i++) {
            View view = new View(mContext);
            // The view is added first so the parent gives it LinearLayout.LayoutParams, which the
            // cast below relies on; the size changes then take effect through setLayoutParams.
            mLlIndicate.addView(view);
            LinearLayout.LayoutParams params = (LayoutParams) view.getLayoutParams();
            // The current page's dot is 20dp wide and 8dp high, and the others are 8dp squares;
            // all get a 3.5dp margin on every side.
            if (mModel.getId() == i) {
                view.setBackgroundResource(R.drawable.guide_selected_indicate_shape);
                params.width = selectedSize;
                params.height = unSelectedSize;
            } else {
                view.setBackgroundResource(R.drawable.guide_unselected_indicate_shape);
                params.width = unSelectedSize;
                params.height = unSelectedSize;
            }
            params.setMargins(margin, margin, margin, margin);
            view.setLayoutParams(params);
        }
    }

    /**
     * Only the enter button gets the listener, and it is visible only on the last page.
     */
    public void setOnClick(OnClickListener listener) {
        mBtnEnter.setOnClickListener(listener);
    }
}
