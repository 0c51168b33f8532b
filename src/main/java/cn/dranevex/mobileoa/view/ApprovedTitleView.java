/*
 * Horizontal title bar made of an icon and a text, inflated into this LinearLayout. The context
 * saved in init is reused by setIconLayout to convert sizes when a caller resizes the icon.
 */
package cn.dranevex.mobileoa.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dranevex.mobileoa.R;
import cn.dranevex.mobileoa.util.DensityUtil;

/**
 * 标题控件
 */

public class ApprovedTitleView extends LinearLayout {
    private View rootView;
    private TextView titleView;
    private ImageView iconView;
    /**
     * Only setIconLayout reads this, to pass it to DensityUtil.
     */
    private Context context;

    public ApprovedTitleView(Context context) {
        super(context);
        init(context);
    }

    public ApprovedTitleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    public ApprovedTitleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.approved_title_view, this);
        titleView = (TextView) rootView.findViewById(R.id.approved_title);
        iconView = (ImageView) rootView.findViewById(R.id.approved_icon);
    }

    public void setTitle(String string){
        titleView.setText(string);
    }

    public void setIconView(int resId){
        iconView.setImageResource(resId);
    }
    /**
     * Replaces the icon's layout params with a square whose side is size passed through
     * DensityUtil.dip2px, so size 40 gives dip2px(context, 40) on both sides. The 32 left margin
     * is set as raw pixels, unlike the size and the padding of 5 on every side, which both go
     * through dip2px.
     */
    public void setIconLayout(int size){
        int iconSize = DensityUtil.dip2px(context,size);
        LinearLayout.LayoutParams iconLayoutParams = new LayoutParams(iconSize,iconSize);
        iconLayoutParams.leftMargin = 32;
        iconView.setLayoutParams(iconLayoutParams);
        int padding = DensityUtil.dip2px(context,5);
        iconView.setPadding(padding,padding,padding,padding);
    }

}
