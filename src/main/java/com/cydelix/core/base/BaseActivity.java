/*
 * Supplies the shared behaviour of the app's screens. In onCreate it reads a start mode and a
 * presenter from subclass hooks, and the other lifecycle callbacks start or stop that presenter at
 * the matching pair of callbacks. It also keeps one lazily built loading dialog, shows and hides
 * the soft keyboard, and resets the resource configuration to defaults on each getResources call.
 * It drops saved support fragment state and turns back presses into finish when no fragment back
 * stack needs popping. Permission results become a map from permission name to grant result,
 * passed to a callback stored through setGrantedCallback.
 */
package com.cydelix.core.base;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.cydelix.reference.skin.manager.base.SkinBaseActivity;
import com.cydelix.sdk.BaseResp;
import com.cydelix.sdk.TangCallback;
import com.cydelix.tangmeeting.components.LoadingDialog;
import com.cydelix.tangmeeting.util.ActivityManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Base for app activities. It adds itself to ActivityManager in onCreate and removes itself in
 * finish and onDestroy. It ties an optional presenter to the lifecycle and passes permission
 * results to a callback that fires once.
 */
public abstract class BaseActivity extends SkinBaseActivity implements IPermissionGrantResults {

    // 3: presenter runs from onCreate to onDestroy, 2: from onResume to onPause
    protected int startMode = 1;
    /**
     * Filled from createPresenter in onCreate and may stay null; every lifecycle hook checks for
     * null before using it.
     */
    protected IPresenter presenter = null;

    /**
     * Created on the first showLoading call and reused after that.
     */
    protected LoadingDialog loadingDialog;

    /**
     * Cleared after one permission result is delivered, so a callback must be set again before
     * each request whose result it should receive.
     */
    protected TangCallback<Map<String, Integer>> grantedCallback;

    /**
     * The value is copied into startMode in onCreate; any value other than 2 or 3 means the
     * presenter is never started or stopped by this class.
     */
    protected abstract int getLayoutMode();

    /**
     * Called once in onCreate; returning null skips all presenter handling.
     */
    protected abstract IPresenter createPresenter();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getInstance().addActivity(this);
        // startMode must be assigned before the check below. In mode 3 the presenter starts before
        // any subclass code that follows super.onCreate.
        startMode = getLayoutMode();
        presenter = createPresenter();
        if (startMode == 3 && presenter != null) {
            presenter.start();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removed here as well as in finish, because an activity can be destroyed without finish
        // being called.
        ActivityManager.getInstance().removeActivity(this);
        if (startMode == 3 && presenter != null) {
            presenter.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // In mode 2 start runs on every return to the foreground and stop on every pause, so one
        // presenter may be started and stopped many times.
        if (startMode == 2 && presenter != null) {
            presenter.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (startMode == 2 && presenter != null) {
            presenter.stop();
        }

        isFinishing();
    }

    protected void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        // The isShowing check makes repeated showLoading calls leave the single dialog as it is.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    protected void hideLoading() {
        // Does nothing if showLoading never ran or the dialog is already gone; cancel also fires
        // any cancel listener set on the dialog.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
    }

    public void hideInputMethodPanel() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding needs the window token of the focused view; with no focused view nothing happens.
        if (inputMethodManager != null && getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    public void showInputMethodPanel() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(this.getCurrentFocus(), InputMethodManager.SHOW_FORCED);
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    protected void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While any view has focus, a touch that reaches the activity only hides the keyboard and
        // returns that call's result instead of running the default handling.
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            return inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // A fresh Configuration set to defaults replaces the current one on each call. For
        // example, fontScale becomes 1.0, so text sizes ignore the system font-size setting.
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Without the support library's fragment state, fragments are not restored when the
            // activity is recreated, and subclasses must add them again.
            outState.remove("android:support:fragments");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // With no callback set, the results are dropped.
        if (grantedCallback != null) {
            BaseResp<Map<String, Integer>> baseResp = new BaseResp<>();
            Map<String, Integer> map = new HashMap<>();
            // Pairs names and results by index. For example, [CAMERA, RECORD_AUDIO] with [0, -1]
            // gives {CAMERA=0, RECORD_AUDIO=-1}, where 0 is PERMISSION_GRANTED and -1 is
            // PERMISSION_DENIED; requestCode is not read.
            for (int i = 0; i < permissions.length; i++) {
                map.put(permissions[i], grantResults[i]);
            }
            baseResp.setReturn(true, map);
            grantedCallback.onCallback(baseResp);
            // Clearing the field makes the callback fire at most once.
            grantedCallback = null;
        }
    }

    @Override
    public void setGrantedCallback(TangCallback<Map<String, Integer>> callback) {
        this.grantedCallback = callback;
    }

    @Override
    public TangCallback<Map<String, Integer>> getGrantedCallback() {
        return this.grantedCallback;
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish, which only marks the activity to finish, so the focused view
        // still exists and the keyboard can be hidden.
        hideInputMethodPanel();
        ActivityManager.getInstance().removeActivity(this);
    }

    @Override
    public void onBackPressed() {
        // Back finishes the activity when the fragment back stack has one entry or none and no
        // support fragment is on its back stack. Otherwise super pops the top entry.
        if (getFragmentManager().getBackStackEntryCount() <= 1 && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    private static class DismissOnClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Closes the dialog whichever button was clicked.
            dialog.dismiss();
        }
    }
}
