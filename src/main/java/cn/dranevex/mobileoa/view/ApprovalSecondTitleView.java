/*
 * A collapsible section header built from approval_sec_title_view, with an icon, a title, an arrow
 * and a bottom divider. Clicking the arrow rotates it half a turn and passes the current isShow
 * value to the arrow callback before flipping it. Clicking the icon passes the current isTitleShow
 * value to the title callback before flipping it. Neither click does anything until
 * setArrowViewVisibility or setIconViewClick installs its listener. Each callback field is read
 * when the click happens, so callbacks may be registered before or after those calls.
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

public class ApprovalSecondTitleView extends RelativeLayout {

    private View rootView;
    private ImageView iconView;
    private TextView titleView;
    private ImageView arrowView;
    /**
     * Public so callers can hide or restyle the bottom divider directly; no method here touches it
     * after init.
     */
    public View divideView;
    private Context context;
    /**
     * Arrow state before the next click. While true, the next click rotates 0 to 180 degrees and
     * reports true, and the flag then becomes false.
     */
    private boolean isShow = true;
    private ApprovalArrowCallback approvalArrowCallback;
    private ApprovalTitleCallback approvalTitleCallback;
    /**
     * Starts false, so the first icon click reports false and the second reports true.
     */
    private boolean isTitleShow = false;

    public ApprovalSecondTitleView(Context context) {
        super(context);
        this.context = context;
        init(context);
    }

    public ApprovalSecondTitleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context);
    }

    public ApprovalSecondTitleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(context);
    }

    private void init(Context context) {
        // Inflating with this as the root attaches the layout and returns this, so the cast to
        // RelativeLayout holds and rootView is the view itself.
        rootView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.approval_sec_title_view, this);
        iconView = (ImageView) rootView.findViewById(R.id.appvoal_title_icon);
        titleView = (TextView) rootView.findViewById(R.id.appvoal_title_content);
        arrowView = (ImageView) rootView.findViewById(R.id.approval_title_arrow);
        divideView = rootView.findViewById(R.id.bottom_divide_line);
    }

    public void setIconView(int resId) {
        iconView.setImageResource(resId);
    }

    public void setTitleView(String titleStr) {
        titleView.setText(titleStr);
    }

    /**
     * The int goes straight to setBackgroundColor, so it is applied as a color value and not
     * looked up as a resource.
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
        // The pivot is at half the arrow's width and height, so it spins in place. fillAfter keeps
        // the end angle once the 200 ms run ends; without it the arrow would return to its layout
        // orientation.
        RotateAnimation rotate = new RotateAnimation(fromDegrees, toDegrees,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setFillAfter(true);
        rotate.setDuration(200);
            /* 设置一个动画的插入器来影响动画的速率-匀速*/
        rotate.setInterpolator(new LinearInterpolator());
        return rotate;
    }

    public void setIconLayout(int dp) {
        // Width and height both come from dip2px of the same argument, giving a square icon. The
        // left margin of 32 is used as given, while the padding of 5 on each side goes through
        // dip2px.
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
     * Shows the arrow and installs its click listener. Calling it again replaces the listener but
     * keeps the current isShow.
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
                // The callback sees the state before the flip: the first click reports true, the
                // second false.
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
