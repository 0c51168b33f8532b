package com.sellelor.base.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sellelor.base.R;
import com.sellelor.base.local.DeviceUtil;
import com.sellelor.base.log.LogUtil;
import com.sellelor.base.widget.CustomDialog;
import com.sellelor.base.widget.DialogMenuAdapter;

import java.util.List;

/** 
 * dialog util class
 *
 */
public class DialogUtil {
    
    private static final String TAG = "DialogUtil";


    /**
     * show alert dialog with title, message and default positive button
     * @param title dialog title
     * @param message dialog message
     * @param context parent context
     */
    public static void showAlertMessage(String title, String message, Context context) {
        // Null texts and listeners give a default confirm label, no cancel button, and a dialog
        // that is not cancelable.
        DialogUtil.showAlertMessage(title, message, null, null, context, null, null, false);
    }

    /**
     * show alert dialog with message and buttons
     * @param title dialog title
     * @param message dialog message
     * @param confirmBtnTxt text to display in confirm button
     * @param cancelBtnTxt text to display in cancel button
     * @param context parent context
     * @param confirmDlgBtnListener listener for confirm button
     * @param cancelDlgBtnListener listener for cancel button
     * @param isCanceledOnTouchOutside flag
     * @return dialog
     */
    public static Dialog showAlertMessage(String title, String message, String confirmBtnTxt, String cancelBtnTxt,
                                     Context context, final android.content.DialogInterface.OnClickListener confirmDlgBtnListener,
                                     final android.content.DialogInterface.OnClickListener cancelDlgBtnListener,
                                     boolean isCanceledOnTouchOutside) {

        // Returns null without showing anything when the context is null or the message is empty,
        // so callers must handle a null dialog.
        Dialog dialog = null;
        if (context == null) {
            LogUtil.e(TAG, "showCustomAlertMessage-> param of context is null!");
            return dialog;
        }

        if (TextUtils.isEmpty(message)) {
            LogUtil.e(TAG, "showCustomAlertMessage-> param of message is null!");
            return dialog;
        }

        CustomDialog.Builder dialogBuilder = new CustomDialog.Builder(context);

        if (!TextUtils.isEmpty(title)) {
            dialogBuilder.setTitle(title);
        }

        dialogBuilder.setMessage(message);

        // An empty confirm text falls back to the string resource; custom text is passed with
        // button type 0.
        if (TextUtils.isEmpty(confirmBtnTxt)) {
            dialogBuilder.setPositiveButton(R.string.base_confirm_btn_title, confirmDlgBtnListener);
        } else {

            dialogBuilder.setPositiveButton(confirmBtnTxt, 0, confirmDlgBtnListener);
        }

        // A cancel button is added only when its listener is non-null; cancelBtnTxt is ignored
        // otherwise.
        if (cancelDlgBtnListener != null) {
            String[] otherBtns = null;
            if (TextUtils.isEmpty(cancelBtnTxt)) {
                otherBtns = new String[]{context.getString(R.string.base_cancel_btn_title)};
            } else {
                otherBtns = new String[]{cancelBtnTxt};
            }

            dialogBuilder.setOtherBtns(otherBtns, new android.content.DialogInterface.OnClickListener[]{cancelDlgBtnListener});
        } else {
            dialogBuilder.setOtherBtns(null, null);
        }


        // The isCanceledOnTouchOutside flag is passed to setCancelable.
        dialogBuilder.setCancelable(isCanceledOnTouchOutside);

        dialog = dialogBuilder.create();
        // A failing show() (for example on a finishing Activity) is logged, and the created dialog
        // is still returned.
        try{
            dialog.show();
        }catch (Exception e){
            e.printStackTrace();
            LogUtil.e(TAG, "showCustomAlertMessage->exception: %s", e.getMessage());
        }


        return dialog;
    }

