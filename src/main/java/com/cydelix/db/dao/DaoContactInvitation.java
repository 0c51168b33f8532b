package com.cydelix.db.dao;

import com.cydelix.TangSdkApp;
import com.cydelix.db.bean.BeanContactInvitation;
import com.cydelix.net.utils.LogUtil;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The records of past invitations, newest first.
 */
public class DaoContactInvitation {
    private static final String TAG = "DaoContactInvitation";
    private static DaoContactInvitation instance;

    public static synchronized DaoContactInvitation getInstance() {
        if (instance == null) {
            instance = new DaoContactInvitation();
        }
        return instance;
    }

    private Dao<BeanContactInvitation, Long> dao() {
        return TangSdkApp.getDbManager().dao(BeanContactInvitation.class);
    }

    public synchronized List<BeanContactInvitation> getAllInvitation(int limit) {
        try {
            return dao().queryBuilder().orderBy("time", false).orderBy("id", false).limit((long) limit).query();
        } catch (SQLException e) {
            LogUtil.e(TAG, "getAllInvitation failed: " + e.getMessage());
            return new ArrayList<>();
        }
    }

    public synchronized void saveContactRecord(List<BeanContactInvitation> records) {
        try {
            for (BeanContactInvitation record : records) {
                dao().create(record);
            }
        } catch (SQLException e) {
            LogUtil.e(TAG, "saveContactRecord failed: " + e.getMessage());
        }
    }
}
