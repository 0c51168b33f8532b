/*
 * A plain-text line naming who is currently approving, inflated from approvaling_new_item_view.
 * setTitleView trims the name list at its last separator and adds the head count.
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

public class ApprovalingNewItemView extends RelativeLayout {

    private View rootView;
    public TextView titleView;

    public ApprovalingNewItemView(Context context) {
        super(context);
        init(context);
    }

    public ApprovalingNewItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ApprovalingNewItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        rootView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.approvaling_new_item_view, this);
        titleView = (TextView) rootView.findViewById(R.id.appvoal_title_content);
    }


    public void setTitleView(String titleStr, int count) {
        // Keeps only the text before the last 、. "A、B、" gives 当前A、B, and "A、B" gives 当前A. With no
        // 、, lastIndexOf returns -1 and substring throws StringIndexOutOfBoundsException.
        String s = "当前" + titleStr.substring(0,titleStr.lastIndexOf("、"));
        // Exactly 1 omits the count; any other value, including 0, is written as 等N人.
        if (count == 1) {
            s = s + "正在审批中";
        } else {
            s = s + "等" + count + "人正在审批中";
        }

        titleView.setText(s);
    }
}
