package com.cydelix.tangmeeting.components;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

/**
 * The meeting screens' message dialog: a title, a message and up to two buttons. A button without
 * a listener only closes the dialog.
 */
public class QsAlertDialog extends AlertDialog {

    protected QsAlertDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private Integer negativeColor;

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

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        /** colorRes: a colour resource. */
        public Builder setNegativeBtnTextColor(int colorRes) {
            this.negativeColor = colorRes;
            return this;
        }

        public QsAlertDialog create() {
            QsAlertDialog dialog = new QsAlertDialog(context);
            if (!TextUtils.isEmpty(title)) {
                dialog.setTitle(title);
            }
            dialog.setMessage(message);
            if (positiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, positiveText, listener(positiveListener));
            }
            if (negativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, negativeText, listener(negativeListener));
            }
            if (negativeColor != null) {
                final int color = context.getResources().getColor(negativeColor);
                dialog.setOnShowListener(new OnShowListener() {
                    @Override
                    public void onShow(DialogInterface d) {
                        if (((AlertDialog) d).getButton(BUTTON_NEGATIVE) != null) {
                            ((AlertDialog) d).getButton(BUTTON_NEGATIVE).setTextColor(color);
                        }
                    }
                });
            }
            return dialog;
        }

        private static DialogInterface.OnClickListener listener(final DialogInterface.OnClickListener l) {
            return new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (l != null) {
                        l.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            };
        }

        public QsAlertDialog show() {
            QsAlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
