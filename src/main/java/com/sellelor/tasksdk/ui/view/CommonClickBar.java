/*
 * A row with an avatar, a title and a detail arrow, inflated into itself when constructed. init
 * looks the three children up once, and the setters then change them directly. The avatar can come
 * from a URL through AvatarUtil, from a resource id or from a bitmap.
 */
package com.sellelor.tasksdk.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.util.AvatarUtil;

public class CommonClickBar extends RelativeLayout {
    private static final String TAG = "CommonClickBar";

    private ImageView avatarIV;
    private TextView titleTV;
    private ImageView detailArrow;

    public CommonClickBar(Context context) {
        this(context, null);
    }

    public CommonClickBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The int is passed through as RelativeLayout's third constructor argument. init must run
     * after inflation so the child ids can be found.
     */
    public CommonClickBar(Context context, AttributeSet defStyleAttr, int defStyleRes) {
        super(context, defStyleAttr, defStyleRes);
        LayoutInflater.from(context).inflate(R.layout.ts_common_click_bar, this, true);
        init();
    }

    private void init() {
        avatarIV = (ImageView) findViewById(R.id.ts_common_item_avatar_iv);
        titleTV = (TextView) findViewById(R.id.ts_common_item_title_tv);
        detailArrow = (ImageView) findViewById(R.id.ts_common_item_detail_iv);
    }

    public void setAvatar(String url) {
        AvatarUtil.setAvatar(avatarIV, url);
    }

    public void setAvatar(int resId) {
        avatarIV.setImageResource(resId);
    }

    public void setAvatar(Bitmap bitmap) {
        avatarIV.setImageBitmap(bitmap);
    }

    public void setTitle(CharSequence title) {
        titleTV.setText(title);
    }

    public void setTitleColor(int color){
        titleTV.setTextColor(color);
    }

    public void setDetailIconVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden arrow takes up no space in the row.
        detailArrow.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Exposes the avatar view for changes the setters do not cover.
     */
    public ImageView getAvatarIV() {
        return avatarIV;
    }

    public void setAvatarVisible(boolean visible) {
        avatarIV.setVisibility(visible ? VISIBLE : GONE);
    }

}
