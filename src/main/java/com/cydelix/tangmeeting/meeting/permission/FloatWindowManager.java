/*
 * Shows and removes the app's overlay windows: a floating ball, a stop-sharing button, a pointer,
 * and, outside the typed set, a centred alert panel and a tip window. Construction picks a
 * permission adapter for the current device, and every public show method first asks that adapter
 * whether overlays are allowed. If they are, it adds the view through showWindow; if not, it shows
 * a confirm dialog whose positive button calls the adapter's apply. Typed views are tracked in
 * floatViewMap, and dismissWindow or release remove them. The WindowManager is fetched lazily from
 * the first context passed in and then reused.
 */
package com.cydelix.tangmeeting.meeting.permission;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.cydelix.TangSdkApp;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.meeting.permission.rom.CommonFloatPermissionAdapter;
import com.cydelix.tangmeeting.meeting.permission.rom.HuaweiFloatPermissionAdapter;
import com.cydelix.tangmeeting.meeting.permission.rom.MeizuFloatPermissionAdapter;
import com.cydelix.tangmeeting.meeting.permission.rom.MiuiFloatPermissionAdapter;
import com.cydelix.tangmeeting.meeting.permission.rom.OppoFloatPermissionAdapter;
import com.cydelix.tangmeeting.meeting.permission.rom.QihuFloatPermissionAdapter;
import com.cydelix.tangmeeting.meeting.permission.rom.VivoFloatPermissionAdapter;
import com.cydelix.tangmeeting.meeting.view.QsFloatView;
import com.cydelix.tangmeeting.meeting.view.QsTipFloatView;
import com.cydelix.tangmeeting.meeting.view.SharePointerFloatView;
import com.cydelix.tangmeeting.meeting.view.StopShareFloatView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 悬浮窗管理器
 */

public class FloatWindowManager {
    private static final String TAG = "FloatWindowManager";
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * manager; release sets it back to null.
     */
    private static volatile FloatWindowManager instance;
    private WindowManager windowManager = null;
    private Dialog dialog;

    /**
     * Keyed by the VIEW_TYPE_* constants, so at most one view per type is tracked; an entry is
     * added only after addView succeeds and removed in dismissWindow.
     */
    private Map<Integer, QsFloatView> floatViewMap = new HashMap<>();//保存正在使用着的悬浮窗View

    /**
     * These three values are the keys of floatViewMap and the selector of the switch in
     * showWindow.
     */
    public static final int VIEW_TYPE_BALL = 1; //默认悬浮球的viewType为1
    public static final int VIEW_TYPE_STOP_SHARE = 2; //默认结束共享的viewType为2
    public static final int VIEW_TYPE_POINTER = 3;//分享时图片的指针样式

    /**用来显示的重要弹出层*/
    FrameLayout alertView; //分享时显示的提示弹出层
    /**
     * Like alertView, this holds only the most recently shown instance, and the hide method clears
     * it.
     */
    QsTipFloatView tipView; //分享时的提示悬浮窗

    /**
     * Java runs the field initializer of currentPermissionAdapter before this body, so the common
     * adapter is already set and is replaced here only when an adapter below matches.
     */
    public FloatWindowManager() {
        List<IFloatPermissionAdapter> permissionAdapterList = new ArrayList<>();
        permissionAdapterList.add(new HuaweiFloatPermissionAdapter());
        permissionAdapterList.add(new MeizuFloatPermissionAdapter());
        permissionAdapterList.add(new MiuiFloatPermissionAdapter());
        permissionAdapterList.add(new QihuFloatPermissionAdapter());
        permissionAdapterList.add(new VivoFloatPermissionAdapter());
        permissionAdapterList.add(new OppoFloatPermissionAdapter());
        // The first adapter whose isVaild returns true wins, so list order decides between
        // adapters that both match.
        for (int i = 0; i < permissionAdapterList.size(); i++) {
            IFloatPermissionAdapter permissionAdapter = permissionAdapterList.get(i);
            boolean isVaild = permissionAdapter.isVaild();
            if (isVaild) {
                currentPermissionAdapter = permissionAdapter;
                break;
            }
        }

    }

