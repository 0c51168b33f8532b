package com.cydelix.tangmeeting.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.components.QsAlertDialog;
import com.cydelix.tangmeeting.survey.AccountApplyActivity;

/**
 * A trial user may not invite by phone; the dialog offers the account application.
 */
public class ApplyDialog {
    private final QsAlertDialog dialog;

    public ApplyDialog(final Context context) {
        dialog = new QsAlertDialog.Builder(context)
                .setMessage(context.getString(R.string.gnet_apply_dialog_message))
                .setPositiveButton(context.getString(R.string.gnet_confirm), null)
                .setNegativeButton(context.getString(R.string.gnet_apply_dialog_apply), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        context.startActivity(new Intent(context, AccountApplyActivity.class));
                    }
                })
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
