/*
 * Lazily builds one process-wide SQLiteOpenHelper over the task_base.db schema and hands out the
 * single FileUrlPathDAO bound to it. onCreate runs the configured creation statements in one
 * transaction. An upgrade drops the file table and rebuilds it, and a downgrade leaves the schema
 * as it is. The DAO opens databases through this helper and passes them back to
 * close(SQLiteDatabase), which does nothing, so the connection stays open and shared.
 */
package com.sellelor.base.data;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.sellelor.base.local.ContextHolder;
import com.sellelor.base.log.LogUtil;

/**
 * SQLite数据库管理类
 */
public class BaseDBManager extends SQLiteOpenHelper {
    private static final String TAG = BaseDBManager.class.getSimpleName();
   
    private static volatile BaseDBManager instance = null;

    private FileUrlPathDAO fileDAO;
    
    private BaseDBManager(Context context, String dbName, int version) {
			super(context, dbName, null, version);
			LogUtil.i(TAG, "constructor, dbName = %s, version = %d", dbName, version);

			fileDAO = new FileUrlPathDAO(this);
    }
    
    /**
     * 单例实现
     * @return
     */
    public static BaseDBManager instance() {
		// Fast path with no lock; the volatile field makes a fully built instance visible to other
		// threads.
		if (instance != null) {
			return instance;
		}

		// Locks on the TAG string, and the second null check stops two threads that both passed
		// the fast path from each building a helper.
		synchronized (TAG) {
			if (instance == null) {
				instance = new BaseDBManager(ContextHolder.getContext(), BaseDBConfig.BASE_DB_NAME,
						BaseDBConfig.BASE_DB_VERSION);
			}
		}
		
		return instance;
	}
    
    @Override
    public void onCreate(SQLiteDatabase db) {
            // 初始化数据库
            initDB(db, BaseDBConfig.BASE_DB_INIT_SQL);

            LogUtil.i(TAG, "onCreate");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            LogUtil.i(TAG, "db upgrade, oldVer = %d, newVer = %d", oldVersion, newVersion);

            //TODO 补充数据库升级的逻辑
            db.execSQL("drop table " + BaseDBConfig.FILE_TB_NAME);
            // The table was dropped just above, so this recreates it empty and every stored
            // URL-path row is lost on any version raise.
            onCreate(db);

    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            LogUtil.i(TAG, "db downgrade, oldVer = %d, newVer = %d, do nothing", oldVersion, newVersion);
    }

    /**
     * 初始化数据库的方法
     * @param db 数据库的SQLiteDatabase对象
     * @param sqls 包含需要执行的sql语句的数组
     */
    private void initDB(SQLiteDatabase db, String[] sqls) {
            try {
                    db.beginTransaction();
                    
                    for(String sql : sqls) {
                    	if(!TextUtils.isEmpty(sql)) {
                    		db.execSQL(sql);
                    	}
                    }
                    // Reached only when every statement ran; otherwise endTransaction in the
                    // finally block rolls back and no table is created.
                    db.setTransactionSuccessful();
                    LogUtil.i(TAG, "init db successful");
            }
            catch (SQLException e) {
                    // 初始化数据库失败
                    LogUtil.e(TAG, "init db failure: ", e);
            }
            finally {
                    db.endTransaction();
            }
    }
    
    public FileUrlPathDAO getFileDAO() {
        return fileDAO;
    }

    /**
     * 清除数据库的相关缓存（如：内存缓存、连接等）
     */
    public void clear() {
        // Nothing reassigns the field afterwards, so getFileDAO returns null for the rest of this
        // singleton's life.
        fileDAO = null;
        LogUtil.i(TAG, "clear");
    }
    
    /**
     * 不关闭数据库连接（单例共享）
     */
    public void close(SQLiteDatabase db) {
    }
    
    @Override
    protected void finalize() throws Throwable {
    		// Calls the no-argument SQLiteOpenHelper.close(), which closes any open database,
    		// unlike the empty one-argument close above.
    		close();
    		
            super.finalize();
    }
    
}
