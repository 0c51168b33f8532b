package com.cydelix.tangmeeting.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.components.QsAlertDialog;

/**
 * The account application was sent.
 */
public class AccountApplySuccessDialog {
    private final QsAlertDialog dialog;

    public AccountApplySuccessDialog(final Context context) {
        dialog = new QsAlertDialog.Builder(context)
                .setMessage(context.getString(R.string.gnet_account_apply_success_message))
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
