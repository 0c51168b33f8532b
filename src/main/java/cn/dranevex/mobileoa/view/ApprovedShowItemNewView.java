/*
 * Row view that inflates its layout straight into itself and fills a title text and a content
 * text. Callers set both strings after construction and may drop the divider line, for example on
 * the last row of a group.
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

/**
 * 标题 + 内容 的显示控件
 */

public class ApprovedShowItemNewView extends RelativeLayout {

    private View rootView;
    private TextView itemTitleView;
    private TextView itemContentView;
    private View divideView;

    public ApprovedShowItemNewView(Context context) {
        super(context);
        init(context);

    }

    public ApprovedShowItemNewView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ApprovedShowItemNewView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Every constructor runs this, so the three child lookups exist before any setter can be
     * called. Inflating with this as the root makes the layout's views children of this row.
     */
    private void init(Context context){
        rootView = LayoutInflater.from(context).inflate(R.layout.approved_show_item_new_layout, this);

        itemTitleView = (TextView) rootView.findViewById(R.id.item_title);
        itemContentView = (TextView) rootView.findViewById(R.id.item_content);
        divideView = rootView.findViewById(R.id.show_item_divide);
    }


    public void setItemTitle(String string){
        itemTitleView.setText(string);
    }
    public void setItemContent(String string){
        itemContentView.setText(string);
    }
    /**
     * GONE rather than INVISIBLE, so the divider also stops taking up height.
     */
    public void hiddenDivide(){
        divideView.setVisibility(GONE);
    }
}