    /**
     * Double-checked locking: the unsynchronized read keeps later calls cheap, and the second
     * check inside the lock stops two threads from each building a manager.
     */
    public static FloatWindowManager getInstance() {
        if (instance == null) {
            synchronized (FloatWindowManager.class) {
                if (instance == null)
                    instance = new FloatWindowManager();
            }
        }
        return instance;
    }

    /**
     * Fallback used when no manufacturer adapter matches; its isVaild is always true.
     */
    private IFloatPermissionAdapter currentPermissionAdapter = new CommonFloatPermissionAdapter();

    /**
     * 已有悬浮窗权限时显示悬浮球，否则弹出申请权限的弹窗
     *
     * @param context 弹窗的上下文
     */
    public void applyOrShowFloatWindow(final Context context, final IFloatWindowCallback callback) {
        // The check always uses the application context, while the dialog and the view use the
        // caller's context; on refusal the callback is not called on any path.
        if (currentPermissionAdapter.check(TangSdkApp.getAppContext())) {
            showWindow(context, callback, VIEW_TYPE_BALL);
            callback.success();
        } else {
            showDialogConfirmToPermissionApply(context);
        }
    }


    /**
     * Only checks the permission: on success the callback runs but no window is added.
     */
    public void requestShowFloatView(final Context context, final IFloatWindowCallback callback){
        if (currentPermissionAdapter.check(TangSdkApp.getAppContext())) {
            callback.success();
        } else {
            showDialogConfirmToPermissionApply(context);
        }
    }

    /**
     * 分享时显示结束共享的悬浮窗
     */
    public void showStopShareWindow(final Context context, final IFloatWindowCallback callback) {
        // Unlike the ball and pointer paths, the callback runs before the window is added.
        if (currentPermissionAdapter.check(TangSdkApp.getAppContext())) {
            callback.success();
            showWindow(context, callback, VIEW_TYPE_STOP_SHARE);
        } else {
            showDialogConfirmToPermissionApply(context);
        }
    }


    /**
     * 显示共享图片时用到的指针悬浮窗
     */
    public void showPointerWindow(final Context context, final IFloatWindowCallback callback) {
        if (currentPermissionAdapter.check(TangSdkApp.getAppContext())) {
            showWindow(context, callback, VIEW_TYPE_POINTER);
            callback.success();
        } else {
            showDialogConfirmToPermissionApply(context);
        }
    }


    /**
     * 确认弹窗
     */
    private void showDialogConfirmToPermissionApply(final Context context) {

        // The outcome is not sent back to the caller; a positive answer only starts the adapter's
        // settings flow.
        showConfirmDialog(context, new OnConfirmResult() {
            @Override
            public void confirmResult(boolean confirm) {
                if (confirm) {
                    currentPermissionAdapter.apply(context);
                } else {
                    Log.d(TAG, "user manually refuse OVERLAY_PERMISSION");
                }
            }
        });
    }

    /**
     * 跳转用户的设置权限确认提示弹窗
     */
    private void showConfirmDialog(Context context, OnConfirmResult resultCallback) {
        String content = context.getString(R.string.gnet_system_alert_permission);
        showConfirmDialog(context, content, resultCallback);
    }

