/*
 * Composite view that inflates a layout holding an image and a text label into itself, then
 * forwards its setters to those two children. All constructors chain to the three-argument one, so
 * the child lookups in init run only after inflation has attached them.
 */
package com.sellelor.uc.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.R;

/**
 * 自定义圆图标背景＋文字文字标题
 *
 */
public class CustomImageButton extends FrameLayout {
    private TextView contentTV;
    private ImageView bgIV;

    public CustomImageButton(Context context) {
        this(context, null);
    }

    public CustomImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.uc_common_image_button, this, true);
        init();
    }

    private void init() {
        contentTV = (TextView) findViewById(R.id.uc_common_imgbtn_tv);
        bgIV = (ImageView) findViewById(R.id.uc_common_imgbtn_iv);
    }

    public void setText(CharSequence content) {
        contentTV.setText(content);
    }

    /**
     * Overloads rather than overrides View.setBackground(Drawable): it changes the inner image's
     * source and leaves this frame's own background untouched.
     */
    public void setBackground(int resId) {
        bgIV.setImageResource(resId);
    }
}
