/*
 * A result title and a result text from approved_view_layout, both exposed as public fields.
 * Callers set their text and style directly, since no setters exist.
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

public class ApprovedResultView extends LinearLayout {

    private View rootView;
    public TextView titleView;
    public TextView resultView;

    public ApprovedResultView(Context context) {
        super(context);
        init(context);
    }

    public ApprovedResultView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ApprovedResultView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Inflating into this returns this, so the LinearLayout cast matches the class and
        // rootView is the view itself.
        rootView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.approved_view_layout, this);
        titleView = (TextView) rootView.findViewById(R.id.appvoal_result_title);
        resultView = (TextView) rootView.findViewById(R.id.appvoal_result_text);
    }

}
