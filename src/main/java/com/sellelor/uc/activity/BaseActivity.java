/*
 * Base for the app's activities. It registers each instance with the application on create and
 * unregisters it on destroy, and reports resume and pause through UmengUtil. By default it wraps
 * the screen in a SildingFinishLayout whose slide gesture finishes the activity. The layout is
 * created in onCreate, attached in onPostCreate, and gets its listener again in onStart, and
 * findViewById falls back to it when the normal lookup misses. Tasks handed to addTask go into a
 * per-activity list that onDestroy cancels, and finish plays a slide-right exit animation.
 */
package com.sellelor.uc.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.NotificationUtil;
import com.sellelor.uc.base.util.UmengUtil;
import com.sellelor.uc.base.widget.SildingFinishLayout;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 基类，用于统一页面栈管理activity，应用启动activity, 状态栏相关activity
 */
public abstract class BaseActivity extends Activity implements AsyncTaskEventListener
{
    private static final String TAG = BaseActivity.class.getSimpleName();
    /**
     * Set to the application context in onCreate and cleared in onDestroy, so subclasses must not
     * read it after onDestroy has run.
     */
    protected Context appContext;
    SildingFinishLayout slidingLayout;
    /**
     * Only tasks passed to addTask are tracked here; a finished task stays in the list until
     * removeTask or the cancel in onDestroy takes it out.
     */
    private final List<AsyncTask> taskList = new ArrayList<AsyncTask>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Registered before super.onCreate, so the application already lists this activity while
        // the platform restores saved state.
        MyApplication.getInstance().addActivity(this);
        appContext = MyApplication.getInstance();
        // requestWindowFeature must run before any content is set; doing it here, ahead of
        // subclass onCreate bodies that call setContentView, keeps the title bar off.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        // The layout exists only when this returns true; onPostCreate and findViewById ask again
        // and then use slidingLayout, so an override must give the same answer every time it is
        // called.
        if (isEnableSildingFinishLayout())
        {
            slidingLayout = new SildingFinishLayout(this, null);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        UmengUtil.onResume(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        UmengUtil.onPause(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // The hook runs for every activity, including those without sliding finish, because it
        // comes before the early return below.
        onActivityPostCreate(this);
        if (!isEnableSildingFinishLayout())
        {
            return;
        }
        // Attaching waits until after super.onPostCreate, by which point the subclass's onCreate
        // has run and any content view it set is in place for the layout to wrap.
        slidingLayout.attachToActivity(this);
        slidingLayout.setOnSildingFinishListener(new SildingFinishLayout.OnSildingFinishListener()
        {

            @Override
            public void onSildingFinish()
            {
                BaseActivity.this.finish();
            }

        });
    }

    protected void onActivityPostCreate(Activity activity)
    {

    }

    public View findViewById(int id)
    {
        if (!isEnableSildingFinishLayout())
        {
            return super.findViewById(id);
        }
        // Views in the activity's own content win; only a miss is retried on the sliding layout,
        // and null comes back when it lacks the id too.
        View v = super.findViewById(id);
        if (v != null)
        {
            return v;
        }
        return slidingLayout.findViewById(id);
    }

    protected void onStart()
    {
        super.onStart();
        // Clears the notification with id 1 each time the activity becomes visible.
        NotificationUtil.cancelNotify(1);
        // The listener is set again on every start with the same effect as the one from
        // onPostCreate; the null check covers subclasses that turned sliding finish off.
        if (slidingLayout != null)
        {
            slidingLayout.setOnSildingFinishListener(new SildingFinishLayout.OnSildingFinishListener()
            {
                @Override
                public void onSildingFinish()
                {
                    BaseActivity.this.finish();
                }

            });
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        // Teardown order: unregister from the application, drop the context, and cancel this
        // activity's tasks, all before the platform teardown.
        MyApplication.getInstance().removeActivity(this);
        appContext = null;
        cancelAllTasks();
        super.onDestroy();
    }

    @Override
    public Resources getResources()
    {
        // Every call builds a default Configuration and applies it to the resources before
        // returning them; if the update throws, the failure is only logged and the resources are
        // returned unchanged.
        Resources res = super.getResources();
        try
        {
            Configuration config = new Configuration();
            config.setToDefaults();
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
        catch (Exception e)
        {
            LogUtil.e(TAG, "getResources updateConfiguration Exception");
        }

        return res;
    }

    protected void hideSoftInput(View editText)
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view must be non-null; its window token tells the input method which window to hide
        // the keyboard for.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * 隐藏输入框
     */
    public void hideInputMethodPanel()
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no focused view there is no window token to pass, so nothing is hidden.
        if (imm != null && getCurrentFocus() != null)
        {
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        }
    }
    
    public void showSoftInputPanel(View view)
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Can be triggered to pop-up set the focus on the keyboard
        view.requestFocus();
        // SHOW_FORCED keeps the keyboard up until it is explicitly hidden, unlike an implicit
        // show.
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    protected void moveToBackground()
    {
        // moveTaskToBack(false) moves the task only when this activity is the task's root; when it
        // returns false, the call with true moves the task regardless.
        if (!moveTaskToBack(false))
        {
            moveTaskToBack(true);
        }
    }

    protected void requestViewFocus(View view)
    {
        view.requestFocus();
    }

    @SuppressLint("NewApi")
    protected void hideSoftInputMethod(EditText ed)
    {
        int currentVersion = Build.VERSION.SDK_INT;
        // On API 10 and below the field's input type is set to TYPE_NULL, so it takes no keyboard
        // input at all.
        if (currentVersion <= 10)
        {
            ed.setInputType(InputType.TYPE_NULL);
        }
        else
        {
            // Newer versions keep the window's keyboard hidden and, by reflection, tell the field
            // not to show the keyboard on focus; where that method is absent the exception is
            // printed and only the window mode applies.
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            try
            {
                Class<EditText> cls = EditText.class;
                Method setShowSoftInputOnFocus;
                setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(ed, false);
            }
            catch (NoSuchMethodException e)
            {
                e.printStackTrace();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void finish()
    {
        super.finish();
        try
        {
            // Runs after super.finish so this activity leaves with a slide to the right, while 0
            // means no enter animation for the activity beneath.
            overridePendingTransition(0, R.anim.base_slide_right_out);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public SildingFinishLayout getSildingFinishLayout()
    {
        return slidingLayout;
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
        // Null entries are skipped. cancel(true) may interrupt a running background thread. The
        // activity's own list is emptied afterwards.
        for (AsyncTask task : taskList)
        {
            if (task != null)
            {
                task.cancel(true);
            }
        }
        taskList.clear();
    }

    // 全屏显示，取消状态栏
    protected void setFullScreen()
    {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    protected void setNotFullScreen()
    {
        // The mask covers only FLAG_FULLSCREEN, so this clears that bit. FLAG_FORCE_NOT_FULLSCREEN
        // lies outside the mask and is not set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * 是否启用滑动删除功能， 有些界面不需要此功能，如全局搜索创建群， 固默认为启用
     * 
     * @return 默认启用
     */
    public boolean isEnableSildingFinishLayout()
    {
        return true;
    }

    /**
     * 该activity是否只支持左侧滑动，默认为false,左右都支持
     * @return
     */
    public boolean isLeftOnlySildingFinishLayout() {
        return false;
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
