/*
 * Application entry that sets up the libraries the app uses and tracks whether any activity is in
 * the foreground. The static block registers the app's own refresh header and footer as
 * SmartRefreshLayout defaults before any layout is built. onCreate initialises Fresco, logging, QR
 * scanning, the protocol layer, crash reporting, push and image loading. It also registers
 * listeners for session loss and for activity start and stop. exit finishes every activity
 * recorded in ActivityCollection.
 */
package cn.dranevex.mobileoa;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import cn.dranevex.mobileoa.imageselect.ImageLoaderHelper;
import cn.dranevex.mobileoa.protocol.MobileOAProtocol;
import cn.dranevex.mobileoa.util.ToastCompat;
import cn.dranevex.mobileoa.view.MobileOARefreshFooter;
import cn.dranevex.mobileoa.view.MobileOARefreshHeader;
import cn.jpush.android.api.JPushInterface;

import com.dranevex.qrcode.activity.ZXingLibrary;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.sellelor.uc.MyApplication;
import com.sellelor.uc.sdk.UCSDK;
import com.sellelor.uc.sdk.UCUserStatusListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreater;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreater;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class MobileOAApplication extends MyApplication {

    private static final String TAG = "MobileOAApplication";

    /**
     * The application object is created on the main thread, so this handler is bound to the main
     * looper and posted work runs there.
     */
    private Handler mHandler = new Handler();

    private Context mContext;

   /**
    * Number of started-but-not-yet-stopped activities. Above zero means some activity is visible,
    * and each change is copied into AppConfig.
    */
   public  int count = 0;

    static {

        //设置全局默认配置
        SmartRefreshLayout.setDefaultRefreshHeaderCreater(new DefaultRefreshHeaderCreater() {
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                return new MobileOARefreshHeader(context);
            }
        });
        SmartRefreshLayout.setDefaultRefreshFooterCreater(new DefaultRefreshFooterCreater() {
            @Override
            public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
                return new MobileOARefreshFooter(context);
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("tag","tag");
        Fresco.initialize(this);
        // Logger output is kept only when the installed app has FLAG_DEBUGGABLE set. Any failure
        // while reading the flags turns logging off.
        Logger.addLogAdapter(new AndroidLogAdapter() {
            @Override
            public boolean isLoggable(int priority, String tag) {
                try {
                    ApplicationInfo info = getApplicationContext().getApplicationInfo();
                    return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
                } catch (Exception e) {
                    return false;
                }
            }
        });

        // Must be assigned before prepare and the listeners below, all of which use it.
        mContext = this;

        ZXingLibrary.initDisplayOpinion(this);
        MobileOAProtocol.getInstance().prepare(mContext);

        //bugly
        CrashReport.initCrashReport(getApplicationContext(),"YOUR_BUGLY_APP_ID",false);

        /* 极光推送 start*/
        // 设置是否开启日志,发布时请关闭日志
        JPushInterface.setDebugMode(false);
        // 初始化 JPush
        JPushInterface.init(this);
        /* 极光推送 end */

        /*强制下线*/
        UCSDK.addUserStatusListener(new UCUserStatusListener() {
            @Override
            public void onSessionInvalid() {
                // The login-state write is posted through mHandler, so it runs on the main thread
                // rather than on the callback's thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        AppConfig.getInstance(mContext).setBeeLoginState(false);
                    }
                });
            }
        });
        listenAppIsFront();

        initImageLoader();

        closeAndroid10Dialog();
    }

    /**
     * Not called from onCreate. It starts the X5 web engine setup with callbacks that ignore both
     * results.
     */
    public void initTbs(){
        QbSdk.PreInitCallback callback = new QbSdk.PreInitCallback() {

            @Override
            public void onViewInitFinished(boolean b) {

            }

            @Override
            public void onCoreInitFinished() {
            }
        };
        //初始化
        QbSdk.initX5Environment(getApplicationContext(),  callback);
    }

    void initImageLoader() {

        String status = Environment.getExternalStorageState();
        // Missing external storage only shows a toast, and setup continues.
        if (!status.equals(Environment.MEDIA_MOUNTED)) {
            ToastCompat.makeText(this, R.string.no_external_storage, Toast.LENGTH_SHORT);
        }
        File cacheDir = getExternalFilesDir("cache");
        // getExternalFilesDir returns null when shared storage is unavailable. In that case the
        // cache falls back to a "cache" folder under the internal files directory.
        if (cacheDir == null) {
            cacheDir = new File(getFilesDir(), "cache");
        }
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        ImageLoader.getInstance().init(ImageLoaderHelper.getConfig(this, cacheDir));
    }

    @Override
    public void exit() {
        ActivityCollection.getInstance().destory();
    }


    private void listenAppIsFront(){
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                // When moving from one screen to another, the new activity starts before the old
                // one stops. The count therefore goes 1, 2, 1 and never passes through zero while
                // the app stays in front.
                count ++;
                AppConfig.getInstance(mContext).setActivityCount(count);
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                count --;
                AppConfig.getInstance(mContext).setActivityCount(count);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    /**
     * Uses reflection on internal framework classes. The first block only looks up
     * PackageParser$Package's String constructor and makes it accessible. The second gets the
     * current ActivityThread and sets its mHiddenApiWarningShown field to true. Each block catches
     * its own exceptions, so a failure in the first does not stop the second, and a missing member
     * only prints a stack trace.
     */
    public void closeAndroid10Dialog() {
        Class cls = null;
        try {
            cls = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = cls.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
