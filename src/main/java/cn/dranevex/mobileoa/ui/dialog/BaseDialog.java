/*
 * Wraps a view that is already built in a dialog of the given style and pins the window to the
 * top, center or bottom of the screen according to a numeric position code. All of this happens in
 * the constructor, so content and gravity are set before the caller shows the dialog.
 */
package cn.dranevex.mobileoa.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class BaseDialog extends Dialog {
    public BaseDialog(@NonNull Context context, View customView, int style, int position) {
        super(context, style);

        setContentView(customView);
        // 设置窗口显示的位置
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // 8 selects center and 7 bottom; any other value, 0 included, falls through to top.
        if (position == 8) {
            lp.gravity = Gravity.CENTER;
        } else if (position == 7) {
            lp.gravity = Gravity.BOTTOM;
        } else {
            lp.gravity = Gravity.TOP;
        }
        dialogWindow.setAttributes(lp);
    }
}
