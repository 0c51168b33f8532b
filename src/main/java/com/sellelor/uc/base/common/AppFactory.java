/*
 * Hands out one shared instance each of the app's DAOs, managers and the bitmap loader, storing
 * them in the cache held by MyApplication under the class's fully qualified name. Each getter
 * locks on the target class object, asks the cache for an entry, and on a null answer builds the
 * object with the application as its Context and pushes it back. getDBDao does the same
 * generically through reflection, while UserMgr, DBHelper and DeviceDBHelper come from their own
 * getInstance methods and bypass the cache. Because the typed getters and getDBDao use the same
 * lock and the same key, they hand out the same object for a given class.
 */
package com.sellelor.uc.base.common;

import android.content.Context;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.db.AppInfoDAO;
import com.sellelor.uc.base.db.CallRecordDAO;
import com.sellelor.uc.base.db.ConferenceDAO;
import com.sellelor.uc.base.db.ContacterDAO;
import com.sellelor.uc.base.db.DBHelper;
import com.sellelor.uc.base.db.DeviceDBHelper;
import com.sellelor.uc.base.db.DiscussionDAO;
import com.sellelor.uc.base.db.ExpressionDAO;
import com.sellelor.uc.base.db.FileSummaryInfoDAO;
import com.sellelor.uc.base.db.FileTransportDAO;
import com.sellelor.uc.base.db.MessageDAO;
import com.sellelor.uc.base.db.SessionInfoDAO;
import com.sellelor.uc.base.db.SettingsDAO;
import com.sellelor.uc.base.db.TimestampDAO;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.settings.SettingsMgr;
import com.sellelor.uc.biz.settings.SystemInit;
import com.sellelor.uc.biz.settings.UserMgr;

import net.tsz.afinal.FinalBitmap;

import java.lang.reflect.Constructor;

/**
 * @desc AppFactory is a simple implementation of Factory Pattern.
 */

public class AppFactory {
    /**
     * Log tag for the creation messages and the reflection failure message below.
     */
    private static final String TAG = "AppFactory";

    /**
     * @return MessageDAO
     * @see {@link MessageDAO}
     */
    public static MessageDAO getMessageDAO() {
        // Locking the Class object makes the cache lookup and the insert one step for every caller
        // that locks the same class, so two threads cannot each build their own MessageDAO and
        // overwrite one another.
        synchronized (MessageDAO.class) {
            // The key is the fully qualified class name, so any other code reading the cache under
            // MessageDAO's name gets this same instance.
            Object cachedInstance = MyApplication.getInstance().pullFromCache(MessageDAO.class.getName());
            MessageDAO instance = null;
            if (cachedInstance != null) {
                instance = (MessageDAO) cachedInstance;
            } else {
                // The MyApplication instance is passed as the Context, so the DAO is tied to the
                // application rather than to any short-lived screen.
                instance = new MessageDAO(MyApplication.getInstance());
                MyApplication.getInstance().pushToCache(MessageDAO.class.getName(), instance);
            }
            return instance;
        }
    }

    /**
     * @return ContacterDAO
     * @see {@link ContacterDAO}
     */
    public static ContacterDAO getContacterDAO() {
        synchronized (ContacterDAO.class) {
            Object cachedInstance = MyApplication.getInstance().pullFromCache(ContacterDAO.class.getName());
            ContacterDAO instance = null;
            if (cachedInstance != null) {
                instance = (ContacterDAO) cachedInstance;
            } else {
                instance = new ContacterDAO(MyApplication.getInstance());
                MyApplication.getInstance().pushToCache(ContacterDAO.class.getName(), instance);
            }
            return instance;
        }
    }

    /**
     * @return DiscussionDAO
     * @see {@link DiscussionDAO}
     */
    public static DiscussionDAO getDiscussionDAO() {
        synchronized (DiscussionDAO.class) {
            Object cachedInstance = MyApplication.getInstance().pullFromCache(DiscussionDAO.class.getName());
            DiscussionDAO instance = null;
            if (cachedInstance != null) {
                instance = (DiscussionDAO) cachedInstance;
            } else {
                instance = new DiscussionDAO(MyApplication.getInstance());
                MyApplication.getInstance().pushToCache(DiscussionDAO.class.getName(), instance);
            }
            return instance;
        }
    }

    /**
     * @return ConferenceDAO
     * @see {@link ConferenceDAO}
     */
    public static ConferenceDAO getConferenceDAO() {
        synchronized (ConferenceDAO.class) {
            Object cachedInstance = MyApplication.getInstance().pullFromCache(ConferenceDAO.class.getName());
            ConferenceDAO instance = null;
            if (cachedInstance != null) {
                instance = (ConferenceDAO) cachedInstance;
            } else {
                instance = new ConferenceDAO(MyApplication.getInstance());
                MyApplication.getInstance().pushToCache(ConferenceDAO.class.getName(), instance);
                // Logged only on the creation path, so the message appears once per new instance
                // rather than on every lookup.
                LogUtil.i(TAG, "getConferenceDAO->create a new confDAO: %s", instance);
            }
            return instance;
        }
    }

