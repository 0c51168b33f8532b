/*
 * Gives fragments the same presenter handling as BaseActivity. onCreate reads the start mode and
 * the presenter from subclass hooks; then mode 3 ties the presenter to onCreate and onDestroy, and
 * mode 2 ties it to onResume and onPause. It also keeps a lazily built loading dialog bound to the
 * host activity, plus keyboard and toast helpers that go through that activity. Subclasses must
 * implement the visibility, refresh and reload hooks as well as the mode and presenter factories.
 */
package com.cydelix.core.base;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.cydelix.reference.skin.manager.base.SkinBaseFragment;
import com.cydelix.tangmeeting.components.LoadingDialog;

public abstract class BaseFragment extends SkinBaseFragment {

    public static final String TAG = "tangphone";

    // 3: presenter runs from onCreate to onDestroy, 2: from onResume to onPause
    protected int startMode = 1;
    protected IPresenter presenter = null;

    protected LoadingDialog loadingDialog;
    protected LayoutInflater layoutInflater = null;


    protected abstract void onVisible();

    protected abstract void onInvisible();

    protected abstract void onRefresh2();

    protected abstract void onReload();

    /**
     * Read once in onCreate; changing startMode later changes which callbacks stop the presenter.
     */
    protected abstract int getStartMode();

    protected abstract IPresenter createPresenter();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startMode = getStartMode();
        presenter = createPresenter();
        // In mode 3 the presenter starts right after super.onCreate and stops only in onDestroy,
        // so it stays running while the fragment is paused.
        if (startMode == 3 && presenter != null) {
            presenter.start();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (startMode == 3 && presenter != null) {
            presenter.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Mode 2 pairs this start with the stop in onPause, so the presenter runs only while the
        // fragment is resumed.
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
    }

    protected void showLoading() {
        if (loadingDialog == null) {
            // Built with the activity the fragment is attached to at that moment, and kept for
            // later calls.
            loadingDialog = new LoadingDialog(getActivity());
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    protected void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
    }

    public void showInputMethodPanel() {
        // Both the service and the focused view come from the host activity, so the fragment must
        // be attached.
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(getActivity().getCurrentFocus(), InputMethodManager.SHOW_FORCED);
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    public void hideInputMethodPanel() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Nothing happens when no view in the activity has focus.
        if (inputMethodManager != null && getActivity().getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    protected void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    private static class DismissOnClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Closes the dialog whichever button was clicked.
            dialog.dismiss();
        }
    }
}
