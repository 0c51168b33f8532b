package com.sellelor.sdk.control.components;

import android.content.Context;

import com.sellelor.sdk.control.view.SimpleDialogFragment;

/**
 * 带标题提示和说明两段文字的确定/取消对话框
 */
public class MultiTipsDialogFragment extends SimpleDialogFragment {

    public interface MultiTipsDialogListener extends SimpleDialogListener {
    }

    public static MultiTipsDialogFragment makeConfirmCancel(int requestCode, String tips, String message, Context context,
                                                            boolean cancelable, int positiveRes, int negativeRes) {
        return make(new MultiTipsDialogFragment(), requestCode, tips, message, context, cancelable, positiveRes, 0,
                negativeRes, 0);
    }
}
