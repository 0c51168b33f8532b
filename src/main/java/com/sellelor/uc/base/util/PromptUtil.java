/*
 * Static helpers that build and show the app's prompts: confirm dialogs built with
 * CustomDialog.Builder, AlertDialogs whose content is replaced after show(), centered PopupWindows
 * for progress and results, toasts, status-bar notifications, a sliding banner and a
 * fly-to-counter animation for picked items. Most dialog helpers hand back the shown Dialog or
 * PopupWindow, so closing it is up to the caller. Several of them return null when the context is
 * null. The screen width is read from the application's global params under
 * "global_screen_widthpx". Background prompts look up the top activity through MyApplication when
 * they run, and the four selection animations all end in one private showAnim timeline.
 */
package com.sellelor.uc.base.util;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.chat.OnMenuClickListener;
import com.sellelor.uc.activity.chat.OnPopWindowClickListener;
import com.sellelor.uc.adapter.ChatMsgMenuAdapter;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.widget.CircleImageView;
import com.sellelor.uc.base.widget.CommonAlertDialog;
import com.sellelor.uc.base.widget.CommonAlertFrom;
import com.sellelor.uc.base.widget.CustomDialog;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.Department;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.PhoneContacter;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

public class PromptUtil
{
    private static final String TAG = "PromptUtil";

    /**
     * Private, so the class is only used through its static methods.
     */
    private PromptUtil()
    {
    }

    /**
     * 显示普通弹窗
     * 
     * @param title
     * @param msg
     * @param context
     */
    public static void showAlertMessage(String title, String msg, Context context)
    {
        // Delegates with no listeners and false for cancancel, so only the default confirm button
        // is shown and the returned dialog is dropped.
        showAlertMessage(title, msg, context, null, null, false);
    }

    /**
     * Builds a one- or two-button CustomDialog and shows it. It returns null without showing
     * anything when context is null or message is null or empty. Otherwise it returns the dialog
     * even if show() threw, so callers must not assume the dialog is visible. cancancel goes
     * straight to builder.setCancelable.
     */
    public static Dialog showCustomAlertMessage(String title, String message, String btnconfirm, String btncancle,
            final Context context, final DialogInterface.OnClickListener confirmListener,
            final DialogInterface.OnClickListener cancelListener, final boolean cancancel)
    {
        if (null == context)
        {
            LogUtil.e(TAG, "showCustomAlertMessage-> param of context is null!");
            return null;
        }
        if (TextUtils.isEmpty(message))
        {
            LogUtil.e(TAG, "showCustomAlertMessage-> param of message is null!");
            return null;
        }

        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        if (!TextUtils.isEmpty(title))
        {
            builder.setTitle(title);
        }

        builder.setMessage(message);
        // A null or empty confirm label falls back to the common confirm string resource, and a
        // given label is passed with icon 0.
        if (TextUtils.isEmpty(btnconfirm))
        {
            builder.setPositiveButton(R.string.common_confirm_btn_title, confirmListener);
        }
        else
        {
            builder.setPositiveButton(btnconfirm, 0, confirmListener);
        }

        // The cancel button exists only when a cancelListener is supplied. Its label then defaults
        // to the common cancel string when btncancle is empty. For example, btncancle "No" with a
        // null listener still produces no cancel button.
        if (null != cancelListener)
        {
            builder.setOtherBtns(
                TextUtils.isEmpty(btncancle) ? new String[] {
                        context.getString(R.string.common_cancel_btn_title)
                } : new String[] {
                    btncancle
                },
                new DialogInterface.OnClickListener[] {
                    cancelListener
                });
        }
        else
        {
            // With no cancel listener, null arrays are passed for both the other-button labels and
            // their listeners.
            builder.setOtherBtns(null, null);
        }

        builder.setCancelable(cancancel);
        CustomDialog customAlertDialog = builder.create();
        // Exceptions from show() are logged rather than thrown, for instance when the context's
        // window can no longer host a dialog. The caller still receives the dialog.
        try
        {
            customAlertDialog.show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            LogUtil.e(TAG, "showCustomAlertMessage->exception: %s", e.getMessage());
        }
        return customAlertDialog;
    }

    /**
     * Three-button variant with the same null-context and empty-message checks. The two other
     * labels and listeners are passed in fixed order, cancel first and then other, as given, nulls
     * included, with no default cancel text.
     */
    public static Dialog showCustomAlertMessage(String title, String message, String btnconfirm, String btncancle,
            String btnother, final Context context, final DialogInterface.OnClickListener confirmListener,
            final DialogInterface.OnClickListener cancelListener, DialogInterface.OnClickListener otherListener,
            final boolean cancancel)
    {
        if (null == context)
        {
            LogUtil.e(TAG, "showCustomAlertMessage-> param of context is null!");
            return null;
        }
        if (TextUtils.isEmpty(message))
        {
            LogUtil.e(TAG, "showCustomAlertMessage-> param of message is null!");
            return null;
        }

        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        if (!TextUtils.isEmpty(title))
        {
            builder.setTitle(title);
        }

        builder.setMessage(message);
        if (TextUtils.isEmpty(btnconfirm))
        {
            builder.setPositiveButton(R.string.common_confirm_btn_title, confirmListener);
        }
        else
        {
            builder.setPositiveButton(btnconfirm, 0, confirmListener);
        }

        builder.setOtherBtns(new String[] {
                btncancle, btnother
        }, new DialogInterface.OnClickListener[] {
                cancelListener, otherListener
        });
        builder.setCancelable(cancancel);
        CustomDialog customAlertDialog = builder.create();
        try
        {
            customAlertDialog.show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            LogUtil.e(TAG, "showCustomAlertMessage->exception: %s", e.getMessage());
        }

        return customAlertDialog;
    }

