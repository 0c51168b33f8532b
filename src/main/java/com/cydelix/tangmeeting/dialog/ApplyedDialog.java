package com.cydelix.tangmeeting.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.components.QsAlertDialog;

/**
 * A trial user who already applied for an account is told to wait for it.
 */
public class ApplyedDialog {
    private final QsAlertDialog dialog;

    public ApplyedDialog(final Context context) {
        dialog = new QsAlertDialog.Builder(context)
                .setMessage(context.getString(R.string.gnet_applyed_dialog_message))
                .setPositiveButton(context.getString(R.string.gnet_confirm), null)
                .create();
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
    }

    public void show() {
        dialog.show();
    }
}
