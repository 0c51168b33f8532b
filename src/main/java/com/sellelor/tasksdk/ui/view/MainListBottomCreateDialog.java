/*
 * A bottom dialog with three buttons: a folder button, an mf button and a close button. Each tap
 * dismisses the dialog; for the first two it then calls the listener passed to the constructor.
 * onCreate sizes the window to full width and a fixed 169 dp height at the bottom of the screen
 * before inflating the content, and initView routes all three buttons to this dialog's onClick.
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
import android.widget.RelativeLayout;

import com.sellelor.base.util.DimenUtil;
import com.sellelor.tasksdk.R;

public class MainListBottomCreateDialog extends AlertDialog implements View.OnClickListener {
    private Context mContext;
    private RelativeLayout mCreateFolderBTN;
    private RelativeLayout mCreateMfBTN;
    private RelativeLayout mCreateCloseBTN;
    private View.OnClickListener onCreateFolderClickListener;
    private View.OnClickListener onCreateMfClickListener;

    /**
     * Either listener may be null; its button then only dismisses the dialog.
     */
    public MainListBottomCreateDialog(Context context, View.OnClickListener onCreateFolderClickListener, View.OnClickListener onCreateMfClickListener) {
        super(context, R.style.UserConfirmDialog);

        this.mContext = context;
        this.onCreateFolderClickListener = onCreateFolderClickListener;
        this.onCreateMfClickListener = onCreateMfClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window is full width and 169 dp high, converted to pixels by DimenUtil, and is
        // pinned to the bottom.
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        wl.height = DimenUtil.dip2px(mContext, 169);
        window.setAttributes(wl);
        window.setGravity(Gravity.BOTTOM);

        // Removing the decor view's padding lets the content reach the screen edges instead of
        // being inset by that padding.
        window.getDecorView().setPadding(0, 0, 0, 0);

        View view = View.inflate(mContext, R.layout.ts_main_list_bottom_create_dialog, null);
        setContentView(view);

        initView(view);
    }

    private void initView(View view) {
        mCreateFolderBTN = (RelativeLayout) view.findViewById(R.id.ts_main_list_bottom_create_folder);
        mCreateMfBTN = (RelativeLayout) view.findViewById(R.id.ts_main_list_bottom_create_mf);
        mCreateCloseBTN = (RelativeLayout) view.findViewById(R.id.ts_main_list_bottom_create_close);

        mCreateFolderBTN.setOnClickListener(this);
        mCreateMfBTN.setOnClickListener(this);
        mCreateCloseBTN.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ts_main_list_bottom_create_folder) {
            // dismiss is called before the callback, so anything the listener opens appears after
            // this dialog has started closing.
            dismiss();
            if(onCreateFolderClickListener != null) {
                onCreateFolderClickListener.onClick(v);
            }
        } else if (v.getId() == R.id.ts_main_list_bottom_create_mf) {
            dismiss();
            if(onCreateMfClickListener != null) {
                onCreateMfClickListener.onClick(v);
            }
        } else if(v.getId() == R.id.ts_main_list_bottom_create_close) {
            dismiss();
        }
    }

    /**
     * Converts dp to px with the system display density. The added 0.5 makes a later int cast
     * round to the nearest value: 11 dp at density 1.5 gives 16.5 + 0.5 = 17.0, which casts to 17
     * rather than 16. The float itself is returned without rounding.
     */
    public static float dip2px(float dpValue) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return (dpValue * scale + 0.5f);
    }
}
