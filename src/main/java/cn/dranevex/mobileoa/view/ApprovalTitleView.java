/*
 * A header for the approval detail built from approval_title_view, with a replaceable icon, a
 * title and an arrow. The icon and arrow each keep a boolean that is passed to their callback and
 * then flipped on every click. setIconViewClick and setArrowViewVisibility must be called before
 * those clicks do anything. Callbacks are read when the click happens, so registration order does
 * not matter.
 */
package cn.dranevex.mobileoa.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dranevex.mobileoa.R;
import cn.dranevex.mobileoa.util.DensityUtil;

/**
 * 审批详情的标题view : 可更换头像的view
 */
public class ApprovalTitleView extends RelativeLayout {

    private View rootView;
    private ImageView iconView;
    private TextView titleView;
    private ImageView arrowView;
    private Context context;
    /**
     * Arrow state before the next click. True means the next click turns the arrow 0 to 180
     * degrees and reports true.
     */
    private boolean isShow = true;
    private ApprovalArrowCallback approvalArrowCallback;
    private ApprovalTitleCallback approvalTitleCallback;
    /**
     * Starts false, so icon clicks report false, true, false, and so on.
     */
    private boolean isTitleShow = false;

    public ApprovalTitleView(Context context) {
        super(context);
        this.context = context;
        init(context);
    }

    public ApprovalTitleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context);
    }

    public ApprovalTitleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(context);
    }

    private void init(Context context) {
        // Inflating into this returns this, so rootView is this RelativeLayout and the cast cannot
        // fail.
        rootView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.approval_title_view, this);
        iconView = (ImageView) rootView.findViewById(R.id.appvoal_title_icon);
        titleView = (TextView) rootView.findViewById(R.id.appvoal_title_content);
        arrowView = (ImageView) rootView.findViewById(R.id.approval_title_arrow);
    }

    public void setIconView(int resId) {
        iconView.setImageResource(resId);
    }

    public void setTitleView(String titleStr) {
        titleView.setText(titleStr);
    }

    /**
     * The int is handed to setBackgroundColor and so acts as a color value, not a resource id.
     */
    public void setLayoutBackground(int resId) {
        setBackgroundColor(resId);
    }

    public void setIconViewClick() {
        iconView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (approvalTitleCallback != null) {
                    approvalTitleCallback.titleCallback(isTitleShow);
                }
                isTitleShow = !isTitleShow;
            }
        });
    }

    //旋转的动画
    private RotateAnimation getRotateAnimation(float fromDegrees, float toDegrees) {
        // Rotates about the arrow's centre. fillAfter holds the final angle, because a view
        // animation alone would let the arrow return to its original drawing when the 200 ms run
        // ends.
        RotateAnimation rotate = new RotateAnimation(fromDegrees, toDegrees,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setFillAfter(true);
        rotate.setDuration(200);
            /* 设置一个动画的插入器来影响动画的速率-匀速*/
        rotate.setInterpolator(new LinearInterpolator());
        return rotate;
    }

    public void setIconLayout(int dp) {
        // The same dp argument gives both width and height through dip2px. The 32 left margin is
        // not converted, and the 5 padding per side is converted.
        LayoutParams layoutParams = new LayoutParams(DensityUtil.dip2px(context, dp), DensityUtil.dip2px(context, dp));
        layoutParams.leftMargin = 32;
        layoutParams.addRule(CENTER_VERTICAL);
        iconView.setLayoutParams(layoutParams);
        iconView.setPadding(DensityUtil.dip2px(context, 5), DensityUtil.dip2px(context, 5), DensityUtil.dip2px(context, 5), DensityUtil.dip2px(context, 5));
    }

    public void changeBgColor(int color) {
        rootView.setBackgroundColor(color);
    }

    /**
     * Makes the arrow visible and attaches its listener. A repeat call swaps in a new listener but
     * keeps isShow.
     */
    public void setArrowViewVisibility() {
        arrowView.setVisibility(VISIBLE);
        arrowView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isShow) {
                    arrowView.startAnimation(getRotateAnimation(0f, 180f));
                } else {
                    arrowView.startAnimation(getRotateAnimation(180f, 0f));
                }
                // Reports the state before the flip, so a listener sees true on the first click
                // and false on the second.
                if (approvalArrowCallback != null) {
                    approvalArrowCallback.arrowCallback(isShow);
                }
                isShow = !isShow;
            }
        });
    }

    public interface ApprovalArrowCallback {
        void arrowCallback(boolean isShow);
    }

    public interface ApprovalTitleCallback {
        void titleCallback(boolean isShow);
    }

    public void setApprovalTitleCallback(ApprovalTitleCallback approvalTitleCallback) {
        this.approvalTitleCallback = approvalTitleCallback;
    }

    public void setApprovalArrowCallback(ApprovalArrowCallback approvalArrowCallback) {
        this.approvalArrowCallback = approvalArrowCallback;
    }

}
