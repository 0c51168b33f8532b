/*
 * A header-style row with an avatar, a title and subtitle pair or a single title, and a select
 * mark, built from its own inflated layout. Callers configure it only through setters.
 * setBackgroundColor is overridden so that colour is applied to the inner item area rather than to
 * the bar itself. MemberSelectView uses it both as the organization-picker row and as the
 * no-assign row.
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

public class OrganizationSelectBar extends RelativeLayout {
    private static final String TAG = "OrganizationSelectBar";

    private RelativeLayout orgAreaRL;
    private ImageView avatarIV;
    private TextView titleTV;
    private TextView singleTitleTV;
    private ImageView selectIV;
    private TextView subtitleTV;

    public OrganizationSelectBar(Context context) {
        this(context, null);
    }

    public OrganizationSelectBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OrganizationSelectBar(Context context, AttributeSet attrs, int defStyleAttrs) {
        super(context, attrs, defStyleAttrs);
        // Attaching the inflated layout to this bar is what lets init find its child views by id.
        LayoutInflater.from(context).inflate(R.layout.ts_organization_select_bar, this, true);
        init();
    }

    private void init() {
        orgAreaRL = (RelativeLayout) findViewById(R.id.ts_common_item_view);
        avatarIV = (ImageView) findViewById(R.id.ts_common_item_avatar_iv);
        titleTV = (TextView) findViewById(R.id.ts_common_item_title_tv);
        subtitleTV = (TextView) findViewById(R.id.ts_common_item_subtitle_tv);
        singleTitleTV = (TextView) findViewById(R.id.ts_common_item_title_single_tv);
        selectIV = (ImageView) findViewById(R.id.ts_common_item_select_iv);
    }

    /**
     * The avatar can be loaded from a URL through AvatarUtil, or set from a resource id or a
     * bitmap.
     */
    public void setAvatar(String avatarUrl) {
        AvatarUtil.setAvatar(avatarIV, avatarUrl);
    }

    public void setAvatar(int resId) {
        avatarIV.setImageResource(resId);
    }

    public void setAvatar(Bitmap bitmap) {
        avatarIV.setImageBitmap(bitmap);
    }

    /**
     * Makes both the title and the subtitle views visible, but sets text only on the title.
     */
    public void setTitle(CharSequence title) {
        titleTV.setVisibility(VISIBLE);
        subtitleTV.setVisibility(VISIBLE);
        titleTV.setText(title);
    }

    public void setTitleColor(int color) {
        titleTV.setTextColor(color);
    }

    @Override
    public void setBackgroundColor(int color) {
        orgAreaRL.setBackgroundColor(color);
    }

    /**
     * Uses a separate view from setTitle, so a row normally calls only one of the two.
     */
    public void setSingleTitle(CharSequence title) {
        singleTitleTV.setVisibility(VISIBLE);
        singleTitleTV.setText(title);
    }

    public ImageView getAvatarIV() {
        return avatarIV;
    }

    /**
     * False uses GONE, so the mark takes no space in the row.
     */
    public void setSelectMarkVisible(boolean visible) {
        selectIV.setVisibility(visible ? VISIBLE : GONE);
    }
}