    private void showConfirmDialog(Context context, String content, final OnConfirmResult resultCallback)
    {
        // Dismissing any dialog still on screen keeps at most one permission dialog visible, and
        // the field then holds the new one.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        // The context must be able to host a dialog (normally an Activity), because
        // AlertDialog.Builder builds a regular app window from it.
        dialog = new AlertDialog.Builder(context)
                .setCancelable(true)
                .setTitle("")
                .setMessage(content)
                .setPositiveButton(context.getString(R.string.gnet_system_alert_permission_open), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resultCallback.confirmResult(true);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(context.getString(R.string.gnet_system_alert_permission_close), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resultCallback.confirmResult(false);
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
    }

    private interface OnConfirmResult {
        void confirmResult(boolean confirm);
    }

    /**
     * 弹出悬浮窗
     */
    private void showWindow(Context context, final IFloatWindowCallback resultCallback, int viewType) {
        // A second request for a type that is already showing is ignored, so the same view type is
        // never added twice.
        QsFloatView fv = floatViewMap.get(viewType);
        if (fv != null && fv.isShowing()) {
            Log.e(TAG, "view is already added here");
            return;
        }

        // Taken from the application context so the cached manager does not keep the first
        // caller's context alive.
        if (windowManager == null)
            windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

        Point point = new Point();
        windowManager.getDefaultDisplay().getSize(point);
        int screenWidth = point.x;
        int screenHeight = point.y;




        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.packageName = context.getPackageName();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // FLAG_NOT_FOCUSABLE leaves keyboard focus with the app underneath, and
        // FLAG_NOT_TOUCH_MODAL sends touches outside the window to the windows behind it.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN //窗口布局在整个屏幕内
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL; //设置FLAG_NOT_TOUCH_MODAL,事件可传递到windows的父窗口

            params.format = PixelFormat.RGBA_8888;
            // With LEFT|TOP gravity, x and y are measured from the screen's top-left corner.
            params.gravity = Gravity.LEFT | Gravity.TOP;

            params.x = screenWidth - dp2px(context, 100);
            params.y = screenHeight - dp2px(context, 171);


        QsFloatView floatView;
        // Each case sets its own x and y; for example, on a 1080x1920 screen with density 3, the
        // ball sits at x = 1080 - 180 = 900 and y = 1920 - 480 = 1440.
        switch (viewType) {
            case VIEW_TYPE_STOP_SHARE:
                // 70dp square, pinned to the left edge and 48dp above the bottom.
                params.width = dp2px(context, 70);
                params.height = dp2px(context, 70);
                params.x = 0;
                params.y = screenHeight - dp2px(context, 48);

                floatView = new StopShareFloatView(context, resultCallback);
                params.windowAnimations = R.style.FloatViewAnim_StopShare;
                break;
            case VIEW_TYPE_POINTER:
                params.x = dp2px(context, 80);
                params.y = screenHeight - dp2px(context, 70);
                floatView = new SharePointerFloatView(context, resultCallback);
                params.windowAnimations = R.style.FloatViewAnim_SharePointer;

                break;
            case VIEW_TYPE_BALL:
            // Any unknown viewType also gets the ball view, but it is stored under its own key.
            default:
                params.x = screenWidth - dp2px(context, 60);
                params.y = screenHeight - dp2px(context, 160);
                floatView = new QsFloatView(context, resultCallback);
                floatView.setAnchorSide(true);
                break;
        }

        // From API 26 overlays must use TYPE_APPLICATION_OVERLAY; older releases use a legacy
        // system window type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }
        // The view receives the same params object that was added, so it can change them later and
        // pass them back to the window manager.
        floatView.setParams(params);
        floatView.setIsShowing(true);
        windowManager.addView(floatView, params);
        // Stored only after addView returns, so if addView throws, no entry is left that
        // dismissWindow would later try to remove.
        floatViewMap.put(viewType, floatView);

    }


    /**
     * 分享时显示提示弹出层
     */
    public void showAlertWindow(Context context) {
        // No check is made for an alert already shown; a second call adds another panel and the
        // field then points only at the newest one.
        if (windowManager == null)
            windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.packageName = context.getPackageName();
        params.width = dp2px(context, 150);
        params.height = dp2px(context, 140);
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN //窗口布局在整个屏幕内
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL; //设置FLAG_NOT_TOUCH_MODAL,事件可传递到windows的父窗口

        params.format = PixelFormat.RGBA_8888;
        // Centre gravity with x = y = 0 puts the 150x140dp panel in the middle of the screen.
        params.gravity = Gravity.CENTER | Gravity.CENTER;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        params.windowAnimations = android.R.style.Animation_Toast;
        params.x = 0;
        params.y = 0;

        // The inflated layout is wrapped in a FrameLayout, and that wrapper is what gets added and
        // later removed.
        alertView = new FrameLayout(context);
        View realView = LayoutInflater.from(context).inflate(R.layout.gnet_start_share_alert_layout,null);
        alertView.addView(realView);
        windowManager.addView(alertView,params);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void hideAlert() {
        // isAttachedToWindow needs API 19, hence @TargetApi; the attachment test makes repeated
        // calls harmless.
        if (alertView != null && alertView.isAttachedToWindow()) {
            windowManager.removeView(alertView);
            alertView = null;
        }
    }

    /**
     * 分享推屏时悬浮窗部分互动按键的提示窗口
     */
    public void showTipWindow(Context context) {
        // Same lazy lookup as showWindow, so the tip can be shown before any typed window.
        if (windowManager == null) {
            windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        }

        Point point = new Point();
        windowManager.getDefaultDisplay().getSize(point);
        int screenHeight = point.y;

             final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
             params.packageName = context.getPackageName();
             params.width = WindowManager.LayoutParams.WRAP_CONTENT;
             params.height = WindowManager.LayoutParams.WRAP_CONTENT;
             params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                     | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN //窗口布局在整个屏幕内
                     | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                     | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL; //设置FLAG_NOT_TOUCH_MODAL,事件可传递到windows的父窗口

        params.format = PixelFormat.RGBA_8888;
        params.gravity = Gravity.LEFT | Gravity.TOP;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        params.windowAnimations = R.style.FloatViewAnim_ShareTip;
        // Placed 150dp from the left edge and 60dp above the bottom of the screen.
        params.x = dp2px(context, 150);
        params.y = screenHeight - dp2px(context, 60);

        tipView = new QsTipFloatView(context);
        tipView.setParams(params);
        windowManager.addView(tipView,params);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void hideTipWindow() {
        // Same guard as hideAlert: it does nothing when no tip is attached, so dismissWindow and
        // release can always call it.
        if(tipView != null && tipView.isAttachedToWindow()){
            windowManager.removeView(tipView);
            tipView = null;
        }
    }


    /**
     * Removes the typed window and also hides the alert and tip, since those belong to the same
     * sharing session.
     */
    public void dismissWindow(int viewType) {
        QsFloatView qsFloatView = floatViewMap.get(viewType);
        // Covers both a type that was never added and one already dismissed; nothing else happens
        // then, including the alert and tip cleanup.
        if (qsFloatView == null || !qsFloatView.isShowing() ) {
            Log.e(TAG, "window can not be dismiss cause it has not been added");
            return;
        }

        qsFloatView.setIsShowing(false);
        if (windowManager != null && qsFloatView != null) {
            // removeViewImmediate detaches the view synchronously, before the map entry is
            // dropped.
            windowManager.removeViewImmediate(qsFloatView);
        }
        floatViewMap.remove(viewType);

        hideAlert();
        hideTipWindow();

    }

    /**
     * Rounds to the nearest pixel: 70dp at density 2.75 gives 192.5 + 0.5 = 193.
     */
    private int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density; //获取当前手机的像素密度
        return (int) (dpValue * scale + 0.5f); //四舍五入

    }

    /**
     * Removes every typed view still showing, then the alert and tip, and drops the singleton so
     * the next getInstance builds a new manager and picks its adapter again.
     */
    public void release() {
        for (QsFloatView view : floatViewMap.values()) {
            if (view != null && view.isShowing() && windowManager != null) {
                windowManager.removeViewImmediate(view);
            }
        }
        hideAlert();
        hideTipWindow();
        instance = null;
    }
}
