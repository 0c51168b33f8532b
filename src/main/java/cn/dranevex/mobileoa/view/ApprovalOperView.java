/*
 * A bar of approval action buttons, with an optional "more" icon that opens a dialog of further
 * options. addItem only builds and stores each button, and showItems then adds all stored buttons
 * to the bar. The more icon, once enabled by setApprovalMoreVisibility, creates an
 * ApprovalMoreDialog on each tap. Button taps and the dialog both report through the single
 * ApprovalMoreDialogListener, which is read at tap time, so it may be set after the items are
 * built. dismissDialog closes the latest dialog if it is still showing.
 */
package cn.dranevex.mobileoa.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dranevex.mobileoa.R;
import cn.dranevex.mobileoa.model.SpyjMenuKVItemModel;
import cn.dranevex.mobileoa.ui.dialog.ApprovalMoreDialog;

import java.util.ArrayList;
import java.util.List;

public class ApprovalOperView extends LinearLayout
{
    private View rootView;

    private Context context;

    private ImageView approvalMoreView;

    private LinearLayout approvalLayout;

    private ApprovalMoreDialog approvalMoreDialog;

    private ApprovalMoreDialog.ApprovalMoreDialogListener approvalMoreDialogListener;

    /**
     * Created by the first addItem call, so addItem must run at least once before showItems.
     */
    private List<RelativeLayout> lists;

    public ApprovalOperView(Context context)
    {
        super(context);
        init(context);
    }

    public ApprovalOperView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public ApprovalOperView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context)
    {
        this.context = context;
        rootView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.approval_oper_view, this);
        approvalMoreView = (ImageView) rootView.findViewById(R.id.appvoal_more);
        approvalLayout = (LinearLayout) rootView.findViewById(R.id.approval_oper_layout);
    }

    /**
     * Each button gets an equal share of the bar through weight 1. A 1px white separator is added
     * unless length equals count - 1. For example, with count 3, the calls passing length 0 and 1
     * get a separator and the call passing 2 does not.
     */
    public void addItem(final String title, final SpyjMenuKVItemModel model, int color, int length, int count)
    {
        if (lists == null) lists = new ArrayList<>();

        RelativeLayout rootLayout = new RelativeLayout(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1;
        rootLayout.setLayoutParams(layoutParams);
        rootLayout.setBackgroundColor(color);

        TextView textView = new TextView(context);
        textView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(16);
        textView.setTextColor(0xFFFFFFFF);
        if (!TextUtils.isEmpty(model.label)) {
            // Labels longer than five characters keep their first five and gain "...", so a
            // seven-character label shows five characters followed by "...". A null or empty label
            // leaves the button blank.
            if (model.label.length() > 5)
                textView.setText(model.label.substring(0, 5) + "...");
            else textView.setText(model.label);
        }
        rootLayout.addView(textView);

        if (length != count - 1) {
            View leftView = new View(context);
            // The separator has no alignment rule, so RelativeLayout places it at the button's
            // top-left edge.
            leftView.setLayoutParams(new RelativeLayout.LayoutParams(1, RelativeLayout.LayoutParams.MATCH_PARENT));
            leftView.setBackgroundColor(0xFFFFFFFF);
            rootLayout.addView(leftView);
        }

        // The listener field is read at tap time, so a listener set after addItem still receives
        // the button's title and model.
        rootLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (approvalMoreDialogListener != null)
                    approvalMoreDialogListener.onMoreClick(title, model);
            }
        });
        // Kept off screen until showItems adds it to the bar.
        lists.add(rootLayout);
    }

    public void showItems(){
        // Adds the buttons in reverse, so the last one stored appears first in the bar. A second
        // call would re-add views that already have a parent, which Android rejects with an
        // exception.
        for (int i = lists.size() - 1; i >= 0; i--) {
            approvalLayout.addView(lists.get(i));
        }
    }

    public void setApprovalMoreVisibility(final String title, final List<SpyjMenuKVItemModel> list)
    {
        // Only ever shows the icon. Every tap builds a fresh dialog from the title and list
        // captured here, and keeps it for dismissDialog.
        approvalMoreView.setVisibility(View.VISIBLE);
        approvalMoreView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                approvalMoreDialog = new ApprovalMoreDialog(context, title, list);
                // Passes the listener current at tap time, so the dialog reports through the same
                // callback as the bar's buttons.
                approvalMoreDialog.setApprovalMoreDialogListener(approvalMoreDialogListener);
                approvalMoreDialog.show();
            }
        });
    }

    public void setApprovalMoreDialogListener(ApprovalMoreDialog.ApprovalMoreDialogListener listener)
    {
        this.approvalMoreDialogListener = listener;
    }

    public void dismissDialog()
    {
        // Does nothing if the icon was never tapped or the latest dialog is already closed.
        if (approvalMoreDialog != null && approvalMoreDialog.isShowing())
        {
            approvalMoreDialog.dismiss();
        }
    }

}
