/*
 * Shows a centered, screen-wide dialog with a title, a message and cancel and confirm buttons,
 * laid out from dialog_permission_layout. The views are inflated and bound in onCreate, which
 * Dialog runs on the first show(). The text setters therefore work only after show() and throw
 * NullPointerException before it. Callers attach their own click listeners through the two
 * getters, because the dialog sets none itself.
 */
package cn.dranevex.mobileoa.permission;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.dranevex.mobileoa.R;

public class PermissionDialog extends Dialog {

    /**
     * Kept as an Activity because its window manager supplies the screen width used in onCreate.
     */
    private Activity context;
    private TextView tv_permission_tittle;
    private TextView tv_permission_msg;
    private TextView tv_permission_cancel;
    private TextView tv_permission_confirm;

    public PermissionDialog(@NonNull Activity context) {
        super(context, R.style.MyDialogStyle);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = View.inflate(context, R.layout.dialog_permission_layout, null);
        setContentView(view);
        tv_permission_tittle = view.findViewById(R.id.tv_permission_tittle);
        tv_permission_msg = view.findViewById(R.id.tv_permission_msg);
        tv_permission_cancel = view.findViewById(R.id.tv_permission_cancel);
        tv_permission_confirm = view.findViewById(R.id.tv_permission_confirm);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);

        Display d = context.getWindowManager().getDefaultDisplay();  //为获取屏幕宽、高
        WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
        p.width = d.getWidth();    //宽度设置为屏幕宽度
        getWindow().setAttributes(p);     //设置生效

        // Touches outside the dialog no longer close it. The back key still can, since
        // setCancelable is not changed here.
        setCanceledOnTouchOutside(false);
    }

    /**
     * Works only after show() has triggered onCreate; before that the TextView field is null.
     */
    public void setTv_permission_tittle(String tv_permission_tittle) {
        this.tv_permission_tittle.setText(tv_permission_tittle);
    }

    public void setTv_permission_msg(String tv_permission_msg) {
        this.tv_permission_msg.setText(tv_permission_msg);
    }

    public TextView getTv_cancel() {
        return tv_permission_cancel;
    }

    public TextView getTv_confirm() {
        return tv_permission_confirm;
    }
}
