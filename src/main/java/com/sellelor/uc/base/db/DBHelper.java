/*
 * Holds one process-wide SQLiteOpenHelper for the current user's database, named from the global
 * params, and swaps it when that name changes. DAOs get handles here, wait on isDBNotLock and pass
 * handles to close, which only records the latest until recycle closes it. The lifecycle callbacks
 * only log, so no schema is created or migrated here.
 */
package com.sellelor.uc.base.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.base.common.PreferenceMgr;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.biz.settings.SystemInit;
import com.sellelor.uc.biz.settings.UserInfo;

public class DBHelper extends SQLiteOpenHelper {
    private static final String TAG = DBHelper.class.getSimpleName();

    /**
     * Version used when the database file already exists or the helper is rebuilt for a new user;
     * a file not yet on disk is opened at 1.
     */
    private final static int DB_VERSION_LOWER_INCLUSIVE = 59;

    private String dbName;

    private static DBHelper instance;
    private SQLiteDatabase db;

    private DBHelper(Context context, String dbName, int newVersion) {
        super(context, dbName, null, newVersion);
        this.dbName = dbName;
        LogUtil.i(TAG, "Constructor->create dbHelper, dbName = %s, dbVersion = %d", dbName, newVersion);
    }

    public static DBHelper getInstance(Context context) {
        synchronized (DBHelper.class) {
            if (instance == null) {
                // An empty name from the global params falls back to the last user's database
                // name.
                String dbName = MyApplication.getInstance().getGlobalParams().getAsString("global_user_dbname");
                if (TextUtils.isEmpty(dbName)) {
                    dbName = UserInfo.getUserDBName(PreferenceMgr.getLastUserKey());
                    LogUtil.w(TAG, "getInstance->userDbName not exist, will use lastUser dbName: %s", dbName);
                }
                // Runs before the existence check, so that check sees the disk as doubleCheckDB
                // leaves it.
                DBHelper.doubleCheckDB(context, dbName, DBHelper.DB_VERSION_LOWER_INCLUSIVE);
                
                int dbVersion = 1;
                if(FileUtil.fileExists(context.getDatabasePath(dbName).getAbsolutePath())){
                    dbVersion = DBHelper.DB_VERSION_LOWER_INCLUSIVE;
                }
                
                instance = new DBHelper(context, dbName, dbVersion);
            } else {
                // 检查当前用户的数据库名是否发生变化
                String currUserDBName = MyApplication.getInstance().getGlobalParams
                        ().getAsString("global_user_dbname");
                // A null name keeps the helper; only a different non-null name recycles it and
                // opens a new one at version 59, without doubleCheckDB.
                if(currUserDBName != null && !currUserDBName.equals(instance.dbName)){
                    LogUtil.i(TAG, "getInstance->the instance is not current user's db: %s ，create new one : %s",
                            instance.dbName, currUserDBName);
                    recycle();
                    instance = new DBHelper(context, currUserDBName, DBHelper.DB_VERSION_LOWER_INCLUSIVE);
                }
            }
            return instance;
        }
    }

    /**
     * Skips an empty name and logs any exception from SystemInit.initDB, so getInstance continues
     * either way.
     */
    private static void doubleCheckDB(Context context, String dbName, int dbVersion){
        if(TextUtils.isEmpty(dbName)){
            return;
        }
        
        try {
            LogUtil.w(TAG, "doubleCheckDB -> ");
            SystemInit.initDB(dbName, dbVersion, R.raw.uc);
        } catch (Exception e) {
            LogUtil.w(TAG, "doubleCheckDB -> ", e);
        }
    }

    public void onCreate(SQLiteDatabase db) {
        LogUtil.d(TAG, "onCreate");
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.i(TAG, "onUpgrade->oldVersion = %d, new Version = %d", oldVersion, newVersion);
    }

    /**
     * The default SQLiteOpenHelper onDowngrade throws, so overriding it lets a file newer than the
     * requested version open with only a log line.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.d(TAG, "onDowngrade->old version = %d, newVersion = %d",oldVersion, newVersion);
    }

    /**
     * Polls every 10 ms until no other thread holds the lock, then returns true; there is no
     * timeout, and an interrupt is printed and polling continues.
     */
    public boolean isDBNotLock(SQLiteDatabase db) {
        while (db.isDbLockedByOtherThreads()) {
            Log.w("dblock", "db is locked by other threads!");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return true;
    }
    
    @Override
    public String toString() {
        return getDatabaseName();
    }
    
    @Override
    public SQLiteDatabase getWritableDatabase() {
        return super.getWritableDatabase();
    }
    
    @Override
    public SQLiteDatabase getReadableDatabase() {
        return super.getReadableDatabase();
    }

    // 只记录数据库，不立即关闭，在 recycle 时统一关闭
    public void close(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Closes the recorded handle and the helper, then clears the singleton so the next getInstance
     * builds a new one.
     */
    public static void recycle() {
        synchronized (DBHelper.class) {
            if (instance != null) {
                if (instance.db != null) {
                    instance.db.close();
                }
                instance.close();
                instance = null;
            }
            LogUtil.i(TAG, "recycle->close db");
        }
    }

    /**
     * Ends db's transaction and returns errorCode, except that a commit that fails there turns a
     * success (0) into 151 when storage is full, or 156: nothing was saved.
     */
    public static int endTransaction(SQLiteDatabase db, int errorCode, String tag) {
        // SQLiteDatabase.endTransaction commits when setTransactionSuccessful was called,
        // otherwise rolls back. Passing 0 with a SQLiteFullException gives 151 and with another
        // RuntimeException gives 156, while an incoming -1 is kept.
        try {
            db.endTransaction();
        } catch (RuntimeException e) {
            LogUtil.e(tag, "endTransaction-> commit failed: %s", e.getMessage());
            if (errorCode == 0) {
                return (e instanceof SQLiteFullException) ? 151 : 156;
            }
        }
        return errorCode;
    }
}
