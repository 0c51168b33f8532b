/*
 * One attachment row, made of a file-name text and a divider view, inflated into this LinearLayout
 * by whichever constructor runs. Callers set the name, and can hide the divider for a row that
 * should show no separator line.
 */
package cn.dranevex.mobileoa.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dranevex.mobileoa.R;

/**
 * 审批流程里附件备件
 * 
 * 
 */
public class AppendixItemValueLayout extends LinearLayout
{

    private View rootView;

    private TextView appdendixContentText;

    private View divideView;

    public AppendixItemValueLayout(Context context)
    {
        super(context);
        init(context);
    }

    public AppendixItemValueLayout(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public AppendixItemValueLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context)
    {
        // Passing `this` as the root attaches the layout's children to this view, and inflate
        // returns this view, so rootView is the row itself.
        rootView = LayoutInflater.from(context).inflate(R.layout.appendix_item_value_layout, this);
        appdendixContentText = (TextView) rootView.findViewById(R.id.appendix_item_value_content);
        divideView = rootView.findViewById(R.id.appendix_item_divide);
    }

    /**
     * 设置文件名
     *
     * @param appdendixContent
     */
    public void setAppdendixContentText(String appdendixContent)
    {
        appdendixContentText.setText(appdendixContent);
    }

    /**
     * 隐藏分割线
     */
    public void hiddenDivide()
    {
        // GONE rather than INVISIBLE, so the divider also gives up its space in the layout.
        // Nothing in this class makes it visible again once hidden.
        divideView.setVisibility(GONE);
    }

}
