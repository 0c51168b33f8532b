/*
 * One entry in an approval record, built from approved_new_item_layout. It holds an image dot,
 * lines above and below it, and text views for approver name, email, submit note, state, time and
 * comment. Each setter writes one text view. The hide methods set GONE with no way back here, so a
 * reused instance keeps those parts hidden.
 */
package cn.dranevex.mobileoa.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dranevex.mobileoa.R;

public class ApprovedNewItemLayout extends LinearLayout {

    private View rootView;
    /**
     * A plain ImageView, so the dot takes its look from a background resource and not from a state
     * code.
     */
    private ImageView dotView;
    private View upLine;
    private View downLine;
    private TextView approvedPersonText;
    private TextView approvedPersonEmailText;
    private TextView stateText;
    private TextView approvedTimeText;
    private TextView approvedContentText;
    private TextView approvedSubmitText;

    public ApprovedNewItemLayout(Context context) {
        super(context);
        init(context);
    }

    public ApprovedNewItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ApprovedNewItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.approved_new_item_layout, this);
        dotView = (ImageView) rootView.findViewById(R.id.approved_solid_circle);
        upLine = rootView.findViewById(R.id.approved_up_line);
        downLine = rootView.findViewById(R.id.approved_down_line);
        approvedPersonText = (TextView) rootView.findViewById(R.id.approved_person_name);
        approvedPersonEmailText = (TextView) rootView.findViewById(R.id.approved_person_email);
        approvedSubmitText = (TextView) rootView.findViewById(R.id.approved_submit_text);
        stateText = (TextView) rootView.findViewById(R.id.approved_state_text);
        approvedTimeText = (TextView) rootView.findViewById(R.id.approved_time_text);
        approvedContentText = (TextView) rootView.findViewById(R.id.approved_content_text);
    }

    public void changeDotColor(int color) {
        // setBackgroundResource treats the int as a resource id, such as a drawable or color
        // resource, not as a raw color.
        dotView.setBackgroundResource(color);
    }

    public void hideUpLine() {
        upLine.setVisibility(GONE);
    }

    public void hideDownLine() {
        downLine.setVisibility(GONE);
    }

    public void setApprovedPersonEmailText(String approvedPersonTextStr) {
            approvedPersonEmailText.setText(approvedPersonTextStr);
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

    /**
     * Writes approved_submit_text, a view separate from the comment text, even though the
     * parameter name matches setApprovedContentText.
     */
    public void setApprovedSubmitText(String approvedContentTextStr) {
        approvedSubmitText.setText(approvedContentTextStr);
    }

    public void hideContentView() {
        // Hides only the comment text; the submit text keeps its visibility.
        approvedContentText.setVisibility(GONE);
    }

    public void setApprovedPersonTextColor(int resId) {
        // The int reaches setTextColor as a color value, not as a resource id.
        approvedPersonText.setTextColor(resId);
    }


    public void setStateTextColor(int resId) {
        stateText.setTextColor(resId);
    }

}
