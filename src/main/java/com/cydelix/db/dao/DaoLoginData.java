package com.cydelix.db.dao;

import com.cydelix.TangSdkApp;
import com.cydelix.db.bean.BeanLoginData;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

/**
 * Accounts that signed in to the meeting SDK.
 */
public class DaoLoginData {
    private static DaoLoginData instance;

    public static synchronized DaoLoginData getInstance() {
        if (instance == null) {
            instance = new DaoLoginData();
        }
        return instance;
    }

    private Dao<BeanLoginData, Integer> dao() {
        return TangSdkApp.getDbManager().dao(BeanLoginData.class);
    }

    public synchronized void save(BeanLoginData data) {
        try {
            dao().createOrUpdate(data);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized BeanLoginData getLoginDataByUserId(int userId) {
        try {
            return dao().queryForId(userId);
        } catch (SQLException e) {
            return null;
        }
    }
}
