package com.sellelor.uc.base.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 通用提示框：标题、内容、确认按钮和其他按钮（取消等），按钮点击后回调并关闭。
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        private String positiveText;
        private int positiveImg;
        private DialogInterface.OnClickListener positiveListener;
        private String[] otherTexts;
        private int[] otherImgs;
        private DialogInterface.OnClickListener[] otherListeners;
        private boolean cancelable = true;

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

        public Builder setPositiveButton(int textResId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getString(textResId), 0, listener);
        }

        /** @param imgResId 按钮左侧图标，0 为无 */
        public Builder setPositiveButton(String text, int imgResId, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveImg = imgResId;
            this.positiveListener = listener;
            return this;
        }

        public Builder setOtherBtns(String[] texts, DialogInterface.OnClickListener[] listeners) {
            return setOtherBtns(texts, null, listeners);
        }

        public Builder setOtherBtns(String[] texts, int[] imgResIds, DialogInterface.OnClickListener[] listeners) {
            this.otherTexts = texts;
            this.otherImgs = imgResIds;
            this.otherListeners = listeners;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context);
            dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
            int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setPadding(pad, pad, pad, pad / 2);
            root.setBackgroundColor(Color.WHITE);
            if (!TextUtils.isEmpty(title)) {
                TextView titleTv = new TextView(context);
                titleTv.setText(title);
                titleTv.setTextSize(18);
                titleTv.setTextColor(Color.BLACK);
                titleTv.setPadding(0, 0, 0, pad / 2);
                root.addView(titleTv);
            }
            TextView messageTv = new TextView(context);
            messageTv.setText(message);
            messageTv.setTextSize(16);
            messageTv.setTextColor(Color.DKGRAY);
            root.addView(messageTv);

            LinearLayout buttons = new LinearLayout(context);
            buttons.setGravity(Gravity.END);
            buttons.setPadding(0, pad / 2, 0, 0);
            if (otherTexts != null) {
                for (int i = 0; i < otherTexts.length; i++) {
                    if (otherTexts[i] == null) {
                        continue;
                    }
                    DialogInterface.OnClickListener l = otherListeners != null && i < otherListeners.length
                            ? otherListeners[i] : null;
                    int img = otherImgs != null && i < otherImgs.length ? otherImgs[i] : 0;
                    buttons.addView(button(dialog, otherTexts[i], img, l, DialogInterface.BUTTON_NEGATIVE - i));
                }
            }
            if (positiveText != null) {
                buttons.addView(button(dialog, positiveText, positiveImg, positiveListener,
                        DialogInterface.BUTTON_POSITIVE));
            }
            root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            dialog.setContentView(root);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);
            return dialog;
        }

        private Button button(final CustomDialog dialog, String text, int imgResId,
                              final DialogInterface.OnClickListener listener, final int which) {
            Button btn = new Button(context);
            btn.setText(text);
            if (imgResId > 0) {
                btn.setCompoundDrawablesWithIntrinsicBounds(imgResId, 0, 0, 0);
            }
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                    dialog.dismiss();
                }
            });
            return btn;
        }
    }
}