    /**
     * 显示普通弹窗，按钮可带图标
     * 
     * @param title
     * @param message
     * @param btnconfirm
     * @param btncancle
     * @param confirmImgID
     * @param cancelImgID
     * @param context
     * @param confirmListener
     * @param cancelListener
     * @param cancancel
     * @return
     */
    public static Dialog showCustomAlertMessage(String title, String message, String btnconfirm, String btncancle,
            int confirmImgID, int cancelImgID, final Context context,
            final DialogInterface.OnClickListener confirmListener,
            final DialogInterface.OnClickListener cancelListener, final boolean cancancel)
    {
        if (null == context)
        {
            LogUtil.e(TAG, "showCustomAlertMessage-> param of context is null!");
            return null;
        }
        if (TextUtils.isEmpty(message))
        {
            LogUtil.e(TAG, "showCustomAlertMessage-> param of message is null!");
            return null;
        }

        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        if (!TextUtils.isEmpty(title))
        {
            builder.setTitle(title);
        }

        builder.setMessage(message);
        if (TextUtils.isEmpty(btnconfirm))
        {
            builder.setPositiveButton(R.string.common_confirm_btn_title, confirmListener);
        }
        else
        {
            // Only a non-empty confirm label carries confirmImgID. With an empty label the
            // resource-based setter is used and the icon is not passed.
            builder.setPositiveButton(btnconfirm, confirmImgID, confirmListener);
        }

        if (null != cancelListener)
        {
            // cancelImgID is wrapped in an array only when it is positive, so 0 or a negative id
            // means no icon on the cancel button.
            builder.setOtherBtns(
                TextUtils.isEmpty(btncancle) ? new String[] {
                        context.getString(R.string.common_cancel_btn_title)
                } : new String[] {
                    btncancle
                },
                cancelImgID > 0 ? new int[] {
                    cancelImgID
                } : null,
                new DialogInterface.OnClickListener[] {
                    cancelListener
                });
        }
        else
        {
            builder.setOtherBtns(null, null);
        }

        builder.setCancelable(cancancel);
        CustomDialog customAlertDialog = builder.create();
        // Unlike the other two overloads, show() is not guarded here, so an exception from it
        // reaches the caller.
        customAlertDialog.show();

        return customAlertDialog;
    }

    /**
     * 显示普通弹窗
     * 
     * @param title
     * @param msg
     * @param context
     * @param confirmListener
     * @param cancelListener
     * @param cancancel
     * @return
     */
    public static Dialog showAlertMessage(String title, String msg, final Context context,
            final DialogInterface.OnClickListener confirmListener,
            final DialogInterface.OnClickListener cancelListener, final boolean cancancel)
    {
        // Default button labels are used: the common confirm text, plus the common cancel text
        // only when cancelListener is non-null.
        return showCustomAlertMessage(title, msg, null, null, context, confirmListener, cancelListener, cancancel);
    }

    /**
     * 显示粘贴弹窗
     * 
     * @param title
     * @param view
     * @param context
     * @param confirmListener
     * @return
     */
    public static Dialog showPasteAlert(String title, View view, final Context context,
            DialogInterface.OnClickListener confirmListener)
    {
        // A standard AlertDialog with the caller's view as its body. A view that already has a
        // parent makes the platform throw when the dialog adds it.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null && !"".equals(title))
        {
            builder.setTitle(title);
        }
        builder.setView(view);
        builder.setPositiveButton(R.string.common_confirm_btn_title, confirmListener);
        // The negative button gets a null listener, so a tap only closes the dialog, which
        // AlertDialog buttons do by default.
        builder.setNegativeButton(R.string.common_cancel_btn_title, null);
        builder.setCancelable(true);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        return alertDialog;
    }

