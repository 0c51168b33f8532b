package com.sellelor.base.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Message dialog with a confirm button and up to two other buttons.
 */
public class CustomDialog {

    public static class Builder {
        private final AlertDialog.Builder builder;
        private final Context context;

        public Builder(Context context) {
            this.context = context;
            this.builder = new AlertDialog.Builder(context);
        }

        public Builder setTitle(String title) {
            builder.setTitle(title);
            return this;
        }

        public Builder setMessage(String message) {
            builder.setMessage(message);
            return this;
        }

        public Builder setPositiveButton(int textResId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getString(textResId), 0, listener);
        }

        /**
         * @param type the button's icon type; the buttons here show their text only
         */
        public Builder setPositiveButton(String text, int type, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        public Builder setOtherBtns(String[] texts, DialogInterface.OnClickListener[] listeners) {
            return setOtherBtns(texts, null, listeners);
        }

        /**
         * The first other button is the negative one, the second the neutral one.
         */
        public Builder setOtherBtns(String[] texts, int[] types, DialogInterface.OnClickListener[] listeners) {
            if (texts == null) {
                return this;
            }
            for (int i = 0; i < texts.length && i < 2; i++) {
                DialogInterface.OnClickListener listener = listeners != null && i < listeners.length ? listeners[i] : null;
                if (i == 0) {
                    builder.setNegativeButton(texts[i], listener);
                } else {
                    builder.setNeutralButton(texts[i], listener);
                }
            }
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            builder.setCancelable(cancelable);
            return this;
        }

        public Dialog create() {
            return builder.create();
        }
    }
}
