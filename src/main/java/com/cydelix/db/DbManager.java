package com.cydelix.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cydelix.db.bean.BeanChatMessage;
import com.cydelix.db.bean.BeanContact;
import com.cydelix.db.bean.BeanContactInvitation;
import com.cydelix.db.bean.BeanContactLocal;
import com.cydelix.db.bean.BeanContactServer;
import com.cydelix.db.bean.BeanInvitationDepartment;
import com.cydelix.db.bean.BeanLoginData;
import com.cydelix.net.utils.LogUtil;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The meeting SDK's local database: chat messages, contacts and invitation records.
 */
public class DbManager extends OrmLiteSqliteOpenHelper {
    private static final String TAG = "DbManager";
    private static final String DATABASE_NAME = "gnet_meeting.db";
    private static final int DATABASE_VERSION = 1;
    private static final Class<?>[] TABLES = {
            BeanChatMessage.class,
            BeanContact.class,
            BeanContactInvitation.class,
            BeanContactLocal.class,
            BeanContactServer.class,
            BeanInvitationDepartment.class,
            BeanLoginData.class,
    };

    public DbManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES) {
                TableUtils.createTableIfNotExists(connectionSource, table);
            }
        } catch (SQLException e) {
            LogUtil.e(TAG, "onCreate failed: " + e.getMessage());
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        onCreate(database, connectionSource);
    }

    public <D extends Dao<T, ?>, T> D dao(Class<T> table) {
        try {
            return getDao(table);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
