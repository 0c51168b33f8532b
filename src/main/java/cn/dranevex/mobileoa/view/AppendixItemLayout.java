/*
 * Shows a titled block of attachment rows for an approval flow. Each constructor inflates the
 * layout into this view and caches the title and content views. Callers then set the title and
 * append AppendixItemValueLayout rows, which appear in the order they are added.
 */
package cn.dranevex.mobileoa.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dranevex.mobileoa.R;

/**
 * 审批流程里附件备件
 * 
 * 
 */
public class AppendixItemLayout extends RelativeLayout
{

    private View rootView;

    private TextView titleText;

    private LinearLayout valueContent;

    public AppendixItemLayout(Context context)
    {
        super(context);
        init(context);
    }

    public AppendixItemLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public AppendixItemLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context)
    {
        // Because `this` is passed as the root, the layout's children are attached directly under
        // this RelativeLayout and inflate returns this view, so the lookups below search those new
        // children.
        rootView = LayoutInflater.from(context).inflate(R.layout.appendix_item_layout, this);
        titleText = (TextView) rootView.findViewById(R.id.appendix_item_title);
        valueContent = (LinearLayout) rootView.findViewById(R.id.appendix_item_content);
    }

    /**
     * 设置大标题
     *
     * @param title
     */
    public void setTitleText(String title)
    {
        titleText.setText(title);
    }

    /**
     * 添加单个文件明细
     *
     * @param appendixItemValueLayout
     */
    public void addItem(AppendixItemValueLayout appendixItemValueLayout)
    {
        // Each call appends after the existing rows, and this class has no method to remove them,
        // so setting up the same data twice shows every row twice.
        valueContent.addView(appendixItemValueLayout);
    }

}
