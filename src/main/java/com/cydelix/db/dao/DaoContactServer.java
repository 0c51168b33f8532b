package com.cydelix.db.dao;

import android.content.Context;

import com.cydelix.TangSdkApp;
import com.cydelix.db.bean.BeanContactServer;
import com.cydelix.net.utils.LogUtil;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

/**
 * The copy of the address book the meeting server holds for the user.
 */
public class DaoContactServer {
    private static final String TAG = "DaoContactServer";
    private static DaoContactServer instance;

    public static synchronized DaoContactServer getInstance(Context context) {
        if (instance == null) {
            instance = new DaoContactServer();
        }
        return instance;
    }

    private Dao<BeanContactServer, Long> dao() {
        return TangSdkApp.getDbManager().dao(BeanContactServer.class);
    }

    public synchronized void clearContactLocal() {
        try {
            dao().deleteBuilder().delete();
        } catch (SQLException e) {
            LogUtil.e(TAG, "clearContactLocal failed: " + e.getMessage());
        }
    }

    public synchronized void addContactServer(BeanContactServer contact) {
        try {
            dao().create(contact);
        } catch (SQLException e) {
            LogUtil.e(TAG, "addContactServer failed: " + e.getMessage());
        }
    }
}