    /**
     * show alert dialog with message and buttons
     * @param title dialog title
     * @param message dialog message
     * @param confirmBtnTxt text to display in confirm button
     * @param cancelBtnTxt text to display in cancel button
     * @param confirmBtnType the confidm button icon type, such as Icon_Type_[Delete|Save|Cancel]
     * @param cancelBtnType the cancel button icon type, such as Icon_Type_[Delete|Save|Cancel]
     * @param context parent context
     * @param confirmDlgBtnListener listener for confirm button
     * @param cancelDlgBtnListener listener for cancel button
     * @param isCanceledOnTouchOutside flag
     * @return dialog
     */
    public static Dialog showAlertMessage(String title, String message, String confirmBtnTxt, String cancelBtnTxt, int confirmBtnType, int cancelBtnType,
                                          Context context, final android.content.DialogInterface.OnClickListener confirmDlgBtnListener,
                                          final android.content.DialogInterface.OnClickListener cancelDlgBtnListener,
                                          boolean isCanceledOnTouchOutside) {
        // Same rules as the overload above: a null context or empty message returns null.
        Dialog dialog = null;
        if (context == null) {
            LogUtil.e(TAG, "showCustomAlertMessage-> param of context is null!");
            return dialog;
        }

        if (TextUtils.isEmpty(message)) {
            LogUtil.e(TAG, "showCustomAlertMessage-> param of message is null!");
            return dialog;
        }

        CustomDialog.Builder dialogBuilder = new CustomDialog.Builder(context);

        if (!TextUtils.isEmpty(title)) {
            dialogBuilder.setTitle(title);
        }

        dialogBuilder.setMessage(message);

        if (TextUtils.isEmpty(confirmBtnTxt)) {
            dialogBuilder.setPositiveButton(R.string.base_confirm_btn_title, confirmDlgBtnListener);
        } else {

            dialogBuilder.setPositiveButton(confirmBtnTxt, confirmBtnType, confirmDlgBtnListener);
        }

        if (cancelDlgBtnListener != null) {
            String[] otherBtns = null;
            int[]  otherBtnsType = null;

            // The cancel icon type is passed only when positive; otherwise the type array stays
            // null.
            if(cancelBtnType > 0){
                otherBtnsType = new int[]{cancelBtnType};
            }

            if (TextUtils.isEmpty(cancelBtnTxt)) {
                otherBtns = new String[]{context.getString(R.string.base_cancel_btn_title)};
            } else {
                otherBtns = new String[]{cancelBtnTxt};
            }

            dialogBuilder.setOtherBtns(otherBtns, otherBtnsType, new android.content.DialogInterface.OnClickListener[]{cancelDlgBtnListener});
        } else {
            dialogBuilder.setOtherBtns(null, null);
        }


        dialogBuilder.setCancelable(isCanceledOnTouchOutside);

        dialog = dialogBuilder.create();
        // Unlike the overload without button types, show() is not guarded here, so its exceptions
        // reach the caller.
        dialog.show();

        return dialog;
    }

    /**
     * show alert dialog with message and default postive/negative button
     * @param title dialog title
     * @param message dialog message
     * @param context parent context
     * @param confirmDlgBtnListener listener for confirm button
     * @param cancelDlgBtnListener listener for cancel button
     * @param isCanceledOnTouchOutside flag
     * @return dialog
     */
    public static Dialog showAlertMessage(String title, String message,
                                          Context context, final android.content.DialogInterface.OnClickListener confirmDlgBtnListener,
                                          final android.content.DialogInterface.OnClickListener cancelDlgBtnListener,
                                          boolean isCanceledOnTouchOutside) {
       // Null texts make both buttons use their default string resources.
       return showAlertMessage(title, message, null, null, context, confirmDlgBtnListener, cancelDlgBtnListener, isCanceledOnTouchOutside);

    }


    /**
     * show dialog with menu
     * @param title dialog title
     * @param menuIconList the menus icon
     * @param context parent context
     * @param menuListener listener for click dialog menu item
     * @return dialog
     */
    public static Dialog showMenuDialog(String title,
                                          List<Integer> menuIconList, Context context,
                                          DialogMenuAdapter.OnMenuClickListener menuListener) {

       // The title is hidden by default even when one is given.
       return showMenuDialog(title, menuIconList, context, menuListener, false);

    }

    /**
     * show dialog with menu
     * @param title dialog title
     * @param menuIconList the menus icon
     * @param context parent context
     * @param menuListener listener for click dialog menu item
     * @param showTitle flag for show dialog title or not
     * @return dialog
     */
    public static Dialog showMenuDialog(String title, List<Integer> menuIconList,
                                          Context context, DialogMenuAdapter.OnMenuClickListener menuListener, boolean showTitle) {

        // No text list, so rows come from the icon list only.
        return showMenuDialog(title, menuIconList, null, context, menuListener, showTitle);
    }

