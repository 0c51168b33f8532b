/*
 * Builds and shows dialogs from a Context: a confirm/cancel alert, a dialog wrapping a caller's
 * view, a progress dialog, a tip that closes itself, and a full-screen overlay added straight to
 * the WindowManager. The alert methods use the shared confirm and cancel string resources, and the
 * tip and overlay methods inflate shared layout resources. In prompt, the status argument chooses
 * both the tip's icon and how long it stays before TimerUtil runs its dismissal.
 */
package com.sellelor.sdk.control.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.sdk.control.R;

public class PromptUtil
{

    private PromptUtil()
    {
    }

    /**
     * dialog
     * 
     * @param title
     *            dialog title
     * @param message
     *            dialog message
     * @param context
     *            android context
     */
    public static void showAlertMessage(String title, String message, Context context)
    {
        // Shows a cancelable alert with only a confirm button and no click listener, and discards
        // the returned dialog.
        showAlertMessage(title, message, context, null, null, true);
    }

    public static Dialog showAlertMessage(String title, String message, Context context,
            DialogInterface.OnClickListener okClickListener, DialogInterface.OnClickListener btnNoClickListener,
            boolean cancelabled)
    {
        // A null context or an empty message shows nothing and returns null, so callers of this
        // overload must handle a null dialog.
        if (context == null)
        {
            return null;
        }

        if (TextUtils.isEmpty(message))
        {
            return null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null && !"".equals(title))
        {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        builder.setPositiveButton(R.string.gsdk_control_common_confirm_btn_title, okClickListener);
        // The cancel button is added only when a listener for it is given; the confirm button is
        // always present, even when okClickListener is null.
        if (btnNoClickListener != null)
        {
            builder.setNegativeButton(R.string.gsdk_control_common_cancel_btn_title, btnNoClickListener);
        }
        if (cancelabled)
        {
            builder.setCancelable(true);
        }
        else
        {
            builder.setCancelable(false);
        }
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * dialog
     * 
     * @param title
     *            dialog title
     * @param view
     *            dialog content view
     * @param context
     *            android context
     */
    public static Dialog showPasteAlert(String title, View view, Context context, DialogInterface.OnClickListener okClickListener)
    {
        // The negative button has no listener, so pressing it only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null && !"".equals(title))
        {
            builder.setTitle(title);
        }
        builder.setView(view);
        builder.setPositiveButton(R.string.gsdk_control_common_confirm_btn_title, okClickListener);
        builder.setNegativeButton(R.string.gsdk_control_common_cancel_btn_title, null);
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * To create a progress dialog.
     * 
     * @param context
     *            android context
     */
    public static ProgressDialog createProgressDialog(Context context)
    {
        // The dialog is returned without being shown; the caller decides when to show it. Because
        // it is not cancelable, it cannot be closed with the back key.
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setCancelable(false);
        dialog.setMax(100);
        return dialog;
    }

    /**
     * 提示(tips)
     * 
     * @param context
     * @param message
     * @param status
     */
    public static void prompt(final Context context, String message, int status, DialogInterface.OnDismissListener listener)
    {
        // The status codes and their effects are: 0 shows the ok icon for 3000 ms; -1 shows the
        // error icon and -2 another icon, both for 4000 ms; 0x7FFFFFFF hides the icon for 3000 ms;
        // 0x7FFFFFFE hides it for 4000 ms. Any other value leaves the icon as the layout sets it,
        // for 3000 ms.
        if (context == null)
        {
            return;
        }
        View recordOperateTipsView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.gsdk_control_common_alert_dialog, null);
        final ImageView alertImage = (ImageView)recordOperateTipsView.findViewById(R.id.gsdk_control_common_alert_iv);
        final TextView alertIvTextView = (TextView)recordOperateTipsView.findViewById(R.id.gsdk_control_common_alert_msg);
        int dismissDelay = 4000;
        if (status == 0x00)
        {
            alertImage.setVisibility(View.VISIBLE);
            alertImage.setBackgroundResource(R.drawable.gsdk_control_dialog_icon_ok);
            dismissDelay = 3000;
        }
        else if (status == -1)
        {
            alertImage.setVisibility(View.VISIBLE);
            alertImage.setBackgroundResource(R.drawable.gsdk_control_dialog_icon_error);
        }
        else if (status == -2)
        {
            alertImage.setVisibility(View.VISIBLE);
            alertImage.setBackgroundResource(R.drawable.gsdk_control_max_video_tips);
        }
        else if (status == 0x7FFFFFFF)
        {
            alertImage.setVisibility(View.GONE);
            dismissDelay = 3000;
        }
        else if (status == 0x7FFFFFFE)
        {
            alertImage.setVisibility(View.GONE);
        }
        else
        {
            dismissDelay = 3000;
        }

        alertIvTextView.setText(message);
        // The dialog is created with no content of its own; the inflated tips view is attached
        // after the first show.
        final AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.dialog).create();

        // If showing fails, for example when the context cannot host a window, the method returns
        // quietly and no dismissal is scheduled.
        try
        {
            alertDialog.show();
        }
        catch (Exception e)
        {
            return;
        }

        // The window exists only after show, which is why the dim and blur flags are cleared and
        // the content view is set only after that call.
        WindowManager.LayoutParams wl = alertDialog.getWindow().getAttributes();
        int flag = WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        alertDialog.getWindow().clearFlags(flag);
        alertDialog.getWindow().setAttributes(wl);
        alertDialog.setContentView(recordOperateTipsView);
        if (listener != null)
        {
            alertDialog.setOnDismissListener(listener);
        }
        alertDialog.show();
        // The dismissal runnable is handed to TimerUtil.execute with the delay chosen above, and
        // the dismiss listener, if one was given, is set before it.
        TimerUtil.execute(new Runnable()
        {
            @Override
            public void run()
            {
                alertDialog.dismiss();
            }
        }, dismissDelay);
    }

    /**
     * No Dialog object is created: the inflated view is added directly to the window manager as a
     * full-screen window that fills its parent in both directions.
     */
    public static void showAskDialog(final Context context)
    {

        final WindowManager mWindowManager = (WindowManager)context.getSystemService(android.content.Context.WINDOW_SERVICE);

        WindowManager.LayoutParams mLayoutParams = new WindowManager.LayoutParams();
        mLayoutParams.height = WindowManager.LayoutParams.FILL_PARENT;
        mLayoutParams.width = WindowManager.LayoutParams.FILL_PARENT;
        mLayoutParams.format = PixelFormat.RGBA_8888;
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        mLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        mLayoutParams.format = 1;

        final View view = LayoutInflater.from(context).inflate(R.layout.gsdk_control_common_alert_dialog2, null);
        final TextView ask_title = (TextView)view.findViewById(R.id.gsdk_control_common_title_tv);

        final TextView ask_msg = (TextView)view.findViewById(R.id.gsdk_control_common_alert_msg);
        final Button confirmBtn = (Button)view.findViewById(R.id.gsdk_control_common_confirm_btn);
        final Button cancleBtn = (Button)view.findViewById(R.id.gsdk_control_common_cancel_btn);

        // The title comes from the video-setting string, and the message reuses the confirm
        // button's title string.
        ask_title.setText(context.getString(R.string.gsdk_control_setting_video));
        ask_msg.setText(context.getString(R.string.gsdk_control_common_confirm_btn_title));

        confirmBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                view.setVisibility(View.GONE);
                mWindowManager.removeView(view);
            }

        });

        cancleBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                view.setVisibility(View.GONE);
                mWindowManager.removeView(view);
            }

        });
        // TYPE_PHONE is an overlay window type that needs the system-alert-window permission. Both
        // buttons hide the view and remove it from the WindowManager.
        mWindowManager.addView(view, mLayoutParams);
    }

}