    /**
     * @return SettingsDAO
     * @see {@link SettingsDAO}
     */
    public static SettingsDAO getSettingDAO() {
        // Same lock-check-create-store sequence as the other DAO getters, keyed by SettingsDAO's
        // class name.
        synchronized (SettingsDAO.class) {
            Object cachedInstance = MyApplication.getInstance().pullFromCache(SettingsDAO.class.getName());
            SettingsDAO instance = null;
            if (cachedInstance != null) {
                instance = (SettingsDAO) cachedInstance;
            } else {
                instance = new SettingsDAO(MyApplication.getInstance());
                MyApplication.getInstance().pushToCache(SettingsDAO.class.getName(), instance);
                LogUtil.i(TAG, "getSettingActivityDAO->create a new settingsDAO: %s", instance);
            }
            return instance;
        }
    }

    /**
     * @return FileTransportDAO
     * @see {@link FileTransportDAO}
     */
    public static FileTransportDAO getFTDAO() {
        // Same pattern for file transport records; the only difference from its neighbours is the
        // local variable name.
        synchronized (FileTransportDAO.class) {
            Object obj = MyApplication.getInstance().pullFromCache(FileTransportDAO.class.getName());
            FileTransportDAO instance = null;
            if (obj != null) {
                instance = (FileTransportDAO) obj;
            } else {
                instance = new FileTransportDAO(MyApplication.getInstance());
                MyApplication.getInstance().pushToCache(FileTransportDAO.class.getName(), instance);
            }
            return instance;
        }
    }

    /**
     * @return SessionInfoDAO
     * @see {@link SessionInfoDAO}
     */
    public static SessionInfoDAO getSessionInfoDAO() {
        synchronized (SessionInfoDAO.class) {
            Object cachedInstance = MyApplication.getInstance().pullFromCache(SessionInfoDAO.class.getName());
            SessionInfoDAO instance = null;
            if (cachedInstance != null) {
                instance = (SessionInfoDAO) cachedInstance;
            } else {
                instance = new SessionInfoDAO(MyApplication.getInstance());
                MyApplication.getInstance().pushToCache(SessionInfoDAO.class.getName(), instance);
            }
            return instance;
        }
    }

    /**
     * @return object of SettingsMgr{@link SettingsMgr}
     */
    public static SettingsMgr getSettingsMgr() {
        synchronized (SettingsMgr.class) {
            Object cachedInstance = MyApplication.getInstance().pullFromCache(SettingsMgr.class.getName());
            SettingsMgr instance = null;
            if (cachedInstance != null) {
                instance = (SettingsMgr) cachedInstance;
            } else {
                // Unlike the DAOs, SettingsMgr is built with no Context argument.
                instance = new SettingsMgr();
                MyApplication.getInstance().pushToCache(SettingsMgr.class.getName(), instance);
            }
            return instance;
        }
    }

    /**
     * @return object of AppInfoDAO{@link AppInfoDAO}
     */

    public static AppInfoDAO getAppInfoDAO() {
        synchronized (AppInfoDAO.class) {
            Object cachedInstance = MyApplication.getInstance().pullFromCache(AppInfoDAO.class.getName());
            AppInfoDAO instance = null;
            if (cachedInstance != null) {
                instance = (AppInfoDAO) cachedInstance;
            } else {
                instance = new AppInfoDAO(MyApplication.getInstance());
                MyApplication.getInstance().pushToCache(AppInfoDAO.class.getName(), instance);
            }
            return instance;
        }

    }

    /**
     * @return UserMgr
     * @see {@link UserMgr}
     */
    public static UserMgr getUserMgr() {
        // No locking or caching here: UserMgr manages its own single instance, and this getter
        // only forwards to it.
        return UserMgr.getInstance();
    }

    /**
     * @return FinalBitmap
     * @see {@link FinalBitmap}
     */
    public static FinalBitmap getFinalBitmap() {
        synchronized (FinalBitmap.class) {
            Object cachedInstance = MyApplication.getInstance().pullFromCache(FinalBitmap.class.getName());
            FinalBitmap instance = null;
            if (cachedInstance != null) {
                instance = (FinalBitmap) cachedInstance;
            } else {
                // The bitmap loader is not constructed directly; SystemInit.initBitmapCache builds
                // and configures it from the application, and whatever it returns is what gets
                // cached.
                instance = SystemInit.initBitmapCache(MyApplication.getInstance());
                MyApplication.getInstance().pushToCache(FinalBitmap.class.getName(), instance);
            }
            return instance;
        }
    }