    public static Dialog showMenuDialog(String title,
                                        List<Integer> menuIconList, List<String> menuTxtList, Context context,
                                        DialogMenuAdapter.OnMenuClickListener menuListener, boolean showTitle) {

        // Width stays 0 for a non-Activity context, and 0 disables the width limit in the final
        // overload.
        Integer width = 0;
        if (context instanceof Activity) {
            Activity activity = (Activity)context;
            width = Integer.valueOf(DeviceUtil.getScreenWidth(activity));
        }

        return showMenuDialog(title, menuIconList, menuTxtList, context, menuListener, showTitle, width == null ? 0 : width.intValue());
    }
    /**
     * show dialog with menu
     * @param title dialog title
     * @param menuIconList the menus icon
     * @param menuTxtList the menus text
     * @param context parent context
     * @param menuListener listener for click dialog menu item
     * @param showTitle flag for show dialog title or not
     * @return dialog
     */
    public static Dialog showMenuDialog(String title,
                                          List<Integer> menuIconList, List<String> menuTxtList, Context context,
                                          DialogMenuAdapter.OnMenuClickListener menuListener, boolean showTitle, int width) {

    	if(context == null){
    		LogUtil.e(TAG, "showMenuDialog-> execute error, param of context is null!");
    		return null;
    	}
        
        // Row height in dp used to size the dialog. For example, 4 icons with a title give 60 * (4
        // + 1) + 10 = 310 dp, converted to px below.
        int rowHeight=60;
        
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The dialog is created before its content because the adapter takes it as an argument.
        AlertDialog dialog = builder.create();
        builder.setCancelable(true);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dlgLayout = inflater.inflate(R.layout.base_menu_dialog, null);

        if (showTitle) {
            LinearLayout titleContainer = (LinearLayout) dlgLayout.findViewById(R.id.menu_title_ll);
            titleContainer.setVisibility(View.VISIBLE);
            TextView titleView = (TextView) titleContainer.getChildAt(0);
            titleView.setText(title);
        }

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dlgLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        if (width > 0 && dlgLayout.getMeasuredWidth() > width) {
            layoutParams.width = width;
        }

        // The row count used for the height comes from menuIconList.size(), so menuIconList must
        // be non-null even when texts are given.
        DialogMenuAdapter menuAdapter = new DialogMenuAdapter(dialog, menuIconList, menuTxtList, menuListener, true);
        ListView menuListView = (ListView) dlgLayout.findViewById(R.id.msg_menu_list);

        menuListView.setAdapter(menuAdapter);
        // show() must come before setContentView(): AlertDialog installs its own content when
        // first shown, which would replace a layout set earlier.
        dialog.show();

        // 有坑，这将决定了对话框的大小
        int totalHeight = rowHeight * (menuIconList.size() + (showTitle ? 1 : 0) ) + 10;
        // totalHeight is in dp; the window height needs px.
        int adjustedHeight = DimenUtil.dip2px(context, totalHeight);
        layoutParams.height = adjustedHeight;
        dialog.setContentView(dlgLayout, layoutParams);

        return dialog;

    }
    
    
    /**
     * Show in-progress message when biz background does sth. Please notice that
     * the popup window won't be dismissed automatically.
     * @param activity parent context
     * @param msg message content
     * @return popupWindow
     */
    public static PopupWindow showProgressMsg(Activity activity, String msg) {
        // Anchors to the decor view, so the popup centers on the whole window.
        return showProgressMsg(activity, activity.getWindow().getDecorView(), msg);
    }

    /**
     * Show in-progress message which like showProgressMsg, but block the touch event at outside popupWindow
     * @param activity parent context
     * @param msg message content
     * @return popupWindow
     */
    public static PopupWindow showBlockProgressMsg(Activity activity, String msg) {
        return showBlockProgressMsg(activity, activity.getWindow().getDecorView(), msg);
    }

    public static PopupWindow showSampleMsg(Context context, View parent, String msg) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View ProgressMsgView = layoutInflater.inflate(R.layout.base_common_sample_dialog, null);
        // Draws the content at 80% opacity.
        ProgressMsgView.setAlpha(0.8f);

