/*
 * Wraps a given view in a styled Dialog, sizes it to the display width and positions it by a
 * numeric type. The dialog is shown before it is returned. The two helpers fix the type and allow
 * a touch outside to close it.
 */
package cn.dranevex.mobileoa.ui.dialog.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import cn.dranevex.mobileoa.R;

/**
 * 类描述：弹出对话框的生成工厂
 */
public class DialogFactory {
    /**
     * Static fields are shared across calls; act is set and cleared within one call.
     */
    static Activity act;
    static int gravity;

    public static Dialog createDialog(Context context, View alert, int type, boolean flag){
        act = (Activity) context;
        Dialog dialog = new Dialog(context, R.style.MyDialogStyle);
        dialog.setContentView(alert, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        dialog.setCanceledOnTouchOutside(flag);
        dialog.setCancelable(true);
        Window dialogWindow = dialog.getWindow();

        // 1 is top, 2 is center and 3 is bottom. Any other type keeps whatever gravity the
        // previous call left, which starts as 0.
        switch (type) {
            //在上边
            case 1:
                gravity = Gravity.TOP;
                break;
            //居中
            case 2:
                gravity = Gravity.CENTER;
                break;
            //在下边
            case 3:
                gravity = Gravity.BOTTOM;
                break;
            default:
                break;
        }
        dialogWindow.setGravity(gravity);

        Display mDisplay = act.getWindowManager().getDefaultDisplay();
        // Cleared once the display has been read, so the static field no longer holds the Activity
        // after the call.
        act = null;
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.width = mDisplay.getWidth();
        dialog.getWindow().setAttributes(p);

        // The dialog is already visible when the caller gets it.
        dialog.show();
        return dialog;
    }

    public static Dialog createAuthMsg(Context context, View alert){
        // Centered and closes on an outside touch.
        return createDialog(context, alert, 2, true);
    }

    public static Dialog createRegisterSelect(Context context, View alert){
        // Anchored to the bottom and closes on an outside touch.
        return createDialog(context, alert, 3, true);
    }
    
}