    /**
     * @return timestampDao
     */
    public static TimestampDAO getTimestampDAO() {
        synchronized (TimestampDAO.class) {
            Object cachedInstance = MyApplication.getInstance().pullFromCache(TimestampDAO.class.getName());
            TimestampDAO instance = null;
            if (cachedInstance != null) {
                instance = (TimestampDAO) cachedInstance;
            } else {
                instance = new TimestampDAO(MyApplication.getInstance());
                MyApplication.getInstance().pushToCache(TimestampDAO.class.getName(), instance);
            }
            return instance;
        }
    }

    /**
     * @return FileSummaryInfoDAO
     */
    public static FileSummaryInfoDAO getFileSummaryInfoDAO() {
        synchronized (FileSummaryInfoDAO.class) {
            Object cachedInstance = MyApplication.getInstance().pullFromCache(FileSummaryInfoDAO.class.getName());
            FileSummaryInfoDAO instance = null;
            if (cachedInstance != null) {
                instance = (FileSummaryInfoDAO) cachedInstance;
            } else {
                instance = new FileSummaryInfoDAO(MyApplication.getInstance());
                MyApplication.getInstance().pushToCache(FileSummaryInfoDAO.class.getName(), instance);
            }
            return instance;
        }
    }

    /**
     * @return CallRecordDAO
     */
    public static CallRecordDAO getCallRecordDAO() {
        // Same pattern for call records, keyed by CallRecordDAO's class name.
        synchronized (CallRecordDAO.class) {
            Object cachedObject = MyApplication.getInstance().pullFromCache(CallRecordDAO.class.getName());
            CallRecordDAO instance = null;
            if (cachedObject != null) {
                instance = (CallRecordDAO) cachedObject;
            } else {
                instance = new CallRecordDAO(MyApplication.getInstance());
                MyApplication.getInstance().pushToCache(CallRecordDAO.class.getName(), instance);
            }
            return instance;
        }
    }

    /**
     * @return ExpressionDAO
     * @see {@link ExpressionDAO}
     */
    public static ExpressionDAO getExpressionDAO() {
        // This takes the ExpressionDAO.class lock. It therefore shares a lock with
        // getDBDao(ExpressionDAO.class).
        synchronized (ExpressionDAO.class) {
            Object cachedInstance = MyApplication.getInstance().pullFromCache(ExpressionDAO.class.getName());
            ExpressionDAO instance = null;
            if (cachedInstance != null) {
                instance = (ExpressionDAO) cachedInstance;
            } else {
                instance = new ExpressionDAO(MyApplication.getInstance());
                MyApplication.getInstance().pushToCache(ExpressionDAO.class.getName(), instance);
            }
            return instance;
        }
    }

    /**
     * Generic form of the getters above for any DAO class with a public constructor taking a
     * single Context. For example, getDBDao(TimestampDAO.class) looks up the key
     * "com.sellelor.uc.base.db.TimestampDAO", the same key getTimestampDAO uses, so whichever call
     * runs first creates the instance and both later return it.
     */
    public static <T> T getDBDao(Class<T> dao) {
        // A null class yields null straight away rather than failing on the lock or name lookup
        // below.
        if (dao == null) {
            return null;
        }

        // Locks on the class object passed in, matching the lock taken by the typed getter for
        // that class.
        synchronized (dao) {
            try {
                Object cachedInstance = MyApplication.getInstance().pullFromCache(dao.getName());
                if (cachedInstance != null) {
                    // The cast is unchecked, so the returned object is not type-checked against
                    // dao here.
                    return (T) cachedInstance;
                }

                // getConstructor finds only a public constructor whose single parameter is exactly
                // Context; a class without one throws NoSuchMethodException, which is caught
                // below.
                Constructor<T> constructor = dao.getConstructor(Context.class);
                // The constructor receives the application instance as its Context, just as the
                // typed getters pass it.
                Object instance = constructor.newInstance(MyApplication.getInstance());

                if (instance != null) {
                    MyApplication.getInstance().pushToCache(dao.getName(), instance);
                }

                return (T) instance;
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(TAG, "getDBDao->get db dao error!" + e.toString());
                return null;
            }
        }
    }

    /**
     * @return DBHelper
     * @see {@link DBHelper}
     */
    public static DBHelper getDBHelper() {
        // DBHelper keeps its own single instance, so nothing is stored in the application cache
        // here.
        return DBHelper.getInstance(MyApplication.getInstance());
    }

    public static DeviceDBHelper getDeviceDBHelper() {
        // DeviceDBHelper likewise comes from its own getInstance, given the application as
        // Context.
        return DeviceDBHelper.getInstance(MyApplication.getInstance());
    }

}
