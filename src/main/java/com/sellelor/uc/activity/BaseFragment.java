/*
 * Base for the app's fragments, mirroring BaseActivity without the sliding layout. On view
 * creation it registers the host activity with the application and takes the application context.
 * It reports resume and pause of the host through UmengUtil, clears notification 1 on start, and
 * on destroy drops the context and cancels every task added through addTask. Keyboard helpers and
 * finish act on the host activity, so they need the fragment to be attached.
 */
package com.sellelor.uc.activity;

import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.base.util.NotificationUtil;
import com.sellelor.uc.base.util.UmengUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFragment extends Fragment implements AsyncTaskEventListener
{
    private static final String TAG = BaseFragment.class.getSimpleName();
    protected Context appContext;
    /**
     * Own list, as in BaseActivity; onDestroy cancels its tasks with interrupt and empties it.
     */
    private final List<AsyncTask> taskList = new ArrayList<AsyncTask>();

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        // Runs each time the view is created, so a fragment whose view is rebuilt registers its
        // host activity again.
        MyApplication.getInstance().addActivity(getActivity());
        appContext = MyApplication.getInstance();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        UmengUtil.onResume(getActivity());
    }

    @Override
    public void onPause()
    {
        super.onPause();
        UmengUtil.onPause(getActivity());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        NotificationUtil.cancelNotify(1);
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        appContext = null;
        // Cancelling before super.onDestroy means tracked tasks get onCancelled instead of
        // onPostExecute, so their results never reach a fragment being destroyed.
        cancelAllTasks();
        super.onDestroy();
    }
    
    /**
     * 隐藏输入框
     */
    public void hideInputMethodPanel()
    {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // getActivity() is called three times and the focus is read twice; both must stay non-null
        // between this check and the call below.
        if (imm != null && getActivity().getCurrentFocus() != null)
        {
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }
    
    public void showSoftInputPanel(View view)
    {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Can be triggered to pop-up set the focus on the keyboard
        view.requestFocus();
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Only sets the host's exit animation; nothing is finished here, so callers finish the
     * activity themselves. When detached, getActivity() returns null and the resulting exception
     * is caught and printed.
     */
    public void finish()
    {
        try
        {
            getActivity().overridePendingTransition(0, R.anim.base_slide_right_out);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void addTask(AsyncTask asyncTask)
    {
        taskList.add(asyncTask);
    }

    @Override
    public void removeTask(AsyncTask asyncTask)
    {
        taskList.remove(asyncTask);
    }

    @Override
    public void cancelAllTasks()
    {
        for (AsyncTask task : taskList)
        {
            if (task != null)
            {
                task.cancel(true);
            }
        }
        taskList.clear();
    }

    /**
     * 默认沉侵状态栏
     * 
     * @return
     */
    public boolean isSetStatusBarTranslucent()
    {
        return true;
    }
}
