package cn.dranevex.mobileoa;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.io.File;

import cn.dranevex.mobileoa.imageselect.ImageLoaderHelper;
import cn.dranevex.mobileoa.protocol.MobileOAProtocol;
import cn.dranevex.mobileoa.view.MobileOARefreshFooter;
import cn.dranevex.mobileoa.view.MobileOARefreshHeader;
import cn.jpush.android.api.JPushInterface;
import com.dranevex.qrcode.activity.ZXingLibrary;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

/**
 * Until MobileOAApplication (on uc-data's com.sellelor.uc.MyApplication) compiles, the tests run
 * on this Application: the OA half of MobileOAApplication's start (refresh header and footer,
 * Fresco, QR display, protocol, JPush, image loader, the count of started screens), without the
 * IM start. Drop it, and the
 * tests' @Config, once the real start runs.
 */
public class MoaTestApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        SmartRefreshLayout.setDefaultRefreshHeaderCreater((context, layout) -> new MobileOARefreshHeader(context));
        SmartRefreshLayout.setDefaultRefreshFooterCreater((context, layout) -> new MobileOARefreshFooter(context));
        Fresco.initialize(this);
        ZXingLibrary.initDisplayOpinion(this);
        MobileOAProtocol.getInstance().prepare(this);
        JPushInterface.init(this);
        File cacheDir = getExternalFilesDir("cache");
        cacheDir.mkdirs();
        ImageLoader.getInstance().init(ImageLoaderHelper.getConfig(this, cacheDir));
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            private int count;

            @Override
            public void onActivityStarted(Activity activity) {
                AppConfig.getInstance(MoaTestApplication.this).setActivityCount(++count);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                AppConfig.getInstance(MoaTestApplication.this).setActivityCount(--count);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
