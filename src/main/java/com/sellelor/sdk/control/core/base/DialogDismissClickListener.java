/*
 * Closes the clicked dialog whichever button was pressed. BaseActivity.showAlertDialog uses it for
 * its positive button.
 */
package com.sellelor.sdk.control.core.base;

import android.content.DialogInterface;

/**
 * AlertDialog点击dismiss监听
 */
class DialogDismissClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
