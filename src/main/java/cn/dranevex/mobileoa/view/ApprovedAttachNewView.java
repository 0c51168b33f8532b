/*
 * Wraps approved_attach_new_layout as a row whose only settable content is its title text.
 */
package cn.dranevex.mobileoa.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dranevex.mobileoa.R;

public class ApprovedAttachNewView extends RelativeLayout {

    private View rootView;
    private TextView itemTitleView;

    public ApprovedAttachNewView(Context context) {
        super(context);
        init(context);
    }

    public ApprovedAttachNewView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ApprovedAttachNewView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        rootView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.approved_attach_new_layout, this);
        // Only item_title is looked up, so every other part of the inflated layout stays as the
        // XML defines it.
        itemTitleView = (TextView) rootView.findViewById(R.id.item_title);
    }

    public void setItemTitle(String itemTitle) {
        itemTitleView.setText(itemTitle);
    }
}
