/*
 * Lists menu entries as a column of tappable text rows in a bottom-anchored dialog. A tap reports
 * the chosen entry to a listener, together with the keyCode the dialog was built with. The rows
 * and the dividers between them are created in code from the items list in initViews. A row tap
 * does not dismiss the dialog, so the listener decides whether it closes, while the cancel view
 * dismisses it.
 */
package cn.dranevex.mobileoa.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dranevex.mobileoa.R;
import cn.dranevex.mobileoa.model.SpyjMenuKVItemModel;
import cn.dranevex.mobileoa.util.DensityUtil;

import java.util.List;

public class ApprovalMoreDialog extends cn.dranevex.mobileoa.ui.dialog.base.BaseDialog {
    private LinearLayout mItemLayout;
    /**
     * May be null or empty, in which case no rows are added and only the cancel view shows.
     */
    private List<SpyjMenuKVItemModel> items;
    private TextView cancelDialog;
    private ApprovalMoreDialogListener approvalMoreDialogListener;
    /**
     * Passed back unchanged in each onMoreClick call, so a listener can tell which menu the dialog
     * was opened for.
     */
    private String keyCode;

    public ApprovalMoreDialog(Context context) {
        super(context, Gravity.BOTTOM, 1.0f, 0.7f);
    }

    public ApprovalMoreDialog(Context context, String keyCode, List<SpyjMenuKVItemModel> items) {
        this(context);
        this.items = items;
        this.keyCode = keyCode;
    }

    @Override
    protected void initViews() {
        mItemLayout = (LinearLayout) layoutView.findViewById(R.id.item_layout);
        cancelDialog = (TextView) layoutView.findViewById(R.id.dialog_approval_cancel);
        if (items != null && items.size() > 0) {
            TextView itemText;
            View view;
            // Each pass adds one row and, except after the last item, one divider; three items
            // give row, divider, row, divider, row.
            for (int i = 0; i < items.size(); i++) {
                // Each click listener captures its own item through this final local.
                final SpyjMenuKVItemModel item = items.get(i);
                itemText = new TextView(context);
                // Row height is 50dp, converted to pixels for the screen density.
                itemText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 50)));
                itemText.setGravity(Gravity.CENTER);
                itemText.setTextSize(14);
                itemText.setTextColor(Color.parseColor("#0099E6"));
                itemText.setBackgroundColor(context.getResources().getColor(android.R.color.white));
                itemText.setText(item.label);
                mItemLayout.addView(itemText);

                if (i != items.size() - 1) {
                    view = new View(context);
                    // Divider height is 2 raw pixels, not dp.
                    view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));
                    view.setBackgroundColor(Color.parseColor("#EBF2F5"));
                    mItemLayout.addView(view);
                }

                itemText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is read at click time, so one set after the rows are built
                        // still gets taps; with none set, taps do nothing.
                        if (approvalMoreDialogListener != null) {
                            approvalMoreDialogListener.onMoreClick(keyCode, item);
                        }
                    }
                });
            }
        }

    }

    @Override
    protected void initListeners() {
        // Relies on initViews having assigned cancelDialog first.
        cancelDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_approval_more;
    }


    @Override
    protected void onTouchOutside() {

    }

    @Override
    protected void onBackKeyPressed() {

    }

    public void setApprovalMoreDialogListener(ApprovalMoreDialogListener approvalMoreDialogListener) {
        this.approvalMoreDialogListener = approvalMoreDialogListener;
    }

    /**
     * Receives the keyCode given to the constructor and the tapped item.
     */
    public interface ApprovalMoreDialogListener {
        void onMoreClick(String keyCode, SpyjMenuKVItemModel item);
    }
}
