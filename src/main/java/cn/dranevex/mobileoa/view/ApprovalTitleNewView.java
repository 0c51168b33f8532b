/*
 * A header built from approval_title_new_view, with a title and a clickable arrow that turns up
 * and back using property animators. Each arrow click flips isShow before notifying the callback,
 * so the first click reports false, the reverse of the other title views. Arrow clicks do nothing
 * until setArrowViewClick installs the listener, and the callback field is read at click time.
 */
package cn.dranevex.mobileoa.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dranevex.mobileoa.R;

public class ApprovalTitleNewView  extends RelativeLayout {

    private View rootView;
    private TextView titleView;
    private ImageView arrowView;
    private Context context;
    /**
     * True while the arrow rests at 0 degrees; the next click then rotates it to -180.
     */
    private boolean isShow = true;
    private ApprovalArrowCallback approvalArrowCallback;

    public ApprovalTitleNewView(Context context) {
        super(context);
        this.context = context;
        init(context);
    }

    public ApprovalTitleNewView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context);
    }

    public ApprovalTitleNewView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(context);
    }

    private void init(Context context) {
        rootView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.approval_title_new_view, this);
        titleView = (TextView) rootView.findViewById(R.id.appvoal_title_content);
        arrowView = (ImageView) rootView.findViewById(R.id.approval_title_arrow);
    }


    public void setTitleView(String titleStr) {
        titleView.setText(titleStr);
    }

    public void setLayoutBackground(int resId) {
        setBackgroundColor(resId);
    }

    // 箭头从 0 度转到 -180 度
    private void startUpAnimator(ImageView expand_icon) {
        // Animates the view's own rotation property, so the arrow stays at -180 after the 200 ms
        // run without any fill setting. The down animator returns it to 0.
        ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(
                expand_icon, "rotation", 0f, -180f);
        rotationAnimator.setDuration(200);
        rotationAnimator.start();
    }

    // 箭头从 -180 度转回 0 度
    private void startDownAnimator(ImageView expand_icon) {
        ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(
                expand_icon, "rotation", -180f, 0f);
        rotationAnimator.setDuration(200);
        rotationAnimator.start();
    }

    public void changeBgColor(int color) {
        rootView.setBackgroundColor(color);
    }

    /**
     * Only installs the listener. The arrow's visibility stays as the layout set it, unlike
     * setArrowViewVisibility in the other title views.
     */
    public void setArrowViewClick() {
        arrowView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isShow) {
                    startUpAnimator(arrowView);
                } else {
                    startDownAnimator(arrowView);
                }
                // Flipped before the callback. Starting from true, the first click turns the arrow
                // to -180 and reports false; the second turns it back and reports true.
                isShow = !isShow;
                Log.d("ApprovalTitleNewView fox","isShow:"+isShow);

                if (approvalArrowCallback != null) {
                    approvalArrowCallback.arrowCallback(isShow);
                }

            }
        });
    }

    public interface ApprovalArrowCallback {
        void arrowCallback(boolean isShow);
    }

    public void setApprovalArrowCallback(ApprovalArrowCallback approvalArrowCallback) {
        this.approvalArrowCallback = approvalArrowCallback;
    }

}
