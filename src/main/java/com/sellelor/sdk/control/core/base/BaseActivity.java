/*
 * Gives SDK screens a shared lifecycle skeleton. onCreate applies the theme, locale and fullscreen
 * flag, then calls the subclass hooks in a fixed order (getViews, initViews, initData,
 * setListeners) before building the reconnect banner. The presenter from getPresenter is started
 * and stopped according to the mode from getPageMode. The class also owns a loading dialog that
 * closes itself after a minute, and simple dialogs whose button clicks are routed by request code
 * through one shared listener. It also owns a reconnect banner whose text is refreshed every 500
 * ms by a Timer that posts to the SDK handler, and it stops the notify service on resume and
 * starts it again when the user leaves.
 */
package com.sellelor.sdk.control.core.base;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.FenteFen.QSShareDefinition.ShareAnalytics.CUmengAnalyticsModel;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CConfUserInfo;
import com.ZalneTia.LogCatAdapter.CLogCatAdapter;
import com.sellelor.sdk.control.LoginInfoData;
import com.sellelor.sdk.control.QSRemoteControllerSDK;
import com.sellelor.sdk.control.R;
import com.sellelor.sdk.control.components.QsAlertDialog;
import com.sellelor.sdk.control.components.QsDialog;
import com.sellelor.sdk.control.util.AppUtils;
import com.sellelor.sdk.control.util.DensityUtil;
import com.sellelor.sdk.control.util.LocaleUtils;
import com.sellelor.sdk.control.util.PackageUtils;
import com.sellelor.sdk.control.util.SystemBarTintManager;
import com.sellelor.sdk.control.view.LoadingDialog;
import com.sellelor.sdk.control.view.SimpleDialogFragment;

