package com.cydelix.core.base;

import android.content.DialogInterface;

/**
 * Dialog button listener that only dismisses the dialog, whatever button index is passed.
 */
class BaseActivity$1 implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface anonymousDialogInterface, int anonymousInt) {
		anonymousDialogInterface.dismiss();
	}
}
