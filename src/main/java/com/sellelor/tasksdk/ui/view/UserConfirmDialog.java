/*
 * Shows a centered, fixed-size confirm dialog with a caller-supplied message and confirm and
 * cancel buttons. The constructor only stores the message and listeners. onCreate inflates
 * ts_common_user_confirm_dialog, fills in the message and labels, wires both buttons to this
 * dialog and then sizes the window. Either button closes the dialog before calling its listener.
 */
package com.sellelor.tasksdk.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.sellelor.base.util.DimenUtil;
import com.sellelor.tasksdk.R;

public class UserConfirmDialog extends AlertDialog implements View.OnClickListener {

    private Context mContext;
    private TextView mMessageTV;
    private Button mPositiveBTN;
    private TextView mPositiveTV;
    private Button mNegativeBTN;
    private TextView mNegativeTV;

    /**
     * A null message keeps whatever text the layout defines.
     */
    private String mMessage;
    private View.OnClickListener onPositiveClickListener;
    private View.OnClickListener onNegativeClickListener;

    public UserConfirmDialog(Context context, String message, View.OnClickListener positiveClickListener,
                             View.OnClickListener negativeClickListener) {
        super(context, R.style.UserConfirmDialog);
        mContext = context;
        mMessage = message;
        onPositiveClickListener = positiveClickListener;
        onNegativeClickListener = negativeClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = View.inflate(mContext,R.layout.ts_common_user_confirm_dialog,null);
        setContentView(view);
        initView(view);

        // 规定大小
        Window dialogWindow = getWindow();

        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值

        p.gravity = Gravity.CENTER; // 代表在屏幕的正中间
        // Height 163 and width 275 go through DimenUtil.dip2px with the dialog's context, so this
        // window is shorter than the apply dialog's, which uses 236.
        p.height = DimenUtil.dip2px(mContext, 163);
        p.width = DimenUtil.dip2px(mContext, 275);
        dialogWindow.setAttributes(p);
    }

    private void initView(View contentView) {
        mMessageTV = (TextView) contentView.findViewById(R.id.ts_task_transfer_manager_message_tv);

        mPositiveBTN = (Button) contentView.findViewById(R.id.ts_task_transfer_manager_positive_btn);
        mPositiveTV = (TextView) contentView.findViewById(R.id.ts_task_transfer_manager_positive_tv);

        mNegativeBTN = (Button) contentView.findViewById(R.id.ts_task_transfer_manager_negative_btn);
        mNegativeTV = (TextView) contentView.findViewById(R.id.ts_task_transfer_manager_negative_tv);

        if(mMessage != null){
            mMessageTV.setText(mMessage);
        }
        // Both labels come from string resources and replace any text in the layout.
        mPositiveTV.setText(R.string.ts_common_confirm);
        mNegativeTV.setText(R.string.ts_common_cancel);

        mPositiveBTN.setOnClickListener(this);
        mNegativeBTN.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The view id picks the button; a null listener leaves that button as a plain close
        // action.
        if (v.getId() == R.id.ts_task_transfer_manager_positive_btn) {
            dismiss();

            if (onPositiveClickListener != null) {
                onPositiveClickListener.onClick(v);
            }
        } else if (v.getId() == R.id.ts_task_transfer_manager_negative_btn) {
            dismiss();

            if (onNegativeClickListener != null) {
                onNegativeClickListener.onClick(v);
            }
        }
    }

    /**
     * Multiplies by the system display density and adds 0.5 without truncating: 24 at density 1.5
     * gives 36.5.
     */
    public static float dip2px(float dpValue) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;

        return dpValue * scale + 0.5f;
    }
}
