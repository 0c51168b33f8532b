package com.cydelix.tangmeeting.components;

import android.app.Activity;
import android.content.DialogInterface;

import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.rxbus.event.FinishMeetingEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Tells that the meeting is over. Confirming closes every meeting page (FinishMeetingEvent); with
 * finishAll false only the page that shows it closes.
 */
public class EndMeetingDialog {
    private static final EndMeetingDialog instance = new EndMeetingDialog();
    private QsAlertDialog dialog;

    public static EndMeetingDialog getInstance() {
        return instance;
    }

    public void showDialog(Activity activity, String message) {
        showDialog(activity, message, true);
    }

    public void showDialog(final Activity activity, String message, final boolean finishAll) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new QsAlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(activity.getString(R.string.gnet_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.dismiss();
                        if (finishAll) {
                            EventBus.getDefault().post(new FinishMeetingEvent());
                        } else {
                            activity.finish();
                        }
                    }
                })
                .create();
        dialog.setCancelable(false);
        dialog.show();
    }
}
