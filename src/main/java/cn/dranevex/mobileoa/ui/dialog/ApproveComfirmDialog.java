/*
 * Builds a centered confirm and cancel dialog from the approve-confirm layout, whose title setText
 * fills with a fixed prompt around the caller's text. The views exist only after onCreate, so
 * setText and getmConfirmText need the dialog to have been shown. The caller wires the confirm
 * action, and cancel dismisses.
 */
package cn.dranevex.mobileoa.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.dranevex.mobileoa.R;

public class ApproveComfirmDialog extends Dialog {
    private Activity context;
    private TextView mTitleText;
    private TextView mConfirmText;
    private TextView mCancelBtn;

    public ApproveComfirmDialog(Activity context) {
        super(context, R.style.MyDialogStyle);
        this.context = context;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final View v = View.inflate(context, R.layout.dialog_approve_confirm_layout, null);
        setContentView(v);
        mTitleText = (TextView) v.findViewById(R.id.tv_tittle);
        mConfirmText = (TextView) v.findViewById(R.id.tv_confirm);
        mCancelBtn = (TextView) v.findViewById(R.id.tv_cancel);

        // 设置窗口显示的位置
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams l = dialogWindow.getAttributes();
        l.gravity = Gravity.CENTER;

        // Touches outside the window do not close the dialog.
        setCanceledOnTouchOutside(false);
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    /**
     * Callers attach the confirm action to this view; it is null before onCreate.
     */
    public TextView getmConfirmText() {
        return mConfirmText;
    }

    public void setmConfirmText(TextView mConfirmText) {
        this.mConfirmText = mConfirmText;
    }

    /**
     * For example, setText("3") sets the title to the fixed prefix, then 3, then the fixed suffix
     * ending in a question mark.
     */
    public void setText(String name) {
        String tittle = "确认是否同意这" + name + "项审批?";
        mTitleText.setText(tittle);
    }
}