        // Fixed 200 x 70 dp box, independent of message length.
        int popupWindowSize = DimenUtil.dip2px(context,200);
        int popupWindowHeigth = DimenUtil.dip2px(context,70);
        final PopupWindow popupWindow = new PopupWindow(ProgressMsgView, popupWindowSize, popupWindowHeigth);

        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());    // 加上这句话, touch outside will dismiss the popupWindow

        TextView msgTv = (TextView) ProgressMsgView.findViewById(R.id.common_progress_msg);
        msgTv.setText(msg);

        // No timer is set here; the caller owns the returned window and must dismiss it.
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        return popupWindow;
    }
    
    /**
     * open in-progress message dialog
     * @param context parent context
     * @param parent parent view
     * @param msg message content
     * @return popupWindow
     */
    public static PopupWindow showProgressMsg(Context context, View parent, String msg) {
        // Fixed 120 dp square.
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View ProgressMsgView = layoutInflater.inflate(R.layout.base_common_progress_dialog, null);
        ProgressMsgView.setAlpha(0.8f);

        int popupWindowSize = DimenUtil.dip2px(context,120);
        final PopupWindow popupWindow = new PopupWindow(ProgressMsgView, popupWindowSize, popupWindowSize);

        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());    // 加上这句话, touch outside will dismiss the popupWindow

        ImageView progressBar = (ImageView) ProgressMsgView.findViewById(R.id.common_progress_bar);
        TextView msgTv = (TextView) ProgressMsgView.findViewById(R.id.common_progress_msg);
        // The layout's progress image must have an AnimationDrawable background, or this cast
        // throws.
        AnimationDrawable progressAnim = (AnimationDrawable) progressBar.getBackground();
        msgTv.setText(msg);
        progressAnim.start();
        
        // Never dismissed automatically; the caller must dismiss the returned window.
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        return popupWindow;
    }

    public static PopupWindow showBlockProgressMsg(Context context, View parent, String msg) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View ProgressMsgView = layoutInflater.inflate(R.layout.base_common_progress_dialog, null);
        ProgressMsgView.setAlpha(0.8f);

        int popupWindowSize = DimenUtil.dip2px(context,120);
        final PopupWindow popupWindow = new PopupWindow(ProgressMsgView, popupWindowSize, popupWindowSize);

        // The window takes every touch and consumes it, so taps neither reach the activity nor
        // dismiss it; the caller's dismiss() closes it (the back key may also close it).
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        ImageView progressBar = (ImageView) ProgressMsgView.findViewById(R.id.common_progress_bar);
        TextView msgTv = (TextView) ProgressMsgView.findViewById(R.id.common_progress_msg);
        AnimationDrawable progressAnim = (AnimationDrawable) progressBar.getBackground();
        msgTv.setText(msg);
        progressAnim.start();

        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        return popupWindow;
    }


    /**
     * show popup message above the parent view
     * @param context parent context
     * @param parent parent view
     * @param msg message content
     * @param autoDimiss dismiss popup window after "autodimiss" seconds (3 if not positive)
     * @return popupWindow
     */
    public static PopupWindow showPopupMsg(Context context, View parent, String msg,final int autoDimiss) {
        View messageView = LayoutInflater.from(context).inflate(R.layout.base_common_popup_msg, null);
        messageView.setAlpha(0.8f);

        // Fixed 300 x 60 dp; the height matches the 60 dp offset below.
        int width = DimenUtil.dip2px(context,300);
        int height = DimenUtil.dip2px(context,60);
        final PopupWindow popup = new PopupWindow(messageView, width, height);
        popup.setTouchable(true);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new BitmapDrawable());
        
        TextView msgTv = (TextView) messageView.findViewById(R.id.base_pop_msg_tv);
        msgTv.setText(msg);
        
        int y;
        if (context instanceof Activity) {
            Activity activity = (Activity)context;
            // Subtracting the popup height places it just above the parent. For example, at 3x
            // density with getY 500 px and a 50 px bar: 500 + 50 - 180 = 370.
            y = (int) (ViewUtil.getY(activity, parent) + ViewUtil.getSystemBarHeight(activity)) - DimenUtil.dip2px(context,60);
        } else {
            // Without an Activity, only the parent's top inside its own parent is known.
            y = parent.getTop();
        }
        
        LogUtil.d(TAG, "show Popup at parent: y=%d, top = %d", y, msgTv.getTop());

        final int yPos = y;
        final View anchorView = parent;

        // Posting defers showAtLocation until the parent is attached and has a window token.
        parent.post( new Runnable() {
            @Override
            public void run() {
                popup.showAtLocation(anchorView, Gravity.TOP, 0, yPos);
                int autoDissMissInSecond = autoDimiss;
                // A non-positive value falls back to 3 seconds; the delay is passed in
                // milliseconds.
                if(autoDissMissInSecond<=0)
                    autoDissMissInSecond = 3;
                // The dismiss timer starts when the popup is shown, not when this method is
                // called.
                TimerUtil.executeOnUI(new Runnable() {

                    @Override
                    public void run() {
                        popup.dismiss();
                    }
                }, autoDissMissInSecond*1000);
            }
        });
        // Returned before the posted show runs, so isShowing() is still false at this point.
        return popup;
    }


    /**
     * show popup help message above the parent view
     * @param context parent context
     * @param parent parent view
     * @param msg message content
     * @param autoDimiss dismiss popup window after "autodimiss" seconds (3 if not positive)
     * @return popupWindow
     */
    public static PopupWindow showPopupHelpMsg(Context context, View parent, String msg,final int autoDimiss) {
        View messageView = LayoutInflater.from(context).inflate(R.layout.base_common_popup_help_msg, null);
        messageView.setAlpha(0.8f);
        // 255 x 59 dp box, placed 75 dp above the parent's position.
        int width = DimenUtil.dip2px(context,255);
        int height = DimenUtil.dip2px(context,59);
        final PopupWindow popup = new PopupWindow(messageView, width, height);
        popup.setTouchable(true);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new BitmapDrawable());

        TextView msgTv = (TextView) messageView.findViewById(R.id.base_pop_msg_tv);
        msgTv.setText(msg);

        int y;
        if (context instanceof Activity) {
            Activity activity = (Activity)context;
            y = (int) (ViewUtil.getY(activity, parent) + ViewUtil.getSystemBarHeight(activity)) - DimenUtil.dip2px(context,75);
        } else {
            y = parent.getTop();
        }

        LogUtil.d(TAG, "show Popup at parent: y=%d, top = %d", y, msgTv.getTop());

        final int yPos = y;
        final View anchorView = parent;

        parent.post( new Runnable() {
            @Override
            public void run() {
                // The -120 x offset is in raw pixels, not dp, so the shift varies with density.
                popup.showAtLocation(anchorView, Gravity.TOP, -120, yPos);
                int autoDissMissInSecond = autoDimiss;
                if(autoDissMissInSecond<=0)
                    autoDissMissInSecond = 3;
                TimerUtil.executeOnUI(new Runnable() {

                    @Override
                    public void run() {
                        popup.dismiss();
                    }
                }, autoDissMissInSecond*1000);
            }
        });
        return popup;
    }

    /**
     * show rectangle popup message
     * @param context parent context
     * @param parent parent view
     * @param msg message content
     * @param autoDimiss dismiss popup window after "autodimiss" seconds
     */
    public static PopupWindow showRectanglePopupMsg(Context context, View parent, String msg,final int autoDimiss) {
       // Defaults to the computed position rather than a drop-down.
       return showRectanglePopupMsg(context, parent, msg, autoDimiss, true);
    }

    public static PopupWindow showRectanglePopupMsg(Context context, View parent, String msg,final int autoDimiss, final boolean atCenter) {
        View messageView = LayoutInflater.from(context).inflate(R.layout.base_common_rectangle_popup_msg, null);
        messageView.setAlpha(0.8f);
        // Full width and content height, unlike the fixed-size popups above.
        final PopupWindow popup = new PopupWindow(messageView);
        popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setTouchable(true);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new BitmapDrawable());

        TextView msgTv = (TextView) messageView.findViewById(R.id.base_pop_msg_tv);
        msgTv.setText(msg);

        int y;
        if (context instanceof Activity) {
            Activity activity = (Activity)context;
            // Sits 30 dp above the parent's position; only used when atCenter is true.
            y = (int) (ViewUtil.getY(activity, parent) + ViewUtil.getSystemBarHeight(activity)) - DimenUtil.dip2px(context,30);
        } else {
            y = parent.getTop();
        }

        LogUtil.d(TAG, "show Popup at parent: y=%d, top = %d", y, msgTv.getTop());

        final int yPos = y;
        final View anchorView = parent;

        parent.post(new Runnable() {
            @Override
            public void run() {
                if (atCenter) {
                    popup.showAtLocation(anchorView, Gravity.TOP, 0, yPos);
                } else {
                    // Drop-down mode places it under the anchor and ignores yPos.
                    popup.showAsDropDown(anchorView);
                }

                int autoDissMissInSecond = autoDimiss;
                if(autoDissMissInSecond<=0) {
                    autoDissMissInSecond = 3;
                }

                TimerUtil.executeOnUI(new Runnable() {

                    @Override
                    public void run() {
                        popup.dismiss();
                    }
                }, autoDissMissInSecond*1000);
            }
        });
        return popup;
    }

    /**
     * Receives the trimmed text, only after the checks in showInputDialog pass.
     */
    public interface OnInputOverListener{
        void onInputOver(String content);
    }

    public static void showInputDialog(Context context, String title,String content,final String tipOnError, OnInputOverListener onInputOverListener) {
        // maxLength 0 with a null maxLengthMsg means the length check never rejects.
        showInputDialog(context, title, content, tipOnError, true, 0, null, onInputOverListener);
    }

    public static void showInputDialog(final Context context, String title, final String initialText, final String emptyMsg,
                                       final boolean singleLine, final int maxLength, final String maxLengthMsg,
                                       final OnInputOverListener onInputOverListener) {
        View dialogTitle = View.inflate(context, R.layout.base_dialog_input_title, null);
        TextView titleTv = (TextView) dialogTitle.findViewById(R.id.tv_title);
        titleTv.setText(title);

        View dialogView = LayoutInflater.from(context).inflate(R.layout.base_dialog_input, null, false);
        final EditText inputEt = (EditText) dialogView.findViewById(R.id.base_dialog_input_et);
        // Multi-line input is capped at 8 visible lines.
        if(singleLine){
            inputEt.setSingleLine(true);
        }else{
            inputEt.setSingleLine(false);
            inputEt.setMaxLines(8);
        }

        if (initialText != null) {
            inputEt.setText(initialText);
            // Puts the cursor after the initial text.
            inputEt.setSelection(initialText.length());
        }

        // The positive button gets a null listener here; its real listener is set in onShow so
        // failed checks can keep the dialog open, since the default handler dismisses.
        // setCancelable(false) means only the buttons close it.
        final AlertDialog alertDialog = new AlertDialog.Builder(context).setCustomTitle(dialogTitle)
                .setView(dialogView)
                .setPositiveButton(context.getString(R.string.base_confirm_btn_title), null).setCancelable(false)
                .setNegativeButton(context.getString(R.string.base_cancel_btn_title), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ViewUtil.hideSoftInputPanel(inputEt.getContext(),inputEt);
                        dialog.dismiss();
                    }
                }).create();

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                ViewUtil.showSoftInputPanel(inputEt.getContext(),inputEt);
                // getButton() returns the button only after the dialog is shown, which is why this
                // is done in onShow.
                Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String content = inputEt.getText().toString().trim();
                        // Empty input is rejected only when emptyMsg is non-null; otherwise an
                        // empty string reaches the listener.
                        if(TextUtils.isEmpty(content) && emptyMsg != null){
                            inputEt.setError(emptyMsg);
                            return;
                        }

                        // Length is measured with TxtUtil.getChineseLength, not String.length(),
                        // and is enforced only when maxLengthMsg is non-empty.
                        int textLength = TxtUtil.getChineseLength(content);
                        if(textLength > maxLength && !TextUtils.isEmpty(maxLengthMsg)){
                            inputEt.setError(maxLengthMsg);
                            return;
                        }

                        // The listener runs before the keyboard is hidden and the dialog closes.
                        if(onInputOverListener != null){
                            onInputOverListener.onInputOver(content);
                        }

                        ViewUtil.hideSoftInputPanel(inputEt.getContext(),inputEt);
                        alertDialog.dismiss();
                    }
                });
            }
        });

        alertDialog.show();
    }

    /**
     * show paste dialog
     * @param title dialog title
     * @param view dialog view
     * @param context parent context
     * @return dialog
     */
    public static Dialog showPasteAlert(String title,View view, Context context,DialogInterface.OnClickListener confirmListener){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // A null or empty title leaves the title bar out.
        if(title != null && !"".equals(title))
            builder.setTitle(title);
        builder.setView(view);

        builder.setPositiveButton(R.string.base_confirm_btn_title,confirmListener);
        // A null listener on the negative button just dismisses the dialog.
        builder.setNegativeButton(R.string.base_cancel_btn_title, null);
        builder.setCancelable(true);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        return alertDialog;
    }

}
