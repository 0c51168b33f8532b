/*
 * Brings up the SDK's shared services at startup. init resolves the storage roots, then configures
 * logging, the bitmap loader, the file transfer service, the download path and the dynamic emoji
 * manager, in that order. FileConfig.init must come first because the log, cache and download path
 * getters read the root paths without initializing them. Two helpers read the current user's
 * preferences through CacheManager. They decide whether the first-use guide should show and
 * whether local data is stale enough to reload.
 */
package com.sellelor.tasksdk.common;

import android.content.Context;

import com.sellelor.afinal.FinalBitmap;
import com.sellelor.base.data.UrlPathHelper;
import com.sellelor.library.im.dyemoji.DynamicEmojiManager;
import com.sellelor.base.file.FTConfig;
import com.sellelor.base.local.ContextHolder;
import com.sellelor.base.local.FSBitmapDownloader;
import com.sellelor.base.log.LogConfig;
import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.DateUtil;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.common.config.FileConfig;
import com.sellelor.tasksdk.common.config.LocalConfig;
import com.sellelor.tasksdk.common.config.ServerConfig;
import com.sellelor.tasksdk.core.CacheManager;

/**
 * App初始化
 */
public class SystemInit {

    private static final String TAG = SystemInit.class.getSimpleName();

    /**
     * 初始化APP
     */
    public static final void init(Context context) {
        // 初始化环境配置
        FileConfig.init();

        // 初始化配置日志配置
        initLog();

        // 初始化Bitmap
        initBitmapCache(ContextHolder.getContext());

        // 初始化文件服务
        initFS();

        //初始化urlpath
        initUrlPath(context);
        // 初始化聊天动态表情
        DynamicEmojiManager.getInstance().init(context);

        LogUtil.i(TAG, "app init over");
    }

    /**
     * initLog:(初始化日志). <br/>
     */
    private static final void initLog() {
        // 配置日志级别和前缀
        LogConfig.configLogLevelAndPrefix(LocalConfig.LOG_LEVEL, LocalConfig.LOG_PREFIX);

        // 配置文件名前缀
        LogConfig.configLogFilePrefix(LocalConfig.LOG_FILE_PREFIX);

        // 日志保存天数
        LogConfig.configLogFileSaveDays(LocalConfig.LOG_FILE_SAVE_DAYS);

        // 配置日志路径
        LogConfig.configLogPath(FileConfig.getLogPath());

        // 设置日志APP TAG
        LogConfig.configLogAppTag("TASK");

        // 启动日志服务
        LogConfig.start(ContextHolder.getContext());
        LogUtil.i(TAG, "init log service config");
    }

    /**
     * initBitmapCache:(初始化Bitmap缓存). <br/>
     */
    public static FinalBitmap initBitmapCache(Context context) {
        // Every config call below must come before bitmap.init(), so the loader starts with these
        // settings. The disk cache directory comes from FileConfig, so FileConfig.init must
        // already have run.
        FinalBitmap bitmap = FinalBitmap.create(context);
        bitmap.configBitmapLoadThreadSize(3);

        String bitmapCachePath = FileConfig.getCachePath();

        // 设置允许显示的最大头像高宽
        bitmap.configBitmapMaxHeight(LocalConfig.BITMAP_AVATAR_IMAGE_MAX_HEIGHT);
        bitmap.configBitmapMaxWidth(LocalConfig.BITMAP_AVATAR_IMAGE_MAX_WIDTH);

        bitmap.configDiskCachePath(bitmapCachePath);
        // 设置最大缓存百分比
        bitmap.configMemoryCachePercent(LocalConfig.BITMAP_MEMORYCACHE_PERCENT);
        // The default avatar image is shown both while loading and when loading fails.
        bitmap.configLoadfailImage(R.mipmap.ts_bitmap_default_avatar);

        bitmap.configLoadingImage(R.mipmap.ts_bitmap_default_avatar);
        bitmap.configRecycleImmediately(false);

        //configure disk cloud avatars cache size
        bitmap.configDiskCacheSize(LocalConfig.BITMAP_DISKCACHE_SIZE);

        // 设置允许缓存单个最大Bitmap，超过不缓存
        bitmap.configSingleBitmapMaxSize(LocalConfig.BITMAP_SINGLE_FILE_MAX_SIZE);

        bitmap.configDownloader(new FSBitmapDownloader());

        // 初始化
        bitmap.init();

        LogUtil.i(TAG, "init final bitmap CacheManager config");

        return bitmap;
    }

    /**
     * initFS:(初始化文件服务). <br/>
     */
    public static void initFS() {
        // The log path and server URL must be set before initFT. getFSServerUrl reads the cached
        // user, so when no user is cached the environment's fallback file server address is used.
        FTConfig.configLogPath(FileConfig.getLogPath());
        FTConfig.configServerUrl(ServerConfig.getFSServerUrl()); // ucfserver地址
        FTConfig.initFT();
    }

    /**
     * initUrlPath:(urlpath 工具类初始化). <br/>
     */
    public static void initUrlPath(Context context) {
        // Uses the external root when an SD card is present, otherwise the internal one.
        UrlPathHelper.configDownloadPath(FileConfig.getDownloadPath(context));
    }

    /**
     * needFirstUseGuide:(是否是第一次打开app，需要指引). <br/>
     */
    public static boolean needFirstUseGuide(Context context) {
        // True until the user preferences hold true under the first-use guide key.
        return !CacheManager.instance().getUserPref().getBoolean(LocalConfig
                .PREF_U_KEY_ALREADY_GUIDE_FIRSTUSE);
    }

    public static boolean needReInitData() {
        // The stored value is compared as epoch milliseconds against the moment thirty days ago. A
        // value from 31 days back is below that cutoff, so the method returns true, while one from
        // yesterday returns false.
        long days = CacheManager.instance().getUserPref().getLong(LocalConfig
                .PREF_U_KEY_LAST_LOGIN_TIME);
        // 上次登录早于30天前时需要重新初始化数据
        if (days < DateUtil.getNowDateBefore(30).getTime()) {
            return true;
        }
        return false;
    }
}
