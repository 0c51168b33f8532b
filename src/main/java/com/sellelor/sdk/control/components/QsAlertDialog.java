package com.sellelor.sdk.control.components;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

/**
 * SDK的提示对话框：标题、消息和最多两个按钮
 */
public class QsAlertDialog extends AlertDialog {

    protected QsAlertDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        private int positiveRes;
        private DialogInterface.OnClickListener positiveListener;
        private int negativeRes;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(int textRes, DialogInterface.OnClickListener listener) {
            this.positiveRes = textRes;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textRes, DialogInterface.OnClickListener listener) {
            this.negativeRes = textRes;
            this.negativeListener = listener;
            return this;
        }

        public QsAlertDialog create() {
            QsAlertDialog dialog = new QsAlertDialog(context);
            if (!TextUtils.isEmpty(title)) {
                dialog.setTitle(title);
            }
            dialog.setMessage(message);
            if (positiveRes != 0) {
                dialog.setButton(BUTTON_POSITIVE, context.getString(positiveRes), positiveListener);
            }
            if (negativeRes != 0) {
                dialog.setButton(BUTTON_NEGATIVE, context.getString(negativeRes), negativeListener);
            }
            return dialog;
        }
    }
}
