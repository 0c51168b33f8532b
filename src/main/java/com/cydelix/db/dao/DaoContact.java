package com.cydelix.db.dao;

import android.content.Context;

import com.cydelix.TangSdkApp;
import com.cydelix.db.bean.BeanContact;
import com.cydelix.net.utils.LogUtil;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

/**
 * The user's address book on the meeting server, as last fetched.
 */
public class DaoContact {
    private static final String TAG = "DaoContact";
    private static DaoContact instance;

    public static synchronized DaoContact getInstance(Context context) {
        if (instance == null) {
            instance = new DaoContact();
        }
        return instance;
    }

    private Dao<BeanContact, Long> dao() {
        return TangSdkApp.getDbManager().dao(BeanContact.class);
    }

    public synchronized void clearContact() {
        try {
            dao().deleteBuilder().delete();
        } catch (SQLException e) {
            LogUtil.e(TAG, "clearContact failed: " + e.getMessage());
        }
    }

    public synchronized void addContact(BeanContact contact) {
        try {
            dao().create(contact);
        } catch (SQLException e) {
            LogUtil.e(TAG, "addContact failed: " + e.getMessage());
        }
    }
}
