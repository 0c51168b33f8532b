/*
 * A single line naming who is currently approving, with the names in bold, inflated from
 * approvaling_item_view. setTitleView composes the sentence from the names and a head count and
 * marks the names with a bold span.
 */
package cn.dranevex.mobileoa.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dranevex.mobileoa.R;

public class ApprovalingItemView extends RelativeLayout {

    private View rootView;
    private ImageView iconView;
    public TextView titleView;

    public ApprovalingItemView(Context context) {
        super(context);
        init(context);
    }

    public ApprovalingItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ApprovalingItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        rootView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.approvaling_item_view, this);
        iconView = (ImageView) rootView.findViewById(R.id.appvoal_title_icon);
        titleView = (TextView) rootView.findViewById(R.id.appvoal_title_content);
    }


    public void setTitleView(String titleStr, int count) {
        String s = "当前" + titleStr;
        // Only exactly 1 drops the count. Zero, negative and larger values all produce the 等N人
        // form.
        if (count == 1) {
            s = s + "正在审批中";
        } else {
            s = s + "等" + count + "人正在审批中";
        }
        SpannableString spanStr = new SpannableString(s);
        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
        // The prefix 当前 is two characters, so the span from 2 to 2 plus the name length covers
        // exactly titleStr. With titleStr "ABC" and count 3, the text is 当前ABC等3人正在审批中 and
        // characters 2 to 4 are bold. A null titleStr throws at length().
        spanStr.setSpan(styleSpan, 2, 2 + titleStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleView.setText(spanStr);
    }
}