import java.text.MessageFormat;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseActivity extends AppCompatActivity {
    private final static String TAG = BaseActivity.class.getSimpleName();
    /**
     * Created lazily by showLoadingDialog and set back to null by dismissLoadingDialog. While it
     * is non-null the existing instance is reused, so a new loadingTips text passed to
     * showLoadingDialog is ignored.
     */
    protected LoadingDialog loadingDialog; // 加载等待对话框

    protected QsDialog dialog = null;
    private static final int DISCONNECTED_REQUEST_CODE = 1000;
    private static final int RE_OPEN_APP_REQUEST_CODE = 1001;
    /**
     * The default of 1 matches neither 2 nor 3, so this class never starts or stops the presenter
     * unless getPageMode returns one of those values.
     */
    protected int pageState = 1; // 页面模式：2 在onResume时start、onPause时stop；3 在onCreate时start

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme, locale and fullscreen are set before the subclass hooks below run.
        setTheme(R.style.GnetControlAppTheme);
        LocaleUtils.changeAppLanguage(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Read once here, so a later change in what getPageMode returns has no effect on start and
        // stop.
        this.pageState = getPageMode();
        if (pageState == 3) {
            // In mode 3 the presenter starts before the views are fetched or initialized, and this
            // class never stops it.
            if (getPresenter() != null) getPresenter().start();
        }
        // The subclass hooks always run in this order: views are fetched, then set up, then data
        // is loaded, then listeners are attached.
        getViews();
        initViews();
        initData();
        setListeners();
        // Runs after the hooks. showReConnectPopWindow and updateReConnectTips depend on the
        // popupWindow and reConnectText set here.
        initPopWindow();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with CUmengAnalyticsModel.onPause in onPause, so page time is recorded for each
        // visible period.
        CUmengAnalyticsModel.onResume(this);
        if (pageState == 2) {// 恢复时需要start
            // In mode 2 the presenter is restarted on every resume, matching the stop in onPause.
            if (getPresenter() != null) getPresenter().start();
        }
        CLogCatAdapter.i(TAG, "BaseActivity onResume:" + this.getClass().getSimpleName());
        //回到前台时停止通知服务
        PackageUtils.stopNotifyService(QSRemoteControllerSDK.getContext());
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        CUmengAnalyticsModel.onPause(this);
        CLogCatAdapter.i(TAG, "BaseActivity onPause");
        if (pageState == 2) {// 悬挂时需要stop
            // Only mode 2 stops the presenter here; mode 3 keeps it running while the page is
            // paused.
            if (getPresenter() != null) getPresenter().stop();
        }
    }

    @Override
    protected void onUserLeaveHint() {
        CLogCatAdapter.i(TAG, "BaseActivity onUserLeaveHint:" + this.getClass().getSimpleName());
        //离开应用时启动通知服务
        PackageUtils.startNotifyService(QSRemoteControllerSDK.getContext());
        super.onUserLeaveHint();
    }

    @Override
    protected void onDestroy() {
        // Removes the pending 60-second timeout, so it cannot reach the dialog after destroy.
        // dismissReConnectPopWindow also cancels the banner timer so it stops posting updates.
        QSRemoteControllerSDK.getHandler().removeCallbacks(dismissLoadingRunnable);
        dismissReConnectPopWindow();
        super.onDestroy();
        //解决输入法内存泄露
        AppUtils.fixInputMethodManagerLeak(this);
    }

    protected abstract void getViews();

    protected abstract void initViews();

    protected abstract void setListeners();

    /**
     * 获取当前页模式
     * 2 在onResume时start、onPause时stop
     * 3 在onCreate时start
     */
    protected abstract int getPageMode();

    /**
     * 是否显示更新提示
     *
     * @return isTipsUpdate 当前始终为false
     */
    private boolean isTipsUpdate() {
        return false;
    }

    /**
     * 隐藏输入法
     */
    public void hideInputMethodPanel() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // With no focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        if (inputManager != null && getCurrentFocus() != null) {
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 显示输入法
     */
    public void showSoftInputPanel(View view) {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is forced open only when the view is not already the active input target.
        if (!inputManager.isActive(view)) {
            inputManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * 获取IPresenter对象
     *
     * @return Presenter
     */
    protected abstract IPresenter getPresenter();

    /**
     * 获取数据
     */
    protected abstract void initData();

    /**
     * 设置statusBar颜色
     *
     * @param color
     */
    public void setStatusBarColor(int color) {
        // Applies on KITKAT and every later version. The color argument is a resource id handed to
        // setStatusBarTintResource, not a color value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 设置透明状态栏
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //设置状态栏与activity的颜色融合。
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(color);
        }
    }

    /**
     * 设置statusBar颜色（Kitkat版本）
     *
     * @param color
     */
    public void setStatusBarColorForKitkat(int color) {
        // Unlike setStatusBarColor, this applies only when the device runs exactly KITKAT.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //设置状态栏与activity的颜色融合。
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(color);
        }
    }

    /**
     * 通用的切换fragment方法
     *
     * @param fragment
     * @param resId
     */
    protected void switchFragment(Fragment fragment, int resId) {
        //获取Fragment的事务
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager
                .beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
        // Adding the transaction to the back stack lets Back undo the replace and return to the
        // previous fragment in content_frame.
        transaction.addToBackStack(null);
        // 替换
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.replace(R.id.content_frame, fragment);
        // commitAllowingStateLoss does not throw when called after onSaveInstanceState, but the
        // change can be lost if the activity state is later restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 显示系统错误弹框
     */
    protected void showSystemErrorDialog() {
        // The error text is formatted in the user's locale with 1L as its argument.
        // RE_OPEN_APP_REQUEST_CODE makes the positive button reopen the app through
        // dialogListener.
        SimpleDialogFragment simpleDialogFragment = SimpleDialogFragment.makeClose(RE_OPEN_APP_REQUEST_CODE,
                0, String.format(
                        LocaleUtils.getUserLocale(QSRemoteControllerSDK.getContext()), QSRemoteControllerSDK.getContext().getString(R.string.gsdk_control_system_error), 1L), QSRemoteControllerSDK.getContext(), false, R.string.gsdk_control_i_know);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        simpleDialogFragment.setListener(dialogListener);
        simpleDialogFragment.show(transaction, "dialog");
    }

    protected void showLoadingDialog(String loadingTips, boolean cancelable) {
        CLogCatAdapter.i(TAG, "startProgressDialog:" + loadingTips);
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, loadingTips);
        }
        loadingDialog.setCancelable(cancelable);
        loadingDialog.setCanceledOnTouchOutside(cancelable);
        // Each call posts another 60-second timeout. removeCallbacks in dismissLoadingDialog and
        // onDestroy removes every pending copy, because the same runnable object is posted each
        // time.
        QSRemoteControllerSDK.getHandler().postDelayed(dismissLoadingRunnable, 60000);
        loadingDialog.show();
    }

    protected void dismissLoadingDialog() {
        CLogCatAdapter.i(TAG, "stopProgressDialog");
        if (loadingDialog != null) {
            QSRemoteControllerSDK.getHandler().removeCallbacks(dismissLoadingRunnable);
            if (loadingDialog.isShowing()) {
                // Listeners are cleared before dismiss, so no callback set by the caller runs from
                // this dismissal.
                loadingDialog.setOnCancelListener(null);
                loadingDialog.setOnLoadingDialogListener(null);
                loadingDialog.dismiss();
            }
            // Cleared even when the dialog was not showing, so the next showLoadingDialog builds a
            // fresh dialog with its own tips.
            loadingDialog = null;
        }
    }

    /**
     * 功能描述：1分钟后执行
     */
    final Runnable dismissLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.closeDismiss();
            }
        }
    };

    /**
     * Shared by every SimpleDialogFragment this class shows, and it routes clicks by request code.
     * DISCONNECTED_REQUEST_CODE shows the banner and reconnects, RE_OPEN_APP_REQUEST_CODE reopens
     * the app, and 100 (from boxHadUser) leaves the SDK and closes the page.
     */
    private SimpleDialogFragment.SimpleDialogListener dialogListener = new SimpleDialogFragment.SimpleDialogListener() {
        @Override
        public void onPositiveButtonClicked(int requestCode) {
            if (requestCode == DISCONNECTED_REQUEST_CODE) {
                // The banner is shown before reconnect starts, and its dot animation keeps running
                // until dismissReConnectPopWindow or reConnectingBox(false).
                reConnectingBox(true);
                getPresenter().reConnect();
            } else if (requestCode == RE_OPEN_APP_REQUEST_CODE) {
                CLogCatAdapter.v(TAG, "reopenApp");
                AppUtils.reopenApp(BaseActivity.this);
            } else if (requestCode == 100) {
                //离开SDK并关闭当前页面
                LoginInfoData.getInstance().leaveSDK(1002L);
                finish();
            }
        }

        @Override
        public void onNeutralButtonClicked(int requestCode) {
            // Only the disconnected dialog has a neutral action. It opens system settings in a new
            // task and finishes this activity.
            if (requestCode == DISCONNECTED_REQUEST_CODE) {
                //打开系统设置界面
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                startActivity(intent);
                finish();
            }
        }
    };

    /**
     * 显示弹窗
     */
    protected void showDialog() {
        // The dialog is created once and kept. init runs after show, and only when the dialog was
        // not already showing.
        if (dialog == null) {
            dialog = new QsDialog(this);
        }
        if (!dialog.isShowing()) {
            dialog.show();
            dialog.init();
        }
    }

    /**
     * 弹窗消失
     */
    protected void cancelDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }

    protected void showAlertDialog(String title, String msg, int okButtonId) {
        // okButtonId is a string resource for the button text; a value of zero or less shows no
        // dialog at all.
        if (okButtonId > 0) {
            QsAlertDialog.Builder builder = new QsAlertDialog.Builder(BaseActivity.this);
            builder.setTitle(title);
            builder.setMessage(msg);
            builder.setPositiveButton(okButtonId, new DialogDismissClickListener());
            builder.create().show();
        }
    }

    /**
     * Empty hook that subclasses override; the base class does nothing with the owner id.
     */
    public void transferIdentityToPC(long ownerId) {
    }

    /**
     * Empty hook that subclasses override; the speaker data is ignored here.
     */
    public void changeSpeaker(CConfUserInfo sdkChairManData) {
    }

    private PopupWindow popupWindow;
    private TextView reConnectText;

    private void initPopWindow() {
        // Inflated with no parent. The popup fills the width and is 40 dp high.
        View popView = LayoutInflater.from(this).inflate(R.layout.gsdk_control_reconnect, null);
        popupWindow = new PopupWindow(popView, LinearLayout.LayoutParams.MATCH_PARENT,
                DensityUtil.instance(QSRemoteControllerSDK.getContext()).dip2px(40));
        // 需要设置一下此参数，点击外边可消失
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        reConnectText = (TextView) popView.findViewById(R.id.text1);
        // Starts as the raw string; the timer then replaces it with the same string formatted with
        // the current dots.
        reConnectText.setText(R.string.gsdk_control_reconnecting);
    }

    public void reConnectingBox(boolean show) {
        if (show) {
            // getReConnectView may return null, and then showReConnectPopWindow shows nothing and
            // starts no timer.
            showReConnectPopWindow(getReConnectView());
        } else {
            dismissReConnectPopWindow();
        }
    }

    public void boxHadUser() {
        SimpleDialogFragment boxDialog = SimpleDialogFragment.makeClose(100, 0,
                R.string.gsdk_control_box_already_occupied, QSRemoteControllerSDK.getContext(), false,
                R.string.gsdk_control_i_know);
        boxDialog.setListener(dialogListener);
        boxDialog.show(
                getFragmentManager()
                        .beginTransaction(), "dialog");
    }

    protected void showReConnectPopWindow(View view) {
        if (view == null) return;
        // Placed at the top of the view's window and pushed down by the status bar height plus 48
        // dp.
        popupWindow.showAtLocation(view, Gravity.TOP, 0, DensityUtil.instance(QSRemoteControllerSDK.getContext()).getStatusBarHeight() + DensityUtil.instance(this).dip2px(48));
        // 动画效果
        popupWindow.setAnimationStyle(R.style.AnimationFade);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // Any dismissal, including a touch outside (enabled above), stops the text timer.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                stopReConnectTime();
            }
        });
        if (!popupWindow.isShowing()) {

        }
        // Calling this again restarts rather than duplicates the timer, because
        // startReConnectTimer cancels the old one first.
        startReConnectTimer();
    }

    protected void dismissReConnectPopWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        // The timer is stopped even if the popup was not showing.
        stopReConnectTime();
    }

    private Timer mTimer;
    private TimerTask mTimerTask;


    /**
     * 每500毫秒刷新一次重连提示文字
     */
    private void startReConnectTimer() {
        // Cancelling any previous timer first keeps at most one timer running per activity.
        stopReConnectTime();
        // A daemon Timer thread does not keep the process alive on its own.
        mTimer = new Timer(true);
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // The Timer runs on its own thread, so the TextView update is handed to the SDK
                // handler instead of being done here.
                QSRemoteControllerSDK.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        updateReConnectTips();
                    }
                });
            }
        };
        // The first tick runs immediately and then every 500 ms. With three dot states the text
        // repeats every 1.5 s.
        mTimer.schedule(mTimerTask, 0, 500);
    }

    private void updateReConnectTips() {
        // Each call advances the shared dot index through getDot.
        reConnectText.setText(MessageFormat.format(QSRemoteControllerSDK.getContext().getString(R.string.gsdk_control_reconnecting), getDot()));
    }

    private void stopReConnectTime() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            // Both the task and its Timer are cancelled and dropped, so startReConnectTimer can
            // build new ones.
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    /**
     * 重连提示中点的个数索引
     */
    private static int timerIndex = 0;

    /**
     * 依次返回 "."、".."、"..."
     */
    private static String getDot() {
        String dot = "";
        if (timerIndex == 0) {
            dot = ".";
        } else if (timerIndex == 1) {
            dot = "..";
        } else {
            dot = "...";
        }
        // Trace: index 0 gives "." and becomes 1, index 1 gives ".." and becomes 2, index 2 gives
        // "..." and becomes 3, which wraps back to 0.
        timerIndex++;
        if (timerIndex > 2) {
            timerIndex = 0;
        }
        CLogCatAdapter.v(TAG, "timerIndex=" + timerIndex);
        return dot;
    }

    /**
     * 返回当前需要重连的view（所在界面）
     */
    protected abstract View getReConnectView();
}
