/*
 * Shows a non-cancelable alert asking the user to grant the permission after a denial. Its
 * positive button calls resume() on the given PermissionService, its negative button calls
 * cancel(), and the dialog closes after either one. The AlertDialog is built once in the
 * constructor, and show() runs it on the UI thread unless it is already visible.
 */
package cn.dranevex.mobileoa.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.annotation.NonNull;

public class RationaleDialog {

	private PermissionService permissionService;
	private Activity activity;
	private AlertDialog alertDialog;

	/**
	 * Field initializers run before the constructor body, so this listener already exists when
	 * createDialog passes it to both buttons.
	 */
	private DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    permissionService.resume();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    permissionService.cancel();
                    break;
            }
			dialog.dismiss();
			dialog.cancel();
		}
	};

	public RationaleDialog(@NonNull Activity activity, @NonNull PermissionService permissionService) {
        this.permissionService = permissionService;
        this.activity = activity;
		alertDialog = createDialog(activity);
	}

	private AlertDialog createDialog(Activity activity) {
		return new AlertDialog.Builder(activity)
				.setCancelable(false)
				.setTitle("提示")
				.setMessage("为不影响您的申请，请同意授权")
				.setPositiveButton("同意", onClickListener)
				.setNegativeButton("拒绝", onClickListener)
				.create();
	}

	public void show() {
		if (alertDialog != null && !alertDialog.isShowing()) {
			// runOnUiThread shows the dialog at once when called on the UI thread and posts it
			// otherwise.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					alertDialog.show();
				}
			});
		}
	}
}
