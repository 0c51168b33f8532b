/*
 * One entry in an approval record, built from approved_item_layout. It holds a SolidDotView dot,
 * lines above and below it, text views for approver name, state, time and comment, and a bottom
 * line. Callers fill the texts through setters and hide parts per entry. Each hide method sets
 * GONE and nothing here shows the view again, so a reused instance keeps those parts hidden.
 */
package cn.dranevex.mobileoa.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dranevex.mobileoa.R;

public class ApprovedItemLayout extends LinearLayout {

    private View rootView;
    private SolidDotView dotView;
    private View upLine;
    private View downLine;
    private TextView approvedPersonText;
    private TextView stateText;
    private TextView approvedTimeText;
    private TextView approvedContentText;
    /**
     * divideView and bottomLine are both found by approved_line, so they refer to the same view;
     * only divideView is reachable from outside.
     */
    public View divideView;
    private View bottomLine;

    public ApprovedItemLayout(Context context) {
        super(context);
        init(context);
    }

    public ApprovedItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ApprovedItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Inflating with this as root attaches the layout to this LinearLayout, and the finds
        // below search its children.
        rootView = LayoutInflater.from(context).inflate(R.layout.approved_item_layout, this);
        dotView = (SolidDotView) rootView.findViewById(R.id.approved_solid_circle);
        upLine = rootView.findViewById(R.id.approved_up_line);
        downLine = rootView.findViewById(R.id.approved_down_line);
        bottomLine = rootView.findViewById(R.id.approved_line);
        approvedPersonText = (TextView) rootView.findViewById(R.id.approved_person_name);
        stateText = (TextView) rootView.findViewById(R.id.approved_state_text);
        approvedTimeText = (TextView) rootView.findViewById(R.id.approved_time_text);
        approvedContentText = (TextView) rootView.findViewById(R.id.approved_content_text);
        divideView = rootView.findViewById(R.id.approved_line);
    }

    public void changeDotColor(int state) {
        // Passes the state code unchanged to SolidDotView.changeColor.
        dotView.changeColor(state);
    }

    public void hideUpLine() {
        upLine.setVisibility(GONE);
    }

    public void hideDownLine() {
        downLine.setVisibility(GONE);
    }

    public void setApprovedPersonText(String approvedPersonTextStr) {
        approvedPersonText.setText(approvedPersonTextStr);
    }

    public void setStateText(String stateTextStr) {
        stateText.setText(stateTextStr);
    }

    public void setApprovedTimeText(String approvedTimeTextStr) {
        approvedTimeText.setText(approvedTimeTextStr);
    }

    public void setApprovedContentText(String approvedContentTextStr) {
        approvedContentText.setText(approvedContentTextStr);
    }

    public void hideContentView() {
        // GONE also removes the comment's space from the layout, unlike INVISIBLE.
        approvedContentText.setVisibility(GONE);
    }

    public void setApprovedPersonTextColor(int resId) {
        // setTextColor takes a color value, so the int is used as a color, not looked up as a
        // resource id.
        approvedPersonText.setTextColor(resId);
    }


    public void setStateTextColor(int resId) {
        stateText.setTextColor(resId);
    }

}