    /**
     * 显示消息选择菜单
     * 
     * @param title
     * @param items
     * @param context
     * @param onItemClickListener
     * @return
     */
    public static Dialog showMsgMenu(String title, String[] items, final Context context,
            DialogInterface.OnClickListener onItemClickListener)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, 3);
        if (title != null && !"".equals(title))
        {
            builder.setTitle(title);
        }

        // A tap reports the index into items to onItemClickListener as its which argument.
        builder.setItems(items, onItemClickListener);
        builder.setCancelable(true);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        // The platform title view is looked up by resource name and only after show(), when the
        // dialog's view hierarchy exists. If the name resolves to no view, the null check skips
        // the recolor.
        TextView titleTextView =
                (TextView) alertDialog.findViewById(alertDialog.getContext().getResources()
                        .getIdentifier("android:id/alertTitle", null, null));
        if (titleTextView != null)
        {
            titleTextView.setTextColor(alertDialog.getContext().getResources().getColor(R.color.holo_blue_light));
        }

        return alertDialog;
    }

    public static Dialog showMsgMenu(String title, List<Integer> tagNames, Context context,
            final OnMenuClickListener onMenuClickListener, boolean needTitle)
    {
        // Passes null menuTitles, so tagNames must be non-empty here. Otherwise the height step in
        // the full overload reads menuTitles.size() on null.
        return showMsgMenu(title, tagNames, null, context, onMenuClickListener, needTitle);
    }

    public static Dialog showMsgMenu(String title, List<Integer> tagNames, List<String> menuTitles, Context context,
            OnMenuClickListener onMenuClickListener, boolean needTitle)
    {
        // A missing global width becomes 0, which the full overload treats as "no width limit"
        // through its maxWidth > 0 test.
        Integer width = MyApplication.getInstance().getGlobalParams().getAsInteger("global_screen_widthpx");
        return showMsgMenu(title, tagNames, menuTitles, context, onMenuClickListener, needTitle, width == null ? 0
                : width.intValue());
    }

    /**
     * Builds a list menu from chat_msg_menu_dialog inside an AlertDialog. The adapter receives the
     * dialog together with tagNames, menuTitles and the listener. Returns null only for a null
     * context.
     */
    public static Dialog showMsgMenu(String title, List<Integer> tagNames, List<String> menuTitles, Context context,
            final OnMenuClickListener onMenuClickListener, boolean needTitle, int maxWidth)
    {
        if (null == context)
        {
            LogUtil.e(TAG, "showMsgMenu-> execute error, param of context is null!");
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final AlertDialog alertDialog = builder.create();
        builder.setCancelable(true);

        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View menuLl = inflater.inflate(R.layout.chat_msg_menu_dialog, null);

        // The title row is made visible only when needTitle is set, and its first child is taken
        // as the title TextView.
        if (needTitle)
        {
            LinearLayout titleLl = (LinearLayout) menuLl.findViewById(R.id.menu_title_ll);
            titleLl.setVisibility(View.VISIBLE);
            TextView titleTv = (TextView) titleLl.getChildAt(0);
            titleTv.setText(title);
        }

        LayoutParams layoutParams = menuLl.getLayoutParams();
        if (maxWidth > 0 && menuLl.getWidth() > maxWidth)
        {
            layoutParams.width = maxWidth;
        }

        ChatMsgMenuAdapter adapter = new ChatMsgMenuAdapter(alertDialog, tagNames, menuTitles, onMenuClickListener);
        ListView listView = (ListView) menuLl.findViewById(R.id.msg_menu_list);
        listView.setAdapter(adapter);

        // show() comes before setContentView so the menu replaces the dialog's default content
        // instead of being overwritten when the dialog is first created.
        alertDialog.show();
        // Height is 60 dip per row plus 10 dip, and the title counts as one row: 3 tags with a
        // title give (3 + 1) * 60 + 10 = 250 dip. Rows come from tagNames when
        // VerifyUtil.isNullOrEmpty says it has items, otherwise from menuTitles, which then must
        // not be null.
        if (!VerifyUtil.isNullOrEmpty(tagNames))
        {
            alertDialog.setContentView(menuLl, new LayoutParams(LayoutParams.WRAP_CONTENT,
                    (int) DeviceUtil.convertDipToPx((tagNames.size() + (needTitle ? 1 : 0)) * 60 + 10)));
        }
        else
        {
            alertDialog.setContentView(menuLl, new LayoutParams(LayoutParams.WRAP_CONTENT,
                    (int) DeviceUtil.convertDipToPx((menuTitles.size() + (needTitle ? 1 : 0)) * 60 + 10)));
        }

        return alertDialog;
    }

    /**
     * 显示Toast提示
     * 
     * @param msgString
     * @param longDuration
     */
    public static void showToastMessage(final String msgString, final boolean longDuration)
    {
        // The application context is used so the toast outlives the calling activity. longDuration
        // true means LENGTH_LONG.
        Toast.makeText(MyApplication.getInstance(), msgString, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /**
     * showToastMessage
     * 
     * @param msgString
     * @param context
     * @param longDuration
     */
    public static void showToastMessage(final String msgString, final Context context, final boolean longDuration)
    {
        Toast.makeText(MyApplication.getInstance(), msgString, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示加载进度对话框
     * 
     * @param msg
     * @param context
     * @param onCancelListener
     */
    public static Dialog showProgressMessage(final String msg, final Context context,
            final OnCancelListener onCancelListener)
    {
        if (null == context)
        {
            LogUtil.e(TAG, "showProgressMessage-> execute error, param of context is null!");
            return null;
        }

        // The dialog is shown empty first. Its window is then sized from the DialogWidth and
        // DialogHeight dimens, and alpha 0.6 makes the whole window 60 percent opaque, content
        // included.
        AlertDialog progressDialog = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        progressDialog = builder.create();
        progressDialog.show();

        int width = (int) context.getResources().getDimension(R.dimen.DialogWidth);// 宽高可设置具体大小
        int height = (int) context.getResources().getDimension(R.dimen.DialogHeight);
        progressDialog.getWindow().setLayout(width, height);

        WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
        lp.alpha = 0.6f;
        progressDialog.getWindow().setAttributes(lp);

        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.common_progress_dialog, null);

        Integer width1 = MyApplication.getInstance().getGlobalParams().getAsInteger("global_screen_widthpx");
        LayoutParams layoutParams = view.getLayoutParams();
        if (width1 != null && width1.intValue() > 0)
        {
            if (view.getWidth() > (width1.intValue() * 0.7))
            {
                layoutParams.width = (int) (width1.intValue() * 0.7);
            }
        }

        ImageView progressImg = (ImageView) view.findViewById(R.id.common_progress_bar);
        TextView txtView = (TextView) view.findViewById(R.id.common_progress_msg);
        // The progress image's background must be an AnimationDrawable, or this cast throws
        // ClassCastException. It is started only at the end, once the view is in the dialog.
        final AnimationDrawable animationDrawable = (AnimationDrawable) progressImg.getBackground();

        txtView.setText(msg);
        progressDialog.setContentView(view);
        progressDialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                LogUtil.d(TAG, "onDismiss-> progress dialog dismiss");
            }
        });

        // The dialog is cancelable only when a cancel listener is given, so back or outside touch
        // can end it and the caller is told. Without a listener, the caller must dismiss the
        // returned dialog itself.
        if (onCancelListener != null)
        {
            progressDialog.setCancelable(true);

            progressDialog.setOnCancelListener(onCancelListener);
        }
        else
        {
            progressDialog.setCancelable(false);
        }

        animationDrawable.start();

        return progressDialog;
    }

    public static PopupWindow showProgressMsg(Activity act, String msg1)
    {
        // Anchors the popup to the activity's decor view, so the activity window must be attached
        // when this runs.
        return showProgressMsg(act, act.getWindow().getDecorView(), msg1);
    }

    /**
     * Shows a 120 dip square success popup centered on decorView's window and returns it for the
     * caller to dismiss. Outside touch is enabled together with a background drawable, which
     * PopupWindow relies on to react to touches outside it.
     */
    public static PopupWindow showSuccessMsg(Context context, View decorView, String msg)
    {
        PopupWindow popupWindow;
        View layout = LayoutInflater.from(context).inflate(R.layout.common_success_dialog, null);
        // The alpha applies to the inflated layout, making the badge 80 percent opaque.
        layout.setAlpha(0.8f);
        int dp2px = DimenUtil.dp2px(120);
        popupWindow = new PopupWindow(layout, dp2px, dp2px);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        ImageView progressImg = (ImageView) layout.findViewById(R.id.common_progress_bar);
        TextView txtView = (TextView) layout.findViewById(R.id.common_progress_msg);

        txtView.setText(msg);
        popupWindow.showAtLocation(decorView, Gravity.CENTER, 0, 0);
        return popupWindow;
    }

    /**
     * Same construction as the success popup, using the common_fail_dialog layout.
     */
    public static PopupWindow showFailMsg(Context context, View decorView, String msg)
    {
        PopupWindow popupWindow;
        View layout = LayoutInflater.from(context).inflate(R.layout.common_fail_dialog, null);
        layout.setAlpha(0.8f);
        int dp2px = DimenUtil.dp2px(120);
        popupWindow = new PopupWindow(layout, dp2px, dp2px);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        ImageView progressImg = (ImageView) layout.findViewById(R.id.common_progress_bar);
        TextView txtView = (TextView) layout.findViewById(R.id.common_progress_msg);

        txtView.setText(msg);
        popupWindow.showAtLocation(decorView, Gravity.CENTER, 0, 0);
        return popupWindow;
    }

    /**
     * Progress version of the same 120 dip popup. The spinner background must be an
     * AnimationDrawable, and it is started before the popup appears. The caller dismisses the
     * returned window when the work ends.
     */
    public static PopupWindow showProgressMsg(Context context, View decorView, String msg1)
    {
        PopupWindow popupWindow;

        final View layout =
                LayoutInflater.from(context).inflate(R.layout.common_progress_dialog, null);
        layout.setAlpha(0.8f);
        int dp2px = DimenUtil.dp2px(120);
        popupWindow = new PopupWindow(layout, dp2px, dp2px);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        final ImageView progressImg =
                (ImageView) layout.findViewById(R.id.common_progress_bar);
        TextView txtView = (TextView) layout.findViewById(R.id.common_progress_msg);
        final AnimationDrawable animationDrawable = (AnimationDrawable) progressImg.getBackground();

        txtView.setText(msg1);
        animationDrawable.start();
        popupWindow.showAtLocation(decorView, Gravity.CENTER, 0, 0);
        return popupWindow;
    }

    /**
     * Returns a ProgressDialog that is not yet shown and not cancelable, with max 100. The caller
     * sets progress and shows it.
     */
    public static ProgressDialog createProgressDialog(final Context context)
    {
        ProgressDialog pDialog = new ProgressDialog(context);
        pDialog.setCancelable(false);
        pDialog.setMax(100);
        return pDialog;
    }

    // 显示功能执行结果，并对话框按功能需要选择自动消失，再次show
    public static void showProgressResult(final Context context, String msg, int ret,
            final OnDismissListener onDismissListener)
    {
        // Shows a result badge that closes itself. ret 0 gets the ok icon and stays 500 ms; any
        // other value, -1 included, gets the error icon and stays 2000 ms. Returns silently on a
        // null context, a finishing or destroyed activity, or a failing show().
        if (null == context)
        {
            LogUtil.e(TAG, "showProgressResult->param of context is null");
            return;
        }

        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.common_alert_dialog, null);

        final ImageView alertImg =
                (ImageView) view.findViewById(R.id.common_alert_iv);
        TextView txtView = (TextView) view.findViewById(R.id.common_alert_msg);
        Integer width = MyApplication.getInstance().getGlobalParams().getAsInteger("global_screen_widthpx");

        LayoutParams layoutParams = view.getLayoutParams();
        if (width != null && width.intValue() > 0)
        {
            if (view.getWidth() > (width.intValue() * 0.07))
            {
                layoutParams.width = (int) (width.intValue() * 0.7);
            }
        }

        int time = 500;
        if (ret == 0)
        {
            alertImg.setBackgroundResource(R.drawable.dialog_icon_ok);
        }
        else
        {
            alertImg.setBackgroundResource(R.drawable.dialog_icon_error);
            time = 2000;
        }

        // Case -1 leaves the icon chosen by the branch above, which for -1 is the error icon.
        switch (ret)
        {
            case -1:
                break;
            case 0:
                alertImg.setBackgroundResource(R.drawable.dialog_icon_ok);
                break;
            default:
                alertImg.setBackgroundResource(R.drawable.dialog_icon_error);
                break;
        }
        txtView.setText(msg);
        // isDestroyed() exists only from JELLY_BEAN_MR1, so older devices check isFinishing()
        // alone. Either state stops the method before any dialog is created.
        if ((context instanceof Activity))
        {
            if (((Activity) context).isFinishing()
                    || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) && ((Activity) context).isDestroyed())
                return;
        }
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        // show() runs before the window is sized and the content set, so both apply to the created
        // dialog. A failing show, for example on a dead window token, ends the method.
        try
        {
            dialog.show();
        }
        catch (Exception e)
        {
            LogUtil.e(TAG, "showProgressResult->exception: %s", e.getMessage());
            return;
        }
        int width1 = (int) context.getResources().getDimension(R.dimen.DialogWidth);// 宽高可设置具体大小
        int height1 = (int) context.getResources().getDimension(R.dimen.DialogHeight);
        dialog.getWindow().setLayout(width1, height1);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Window alpha 0.6 fades the whole dialog, icon and text included.
        lp.alpha = 0.6f;
        dialog.getWindow().setAttributes(lp);
        dialog.setContentView(view);

        // TimerUtil runs the dismiss after time ms. It is wrapped so that a failure, such as the
        // host window already being gone, is only printed.
        TimerUtil.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    dialog.dismiss();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }, time);
        if (onDismissListener != null)
            dialog.setOnDismissListener(onDismissListener);

        dialog.show();
    }

    // 显示功能执行结果，并对话框按功能需要选择自动消失，再次show
    public static void showProgressResult(final Context context, String msg, boolean ret,
            final OnDismissListener onDismissListener)
    {
        // Boolean version: true gives the ok icon for 500 ms, false the error icon for 2000 ms. It
        // has no finishing-activity check and sizes the window to a 120 dip square at alpha 0.8
        // instead of using the dialog dimens.
        if (null == context)
        {
            LogUtil.e(TAG, "showProgressResult->param of context is null");
            return;
        }

        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.common_alert_dialog, null);

        final ImageView alertImg =
                (ImageView) view.findViewById(R.id.common_alert_iv);
        TextView txtView = (TextView) view.findViewById(R.id.common_alert_msg);

        int time = 500;
        if (ret)
        {
            alertImg.setBackgroundResource(R.drawable.dialog_icon_ok);
        }
        else
        {
            alertImg.setBackgroundResource(R.drawable.dialog_icon_error);
            time = 2000;
        }

        txtView.setText(msg);
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        try
        {
            dialog.show();
        }
        catch (Exception e)
        {
            LogUtil.e(TAG, "showProgressResult->exception: %s", e.getMessage());
            return;
        }
        // The same value is used for width and height, so the window is square.
        int width = DeviceUtil.dip2px(context, 120);
        dialog.getWindow().setLayout(width, width);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.alpha = 0.8f;
        dialog.getWindow().setAttributes(lp);
        dialog.setContentView(view);

        TimerUtil.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    dialog.dismiss();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }, time);

        if (onDismissListener != null)
            dialog.setOnDismissListener(onDismissListener);

        dialog.show();
    }

    /**
     * showNotification
     * 
     * @param notificationID
     * @param contentTitle
     * @param contentText
     * @param ticker
     * @param lowPriority
     * @param when
     * @param intent
     */
    public static void showNotification(int notificationID, String contentTitle, String contentText, String ticker,
            boolean lowPriority, long when, Intent intent)
    {
        // Uses the application context, so it works without an activity. Posting again with the
        // same notificationID replaces the shown notification.
        Context context = MyApplication.getInstance();
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = null;

        Notification.Builder nb = new Notification.Builder(context);
        nb.setContentTitle(contentTitle);
        nb.setContentText(contentText);
        // Only the first post alerts. Updates under the same ID arrive silently, and tapping the
        // notification removes it.
        nb.setOnlyAlertOnce(true);
        nb.setOngoing(false);
        nb.setAutoCancel(true);
        if (intent != null)
        {
            // setFlags replaces any flags the caller put on the intent with REORDER_TO_FRONT
            // alone, which brings an existing instance of the target activity forward instead of
            // stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            // The notification ID is the request code, so each notification keeps its own
            // PendingIntent. Reposting the same ID rewrites only that notification's extras.
            nb.setContentIntent(PendingIntent.getActivity(context, notificationID, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT));
        }

        nb.setSmallIcon(R.drawable.icon_small);
        // A when of 0 keeps the builder's default timestamp.
        if (when != 0)
        {
            nb.setWhen(when);
        }

        if (lowPriority)
        {
            // setPriority is invoked by reflection, and every reflection failure is swallowed. In
            // that case the priority stays unchanged and the notification still posts.
            try
            {
                nb.getClass().getMethod("setPriority", int.class).invoke(nb, -2); // PRIORITY_MIN:-2
            }
            catch (NoSuchMethodException exception)
            {
            }
            catch (IllegalArgumentException exception)
            {
            }
            catch (IllegalAccessException exception)
            {
            }
            catch (InvocationTargetException exception)
            {
            }
        }

        if (ticker != null)
        {
            nb.setTicker(ticker);
        }

        notification = nb.getNotification();
        notificationManager.notify(notificationID, notification);
    }

    public static void showBackgroundDialog(final String msg, final DialogInterface.OnClickListener onConfirmListener)
    {
        // The top activity is read when the delayed task runs, not at call time, so the dialog
        // lands on whatever is in front 2 s later. It is shown only when
        // DeviceUtil.isLoginingActivity accepts that activity; otherwise a warning is logged.
        TimerUtil.execute(new Runnable() {
            @Override
            public void run() {
                final Context topActivity = MyApplication.getInstance().getTopActivity();
                if (DeviceUtil.isLoginingActivity(topActivity))
                {
                    // The dialog has only a confirm button and cannot be cancelled, since
                    // cancelListener is null and cancancel is false.
                    PromptUtil.showAlertMessage(topActivity.getString(R.string.common_prompt_dialog_title), msg,
                        topActivity, onConfirmListener, null, false);
                }
                else
                {
                    LogUtil.w(TAG, "showBackgroundDialog->not logining activity: %s", topActivity);
                }
            }
        }, 2000); // 延迟2秒执行
    }

    public static void showBackgroundDialog(final CommonAlertFrom cdcontent)
    {
        // Unlike the string overload, this one checks right away with no delay. A request is
        // skipped when DeviceUtil.isOnTopActivity reports CommonAlertDialog on top. Otherwise
        // IntentUtil receives the application context and cdcontent.
        final Context context = MyApplication.getInstance();
        final Context topActivity = MyApplication.getInstance().getTopActivity();
        if (DeviceUtil.isOnTopActivity(context, CommonAlertDialog.class.getName()))
        {// 避免弹出多个弹窗
            LogUtil.w(TAG, "showBackgroundDialog->alert dialog is already showing");
        }
        else if (DeviceUtil.isLoginingActivity(topActivity))
        {
            IntentUtil.showCommonDialog(context, cdcontent);
        }
        else
        {
            LogUtil.w(TAG, "showBackgroundDialog->not logined activity: %s", topActivity);
        }
    }

    /**
     * 显示退出登录的提示框，确认后退出登录
     */
    public static void showQuitDialog(final String msgString)
    {
        LogUtil.i(TAG, "showQuitDialog->msg = %s", msgString);

        // Only onConfirmBtnClick is overridden, so confirming calls MyApplication.loginOut().
        // Nothing appears if the checks in showBackgroundDialog turn the request away.
        showBackgroundDialog(new CommonAlertFrom(null, msgString, null, null, false) {
            @Override
            public void onConfirmBtnClick() {
                LogUtil.i(TAG, "showQuitDialog->will logout and show login activity");
                MyApplication.getInstance().loginOut();
            }
        });
    }

    public static void showCopyDialog(Context context, String title, String options, final String text)
    {
        // options is shown as the dialog message. The empty cancel listener is what makes a cancel
        // button appear, because showCustomAlertMessage adds one only for a non-null
        // cancelListener.
        showAlertMessage(title, options, context, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Copies text, then shows the toast through the application context rather than
                // the dialog's context.
                DeviceUtil.copyTextToClipboard(text);
                Context context = MyApplication.getInstance();
                PromptUtil.showToastMessage(context.getString(R.string.common_copy_success_msg), context, false);
            }
        }, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }, true);
    }

    /**
     * show choose Avatar Dialog
     * 
     * @param x
     * @param y
     * @param context
     * @param onClickListener
     * @return
     */
    public static Dialog showChooseAvatarDialog(int x, int y, final Context context,
            View.OnClickListener onClickListener)
    {
        if (null == context)
        {
            LogUtil.e(TAG, "showChooseAvatarDialog-> execute error, param of context is null!");
            return null;
        }
        Dialog alertDialog = null;
        // The dialog is shown before positioning so its window exists. x and y go into the
        // window's layout params and are read against the TOP gravity set next.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        alertDialog = builder.create();
        alertDialog.show();
        WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
        lp.x = x;
        lp.y = y;
        alertDialog.getWindow().setAttributes(lp);
        alertDialog.getWindow().setGravity(Gravity.TOP);

        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.choose_avatar_dialog, null);

        Integer width = MyApplication.getInstance().getGlobalParams().getAsInteger("global_screen_widthpx");
        LayoutParams layoutParams = customView.getLayoutParams();
        if (width != null && width.intValue() > 0)
        {
            if (customView.getWidth() > width)
            {
                layoutParams.width = width;
            }
        }

        View btnChoose = customView.findViewById(R.id.choose_btn);
        View btnTaken = customView.findViewById(R.id.taken_btn);
        View btnCancel = customView.findViewById(R.id.cancel_btn);
        // One listener serves all three buttons, so it must tell them apart by view id
        // (choose_btn, taken_btn, cancel_btn). None of them closes the dialog here; the caller
        // does that through the returned dialog. A null listener leaves the buttons inert.
        if (onClickListener != null)
        {
            btnChoose.setOnClickListener(onClickListener);
            btnTaken.setOnClickListener(onClickListener);
            btnCancel.setOnClickListener(onClickListener);
        }

        // Content fills the window width and wraps its height.
        alertDialog.setContentView(customView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return alertDialog;
    }

    /**
     * 弹窗消息，居上显示，3s后自动消失
     * 
     * @param parentView <br>
     * 从parentView上弹出
     * @param info <br>
     * 消息文本
     */
    public static void alertMessage(View parentView, CharSequence info)
    {
        // Id 0 means the banner has no icon.
        alertMessage(parentView, info, 0);
    }

    /**
     * Slides a banner down under parentView, keeps it 3 s, slides it back up and dismisses it. The
     * popup is shown with the text GONE; then the text is made visible and animated from 35 dip
     * above its place. Any exception while showing is printed and the banner is dropped.
     */
    public static void alertMessage(View parentView, CharSequence info, int id)
    {
        // The layout root must be a RelativeLayout whose first child is the TextView.
        ViewGroup viewGroup = (RelativeLayout) LayoutInflater.from(parentView.getContext())
                .inflate(R.layout.alert_message, null);
        TextView textView = (TextView) viewGroup.getChildAt(0);
        textView.setText(info);
        // A positive drawable id puts that icon left of the text at its intrinsic size.
        if (id > 0)
        {
            Drawable drawable = parentView.getContext().getResources().getDrawable(id);
            textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
        textView.setVisibility(View.GONE);

        final PopupWindow popupWindow =
                new PopupWindow(viewGroup, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        // Animation style 0 turns off the window's own enter and exit animation, leaving all
        // motion to the TranslateAnimations.
        popupWindow.setAnimationStyle(0); // 设置动画是否呈现
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        try
        {
            popupWindow.showAsDropDown(parentView);
            final int dy = DimenUtil.dp2px(35);
            popupWindow.update();
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, -dy, 0);
            translateAnimation.setDuration(500);
            textView.setVisibility(View.VISIBLE);
            textView.startAnimation(translateAnimation);
            // Timeline: slide in from 0 to 500 ms, rest until 3000 ms, then slide up by the same
            // dy over 500 ms. The popup is dismissed when that slide ends, and the isShowing check
            // skips a window that is already closed.
            textView.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, -dy);
                    translateAnimation.setDuration(500);
                    translateAnimation.setAnimationListener(new AnimationListener()
                    {
                        @Override
                        public void onAnimationStart(Animation animation)
                        {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation)
                        {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation)
                        {
                            if (popupWindow != null && popupWindow.isShowing())
                            {
                                popupWindow.dismiss();
                            }
                        }
                    });
                    textView.startAnimation(translateAnimation);
                }
            }, 3000);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 添加选择联系人动画
     */
    public static void showSelectedContacterAnim(ViewGroup rootView, View parentView, final TextView destView,
            final String select_num, Contacter contacter, boolean isShowJobTitle, int startX, int startY, final int endY)
    {
        // Builds a copy of the contact's portrait row, adds it to rootView at startX/startY and
        // hands it to showAnim, which flies it toward endY, removes it and sets destView to
        // select_num. parentView supplies the inflation context.
        final ViewGroup flyView =
                (ViewGroup) LayoutInflater.from(parentView.getContext()).inflate(R.layout.portrait, null);
        CircleImageView headIcon = (CircleImageView) flyView.findViewById(R.id.common_portrait_iv);
        TextView nameView = (TextView) flyView.findViewById(R.id.contact_add_item_name_tv);
        // The job title is filled only when isShowJobTitle is set; otherwise the layout's own text
        // stays.
        if (isShowJobTitle)
        {
            TextView jobTitleView = (TextView) flyView.findViewById(R.id.contact_add_item_post_tv);
            jobTitleView.setText(contacter.position);
        }
        nameView.setText(contacter.realName);
        AvatarUtil.setContacterAvatar(headIcon, null, contacter.avatarUrl);
        rootView.addView(flyView); // 加到顶层视图中，防止被其他视图盖住
        flyView.setX(startX);
        flyView.setY(startY);
        showAnim(rootView, parentView, destView, flyView, select_num, startX, startY, endY);
    }

    /**
     * Here the portrait is a solid circle whose color comes from the pinyin, overlaid with text
     * from AvatarUtil.truncateHeadName of the display name.
     */
    public static void showSelectedContacterAnim(ViewGroup rootView, View parentView, TextView destView,
            String select_num, PhoneContacter phoneContacter, int startX, int startY, int endY)
    {
        final ViewGroup flyView =
                (ViewGroup) LayoutInflater.from(parentView.getContext()).inflate(R.layout.portrait, null);
        CircleImageView headIcon = (CircleImageView) flyView.findViewById(R.id.common_portrait_iv);
        TextView nameView = (TextView) flyView.findViewById(R.id.contact_add_item_name_tv);
        nameView.setText(phoneContacter.getDisplayName());
        TextView colorfulTextView = (TextView) flyView.findViewById(R.id.colorful_show_text);
        colorfulTextView.setVisibility(View.VISIBLE);
        colorfulTextView.setText(AvatarUtil.truncateHeadName(phoneContacter.getDisplayName()));
        int randomPortraitColor = AvatarUtil.randomPortraitColor(phoneContacter.getPinyin());
        headIcon.setImageDrawable(new ColorDrawable(randomPortraitColor));
        rootView.addView(flyView); // 加到顶层视图中，防止被其他视图盖住
        flyView.setX(startX);
        flyView.setY(startY);
        showAnim(rootView, parentView, destView, flyView, select_num, startX, startY, endY);
    }

    /**
     * Departments show no portrait; only deptName flies.
     */
    public static void showSelectedOrgAnim(ViewGroup rootView, View parentView, TextView destView,
            String select_num, Department dept, int startX, int startY, int endY)
    {
        final ViewGroup flyView =
                (ViewGroup) LayoutInflater.from(parentView.getContext()).inflate(R.layout.portrait, null);
        CircleImageView headIcon = (CircleImageView) flyView.findViewById(R.id.common_portrait_iv);
        TextView nameView = (TextView) flyView.findViewById(R.id.contact_add_item_name_tv);
        headIcon.setVisibility(View.GONE);
        nameView.setText(dept.deptName);
        rootView.addView(flyView); // 加到顶层视图中，防止被其他视图盖住
        flyView.setX(startX);
        flyView.setY(startY);
        showAnim(rootView, parentView, destView, flyView, select_num, startX, startY, endY);
    }

    /**
     * The portrait is chosen in order. An eventId above 0 shows the conference logo area instead.
     * A project group gets its project avatar. A comma-separated avatarUrl gets the two-image
     * group avatar, any other non-null URL a static group avatar, and a null URL keeps the
     * layout's default portrait.
     */
    public static void showSelectedDiscussionAnim(ViewGroup rootView, View parentView, TextView destView,
            String select_num, Discussion discussion, int startX, int startY, int endY)
    {
        final ViewGroup flyView =
                (ViewGroup) LayoutInflater.from(parentView.getContext()).inflate(R.layout.portrait, null);
        CircleImageView headIcon = (CircleImageView) flyView.findViewById(R.id.common_portrait_iv);
        TextView nameView = (TextView) flyView.findViewById(R.id.contact_add_item_name_tv);
        if (discussion.eventId > 0)
        {
            headIcon.setVisibility(View.GONE);
            ViewGroup confMsgArea = (ViewGroup) flyView.findViewById(R.id.conf_msg_logo_area);
            confMsgArea.setVisibility(View.VISIBLE);
            ImageView ivConfAvatar = (ImageView) flyView.findViewById(R.id.conf_avatar_iv);
            ImageView ivConfPhoneAvatar = (ImageView) flyView.findViewById(R.id.conf_avatar_phone_iv);
            TextView confStartDate = (TextView) flyView.findViewById(R.id.conf_start_date_tv);
            // nameView is passed to AvatarUtil.showConfMsgIcon too, and discussion.name is set on
            // it afterwards either way.
            AvatarUtil.showConfMsgIcon(discussion.avatarUrl, ivConfAvatar, ivConfPhoneAvatar, confStartDate, nameView);
        }
        else
        {
            if (discussion.isProjectGroup())
            {
                AvatarUtil.setProjectAvatar(headIcon, discussion.avatarUrl);
            }
            else
            {
                if (discussion.avatarUrl != null)
                {
                    if (discussion.avatarUrl.contains(","))
                    {// 头像url中包含","，说明是多人群，群组头像包含多个人的头像
                        headIcon.setVisibility(View.GONE);
                        ViewGroup customAvatarLay = (ViewGroup) flyView.findViewById(R.id.common_group_avatar);
                        customAvatarLay.setVisibility(View.VISIBLE);
                        ImageView leftAvatar = (ImageView) customAvatarLay.getChildAt(0);
                        ImageView rightAvatar = (ImageView) customAvatarLay.getChildAt(1);
                        AvatarUtil.setMultiChatAvatar(leftAvatar, rightAvatar, headIcon, discussion.avatarUrl,
                                discussion.ID);
                    }
                    else
                    {// 群头像静态
                        AvatarUtil.setGroupAvatar(headIcon, discussion.avatarUrl);
                    }
                }
            }
        }
        nameView.setText(discussion.name);
        rootView.addView(flyView); // 加到顶层视图中，防止被其他视图盖住
        flyView.setX(startX);
        flyView.setY(startY);
        showAnim(rootView, parentView, destView, flyView, select_num, startX, startY, endY);
    }

    /**
     * Runs a single AnimatorSet. For the first 150 ms flyView rises 30 dip while moving left by
     * two thirds of that. It then falls to endY at 3 px per ms and fades out over 30 ms, and it is
     * removed from rootView when the fall ends. tipView pulses at the same moment the fade starts.
     */
    private static void showAnim(final ViewGroup rootView, View parentView, TextView tipView, final ViewGroup flyView,
            final String selectNum, int startX, int startY, int endY)
    {
        int topSpace = DimenUtil.dp2px(30);
        // Animated values are the same coordinates passed to setX/setY, applied as translationX
        // and translationY.
        ValueAnimator verticalAnim =
                ValueAnimator.ofFloat(startY, startY - topSpace);
        verticalAnim.setTarget(flyView);
        verticalAnim.setDuration(150);
        verticalAnim.setInterpolator(new LinearInterpolator());
        verticalAnim.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                flyView.setTranslationY((Float) animation.getAnimatedValue());
            }
        });

        // The left shift uses integer math: with topSpace 90 px, (90 * 2) / 3 = 60 px.
        ValueAnimator leftAnim =
                ValueAnimator.ofFloat(startX, startX - (topSpace * 2) / 3);
        leftAnim.setTarget(flyView);
        leftAnim.setDuration(150);
        leftAnim.setInterpolator(new LinearInterpolator());
        leftAnim.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                flyView.setTranslationX((Float) animation.getAnimatedValue());
            }
        });

        int curY = startY - topSpace;
        // Fall speed is fixed at 3 px per ms. With startY 600, topSpace 90 and endY 1200, curY is
        // 510 and duration is (1200 - 510) / 3 = 230 ms. endY must not be above curY, since
        // setDuration rejects a negative duration.
        int duration = (endY - curY) / 3;
        ValueAnimator fallAnim =
                ValueAnimator.ofFloat(startY - topSpace, endY);
        fallAnim.setTarget(flyView);
        fallAnim.setDuration(duration);
        fallAnim.setInterpolator(new LinearInterpolator());
        fallAnim.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                flyView.setTranslationY((Float) animation.getAnimatedValue());
            }
        });
        fallAnim.addListener(new AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Removing flyView when the fall finishes undoes the addView made by the public
                // entry points.
                rootView.removeView(flyView);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });

        ValueAnimator alphaAnim = ValueAnimator.ofFloat(1.0f, 0);
        alphaAnim.setTarget(flyView);
        alphaAnim.setDuration(30);
        alphaAnim.setInterpolator(new LinearInterpolator());
        alphaAnim.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                flyView.setAlpha((Float) animation.getAnimatedValue());
            }
        });

        // Scales tipView in both axes from 1 up to 1.5 and back to 1 in one 300 ms pass.
        ValueAnimator scaleAnim = ValueAnimator.ofFloat(1.0f, 1.5f, 1f);
        scaleAnim.setTarget(tipView);
        scaleAnim.setDuration(300);
        scaleAnim.setInterpolator(new LinearInterpolator());
        scaleAnim.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                tipView.setScaleX((Float) animation.getAnimatedValue());
                tipView.setScaleY((Float) animation.getAnimatedValue());
            }
        });
        scaleAnim.addListener(new AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The new count appears when the pulse begins, not when showAnim is called.
                tipView.setText(selectNum);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });

        AnimatorSet growAnimSet = new AnimatorSet();
        growAnimSet.play(verticalAnim).with(leftAnim);
        // Each after(leftAnim).after(delay) pair makes a start wait for two things: leftAnim
        // ending at 150 ms and its own delay counted from the set's start. So the fall starts at
        // 150 ms, while the fade and the pulse start at the later of 150 and duration + 70. With
        // duration 230, the fade and pulse begin at 300 ms, the fade ends at 330 ms and the fall
        // ends at 380 ms.
        growAnimSet.play(fallAnim).after(leftAnim).after(150);
        growAnimSet.play(alphaAnim).after(leftAnim).after(duration + 70);
        growAnimSet.play(scaleAnim).after(leftAnim).after(duration + 70);
        growAnimSet.start();
    }

    /**
     * Shows edittext_popwindow centered over container's window and returns it. It is focusable so
     * the EditText takes keyboard input, and outside touches do not close it, so closing happens
     * through the listener, which receives the window in both callbacks. Confirm passes trimmed
     * text, so "  abc " arrives as "abc". A null listener makes both buttons do nothing.
     */
    public static PopupWindow showPassWordDialog(Context context, View container, String title,
            final OnPopWindowClickListener<String> listener)
    {
        // 通过LayoutInflater动态生成View
        final View contentView = LayoutInflater.from(context).inflate(R.layout.edittext_popwindow, null);
        // 创建PopupWindow实例
        final PopupWindow popWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(false);

        // 初始化UI控件
        View cancleBtn = contentView.findViewById(R.id.cancle);
        View confirmBtn = contentView.findViewById(R.id.confim);
        final EditText pwdEditText = (EditText) contentView.findViewById(R.id.edittext);
        TextView titleTextView = (TextView) contentView.findViewById(R.id.title);

        cancleBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (listener != null)
                {
                    listener.onCancle(popWindow);
                }
            }
        });
        confirmBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (listener != null)
                {
                    listener.onConfirm(popWindow, pwdEditText.getText().toString().trim());
                }
            }
        });

        // A null title keeps the layout's own title text, while an empty string clears it.
        if (title != null)
        {
            titleTextView.setText(title);
        }
        popWindow.showAtLocation(container, Gravity.CENTER, 0, 0);
        return popWindow;
    }

    /**
     * Same flow as showPassWordDialog, using the conf_pwd_popwindow layout.
     */
    public static PopupWindow showConfPassWordDialog(Context context, View container, String title,
            final OnPopWindowClickListener<String> listener)
    {
        // 通过LayoutInflater动态生成View
        final View contentView = LayoutInflater.from(context).inflate(R.layout.conf_pwd_popwindow, null);
        // 创建PopupWindow实例
        final PopupWindow popWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(false);
        // 初始化UI控件
        View cancleBtn = contentView.findViewById(R.id.cancle);
        View confirmBtn = contentView.findViewById(R.id.confim);
        final EditText pwdEditText = (EditText) contentView.findViewById(R.id.edittext);
        TextView titleTextView = (TextView) contentView.findViewById(R.id.title);

        cancleBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (listener != null)
                {
                    listener.onCancle(popWindow);
                }
            }
        });
        confirmBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (listener != null)
                {
                    listener.onConfirm(popWindow, pwdEditText.getText().toString().trim());
                }
            }
        });

        if (title != null)
        {
            titleTextView.setText(title);
        }
        popWindow.showAtLocation(container, Gravity.CENTER, 0, 0);
        return popWindow;
    }

    /**
     * showVideoRoomHint
     * 
     * @param context
     */
    public static Dialog showVideoRoomHint(Context context)
    {
        // A hint dialog that its confirm button closes. show() runs before setContentView so the
        // hint layout replaces the default dialog content.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View customView = inflater.inflate(R.layout.uc_video_room_hint, null);
        final AlertDialog alertDialog = builder.create();
        Button confrimBtn = (Button) customView.findViewById(R.id.confirm_btn);
        confrimBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        builder.setCancelable(true);
        alertDialog.show();
        alertDialog.setContentView(customView);
        return alertDialog;
    }

    /**
     * showHighLevelHint
     * 
     * @param context
     */
    public static Dialog showHighLevelHint(Context context)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View customView = inflater.inflate(R.layout.uc_high_level_help, null);
        final AlertDialog alertDialog = builder.create();
        Button confrimBtn = (Button) customView.findViewById(R.id.confirm_btn);
        confrimBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        builder.setCancelable(true);
        alertDialog.show();

        // After the content is set, the dim behind the dialog is 0.5 and the window background is
        // transparent, so only the hint layout's own drawing shows against the dimmed screen.
        alertDialog.setContentView(customView);
        alertDialog.getWindow().setDimAmount(0.5f);
        alertDialog.getWindow().setBackgroundDrawable(
            new ColorDrawable(context.getResources().getColor(R.color.transparent)));
        return alertDialog;
    }
}
