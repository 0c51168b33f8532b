/*
 * Shows a centered dialog built from the approve-confirm layout, with a title, a confirm view and
 * a cancel view. The views are looked up only in onCreate, so setText and getmConfirmText work
 * only once the dialog has been shown. Callers attach the confirm action through the view that
 * getmConfirmText returns, and the cancel view just dismisses.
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

public class AgainLoginDialog extends Dialog {

    /**
     * Used in onCreate to inflate the layout.
     */
    private Activity context;
    private TextView mTitleText;
    private TextView mConfirmText;
    private TextView mCancelBtn;

    public AgainLoginDialog(Activity context) {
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

    public TextView getmConfirmText() {
        return mConfirmText;
    }

    /**
     * This only changes what getmConfirmText returns; the shown layout and its listeners stay as
     * they are.
     */
    public void setmConfirmText(TextView mConfirmText) {
        this.mConfirmText = mConfirmText;
    }
    /**
     * Sets the title text unchanged; mTitleText is null until onCreate has run.
     */
    public void setText(String text){
        mTitleText.setText(text);
    }
}
