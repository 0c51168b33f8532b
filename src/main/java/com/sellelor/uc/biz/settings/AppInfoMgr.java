/*
 * Keeps one process-wide cache of AppInfo keyed by appId, created lazily on first getInstance
 * call. Every accessor is synchronized on the single instance, so reads and merges do not
 * interleave. putAppInfo merges a new entry with the cached one so that fields the new data leaves
 * unset keep their cached values. needUpdataStatus runs a whole list through that merge and
 * reports whether anything was added or changed.
 */
package com.sellelor.uc.biz.settings;

import android.util.SparseArray;

import java.util.List;

public class AppInfoMgr {
    
    private static final String TAG = "AppInfoMgr";
    
    /**
     * volatile lets the unsynchronized first null check in getInstance see a fully constructed
     * instance; the second check inside the lock stops two threads from both creating one.
     */
    private static volatile AppInfoMgr instance;

    private SparseArray<AppInfo> appInfoCache;

    private AppInfoMgr() {
        appInfoCache = new SparseArray<AppInfo>();
    }

    public static AppInfoMgr getInstance() {
        if (null == instance) {
            synchronized (AppInfoMgr.class) {
                if (instance == null) {
                    instance = new AppInfoMgr();
                }
            }
        }
        return instance;
    }
    
    public synchronized void clearAppInfoCache() {
        if (null != appInfoCache) {
            appInfoCache.clear();
        }
        // Also asks the runtime for a garbage collection after the cache is emptied.
        System.gc();
    }

    /**
     * The incoming object is modified before storing. Example: cached status "1", eventCount 5;
     * new status null, eventCount -1; the stored entry gets status "1", eventCount 5 and the
     * cached displayCount. A new non-null status or a count other than -1 is kept as given.
     */
    public synchronized void putAppInfo(int appId, AppInfo appInfo) {
        // 更新应用信息，保留应用的计数信息
        AppInfo oldAppInfo = getAppInfo(appId);
        if (null != oldAppInfo && null != oldAppInfo.status && null == appInfo.status) {
            appInfo.status = oldAppInfo.status;
        }
        if (null != oldAppInfo && oldAppInfo.eventCount != -1 && appInfo.eventCount == -1) {
            appInfo.eventCount = oldAppInfo.eventCount;
            appInfo.displayCount = oldAppInfo.displayCount;
        }
        appInfoCache.put(appId, appInfo);
    }

    /**
     * Ids of zero or below are treated as absent without a lookup; isAppInfoExist applies the same
     * rule.
     */
    public synchronized AppInfo getAppInfo(int appId) {
        if (appId > 0) {
            return appInfoCache.get(appId);
        } else {
            return null;
        }
    }

    public synchronized boolean isAppInfoExist(int appId) {
        if (appId > 0) {
            return appInfoCache.get(appId) != null;
        } else {
            return false;
        }
    }
    
    /**
     * Returns true when at least one entry was new or differed from the cache by valueEqual. A
     * null status in an input entry is filled from the cache before comparing, so a missing status
     * alone never counts as a change. Input objects are modified and stored directly.
     */
    public synchronized boolean needUpdataStatus(List<AppInfo> appInfoList) {
        boolean isNeedRefresh = false;
        for (AppInfo appInfo : appInfoList) {
            AppInfo cacheAppInfo = getAppInfo(appInfo.appId);
            if (null == cacheAppInfo) {
                putAppInfo(appInfo.appId, appInfo);
                isNeedRefresh = true;      
            } else {
                //不用更新应用状态信息
                if (null == appInfo.status) {
                    appInfo.status = cacheAppInfo.status;
                }
                //应用信息更新后是否需要更新界面
                if (!cacheAppInfo.valueEqual(appInfo)) {
                    putAppInfo(appInfo.appId, appInfo);
                    isNeedRefresh = true;
                }
            }
        }
        
        return isNeedRefresh;
    }
    
    /**
     * Returns the cache object itself, so callers using it after this returns are outside the
     * lock.
     */
    public synchronized SparseArray<AppInfo> getAppCache() {
        return appInfoCache;
    }
}
